package com.torteria.tvbox.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Screen-off receiver. It cancels the pending idle timeout, clears the current profile and takes
 * the middleware client out of hyperactive mode.
 */
class CoreApplication$3 extends BroadcastReceiver {
    public final CoreApplication application;

    public CoreApplication$3(CoreApplication application) {
        this.application = application;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Handler mainHandler = application.mainHandler;
        if (mainHandler != null)
            mainHandler.removeCallbacks(application.idleTimeoutTask);

        application.profileManager.setCurrentProfile(null);
        // This assumes mwClient is set. There is no null check here, unlike the one for
        // mainHandler.
        application.mwClient.setHyperactive(false);

        FirebaseCrashlytics.a().a.d("Screen off");
    }
}
