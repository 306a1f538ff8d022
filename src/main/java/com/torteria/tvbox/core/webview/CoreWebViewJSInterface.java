/*
 * Gives page JavaScript a playVod call. A well-formed vod link causes a PlayerTickRunnable for the
 * listener fragment to be posted to the UI thread of the current activity.
 */
package com.torteria.tvbox.core.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;

import java.util.regex.Pattern;

import app.player.callbacks.PlayerTickRunnable;

public class CoreWebViewJSInterface {

    /**
     * Must match the whole string: "vod:42" passes, but "vod:" and "vod:4a" do not.
     */
    public static final Pattern vodUrlPattern = Pattern.compile("vod:\\d+");

    public CoreWebViewFragment.OnWebViewJSAction actionListener = null;

    @JavascriptInterface
    public void playVod(String vodUrl) {
        if (!TextUtils.isEmpty(vodUrl) && vodUrlPattern.matcher(vodUrl).matches()) {
            if (actionListener != null) {
                // actionListener must be a BasePlayerFragment, or this cast throws.
                BasePlayerFragment fragment = (BasePlayerFragment) actionListener;
                Activity activity = CoreApplication.instance.getCurrentActivity();
                if (activity != null) {
                    // JavascriptInterface methods run off the UI thread, so the runnable is posted
                    // to it; with no current activity nothing runs.
                    activity.runOnUiThread(new PlayerTickRunnable(fragment, 3));
                }
            }
        }
    }
}
