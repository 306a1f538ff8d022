/*
 * Records the phase of a pinch gesture in status and keeps the scale factor read when the gesture
 * ends, for callers to poll.
 */
package com.torteria.tvbox.core.widgets;

import android.view.ScaleGestureDetector;

@SuppressWarnings("unused")
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public ScalingStatus status = ScalingStatus.NONE;
    public float scaleFactor = 0;

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        status = ScalingStatus.SCALING;
        // Returning false means the detector does not treat the event as handled, so it keeps
        // building on the earlier span, and the factor read at the end covers the whole pinch.
        return false;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Zero here marks that no factor has been captured yet for the new gesture.
        scaleFactor = 0;
        status = ScalingStatus.BEGAN;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        scaleFactor = detector.getScaleFactor();
        status = ScalingStatus.ENDED;
    }

    public enum ScalingStatus {
        SCALING,
        BEGAN,
        ENDED,
        NONE
    }
}
