/*
 * Watches a WebView's loading to report whether the required page loaded, and intercepts "app:"
 * links. Errors on the page whose URL equals webViewData.url set a failure flag and report failure
 * at once. onPageFinished reports success only if that flag is still clear, and onPageStarted
 * resets the flag for each new load. pageListener must be a BasePlayerFragment, because both
 * reports cast it to that type.
 */
package com.torteria.tvbox.core.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.models.WebViewDataModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CoreWebViewClient extends WebViewClient {

    public WebViewDataModel webViewData = null;

    public CoreWebViewFragment.OnPageLoadFinishedListener pageListener = null;

    private boolean mainPageFailed = false;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final String url = request.getUrl().toString();
        // An app: link is URL-decoded as UTF-8 and logged, and returning true stops the WebView
        // from loading it. If decoding fails, false lets the WebView handle the link itself; any
        // other scheme also returns false.
        if (url.startsWith("app:")) {
            String essence;
            try {
                essence = URLDecoder.decode(url.substring(4),"UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e("TVBoxCoreCoreWebViewClient", "shouldOverrideUrlLoading: " + e);
                return false;
            }
            Log.e("TVBoxCoreCoreWebViewClient", "shouldOverrideUrlLoading: " + essence);
            return true;
        }
        return false;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so the page is never shown over a failed certificate
        // check.
        handler.cancel();
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP error statuses are only logged, so they never mark the main page as failed.
        Log.e("TVBoxCoreCoreWebViewClient", "onReceivedHttpError: " + errorResponse.getStatusCode());
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e("TVBoxCoreCoreWebViewClient", "onReceivedError: Error code: " + error.getErrorCode() + " => " + error.getDescription() + " {URL => " + request.getUrl() + " Method => " + request.getMethod() + "}");
        String failedUrl = request.getUrl().toString();
        if (webViewData != null && TextUtils.equals(webViewData.url, failedUrl)) {
            Log.e("TVBoxCoreCoreWebViewClient", "onReceivedError: Failed to load required page");
            mainPageFailed = true;
            // Reports failure with focus off; the flag set above keeps onPageFinished from
            // reporting success afterwards.
            if (pageListener != null) ((BasePlayerFragment) pageListener).onPageLoadFinished(false, webViewData, false);
        }
    }



    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.e("TVBoxCoreCoreWebViewClient", "onPageStarted: started loading => " + url);
        // A new load clears the previous load's failure, so an earlier error cannot hide this
        // page.
        mainPageFailed = false;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.e("TVBoxCoreCoreWebViewClient", "onPageFinished: finished loading => " + url);
        // The view is shown only after a page finishes without a main-page error, and takes focus
        // only when webViewData.enabled is set.
        if (pageListener != null && webViewData != null && !mainPageFailed) {
            ((BasePlayerFragment) pageListener).onPageLoadFinished(true, webViewData, webViewData.enabled);
        }
    }
}
