/*
 * Listens to raw device rotation angles and buckets them into portrait or landscape, ignoring
 * angles between the bands. When the bucket differs from orientationState, it stores the new value
 * and reschedules delayedRunnable on the supplied handler one second later. Each change cancels
 * the pending run, so only the last change within a second fires. orientationState and
 * startOrientation both start from the current configuration orientation.
 */
package com.torteria.tvbox.core.helper;

import app.dispatch.DelayedActionTask;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.OrientationEventListener;

import com.torteria.tvbox.core.CoreApplication;

public class OrientationHelper extends OrientationEventListener {

    public final static int UNSET_ORIENTATION = 0;

    public final Handler handler;
    public int orientationState = 0, startOrientation = 0;
    public CoreApplication application = null;

    public final boolean reverseLandscape;

    public final DelayedActionTask delayedRunnable = new DelayedActionTask(this, 29);

    public OrientationHelper(Context context, Handler handler, boolean reverseLandscape) {
        super(context);

        this.handler = handler;
        this.reverseLandscape = reverseLandscape;

        orientationState = startOrientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported for example when the device
        // lies flat.
        if (orientation == -1) {
            return;
        }

        // Shifting by 90 degrees swaps the bands: 20 becomes -70, then 290 after floorMod, which
        // falls in the landscape band.
        if (reverseLandscape) {
            orientation -= 90;
        }
        // floorMod keeps the angle in 0..359 even after the subtraction makes it negative.
        orientation = Math.floorMod(orientation, 360);

        int or = 0;

        // Angles near vertical count as portrait, near horizontal as landscape; anything in between is ignored
        if (((orientation >= 0) && (orientation <= 20)) || ((orientation <= 360) && (orientation >= 340)) || ((orientation >= 160) && (orientation <= 200))) {
            or = Configuration.ORIENTATION_PORTRAIT;
        } else if (((orientation >= 70) && (orientation <= 110)) || ((orientation >= 250) && (orientation <= 290))) {
            or = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return;
        }

        if (orientationState != or) {
            orientationState = or;

            // Removing before posting restarts the one-second delay instead of queuing a second
            // run.
            handler.removeCallbacks(delayedRunnable);
            handler.postDelayed(delayedRunnable, 1000L);
        }
    }
}
