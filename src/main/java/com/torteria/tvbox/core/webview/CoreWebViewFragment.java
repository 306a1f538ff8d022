/*
 * Hosts a WebView that loads the URL in a WebViewDataModel. The client and the JavaScript
 * interface are created in onCreate, and the view is found in onCreateView. onStart turns on
 * JavaScript and DOM storage and attaches both objects, while onStop removes the interface.
 * loadWebViewData works only once the view exists.
 */
package com.torteria.tvbox.core.webview;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.models.WebViewDataModel;

import mv.medianet.app.androidtv.R;

public class CoreWebViewFragment extends Fragment {

    public interface OnWebViewJSAction {
    }

    public interface OnPageLoadFinishedListener {
    }

    public WebView webView = null;

    public WebViewDataModel webViewData = null;

    public CoreWebViewClient webViewClient = null;

    public CoreWebViewJSInterface jsInterface = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsInterface = new CoreWebViewJSInterface();
        webViewClient = new CoreWebViewClient();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = v.findViewById(R.id.webView);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // A fixed mobile browser user-agent string is sent in place of the WebView default.
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.7204.46 Mobile Safari/537.36");
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setWebViewClient(webViewClient);
            // The bridge is exposed to page scripts under the name "JSInterface" and removed again
            // in onStop.
            webView.addJavascriptInterface(jsInterface, "JSInterface");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (webView != null) {
            webView.removeJavascriptInterface("JSInterface");
        }
    }

    public final void loadWebViewData(WebViewDataModel webViewData) {
        if (webView != null) {
            // The current load is stopped before the data changes, so its callbacks stop with the
            // old page.
            webView.stopLoading();
            // The client gets the new data before loadUrl, so its error and finish checks compare
            // against the new URL.
            if (webViewClient != null) webViewClient.webViewData = webViewData;
            this.webViewData = webViewData;
            // With null data or an empty URL the data is still stored, but nothing is loaded.
            if (webViewData != null && !TextUtils.isEmpty(webViewData.url)) {
                webView.setFocusable(this.webViewData.enabled);
                webView.setFocusableInTouchMode(this.webViewData.enabled);
                webView.setClickable(this.webViewData.enabled);
                // When enabled is false, the view and its children get no focus or clicks, so it
                // only displays content.
                webView.setDescendantFocusability(this.webViewData.enabled ? ViewGroup.FOCUS_BEFORE_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                webView.loadUrl(this.webViewData.url);
            }
        }
    }
}
