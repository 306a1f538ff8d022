/*
 * Sends events to Firebase Analytics through the context passed to the constructor. One helper
 * reports a client error code and a foreground flag as string parameters. A static helper bounds
 * string values before they are logged.
 */
package com.torteria.tvbox.core.net;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FbAnalytics {

    @NonNull
    public final Context context;

    public FbAnalytics(@NonNull Context appContext) {
        context = appContext;
    }

    /**
     * Both values are stored as strings, so code 404 in the foreground is sent as err_code "404"
     * and foreground "true".
     */
    public final void logClientError(int code, boolean foreground) {
        Bundle params = new Bundle();
        params.putString("err_code", Integer.toString(code));
        params.putString("foreground", Boolean.toString(foreground));
        logEvent("medianet_mw_client_error", params);
    }

    public final void logEvent(@NonNull String event, @Nullable Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    // Replaces null with "none" and cuts the value to at most 99 characters
    public static String truncateString(String value) {
        if (value == null) {
            value = "none";
        }
        return value.substring(0, Math.min(value.length(), 99));
    }
}
