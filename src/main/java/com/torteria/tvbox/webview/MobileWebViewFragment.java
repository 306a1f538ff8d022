package com.torteria.tvbox.webview;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Size;

import com.torteria.tvbox.core.webview.CoreWebViewFragment;
import com.torteria.tvbox.models.WebViewDataModel;

public class MobileWebViewFragment extends CoreWebViewFragment {
    public WebViewDataModel webViewDataModel = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate so onResume never loads the initial null; the two ids, size and point are all
        // zero, and only the URL is set.
        webViewDataModel = new WebViewDataModel(0,
                0,
                "https://www.flashscore.com/basketball/lithuania/lkl/",
                new Size(0, 0),
                new Point(0, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();

        loadWebViewData(webViewDataModel);
    }
}
