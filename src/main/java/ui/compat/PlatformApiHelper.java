/*
 * Static one-call wrappers over framework APIs. They record CoordinatorLayout styleable attribute
 * data, create a WindowInsets.Builder empty or copied from existing insets, and set one inset type
 * on a builder per method. They also set or clear the NotificationManager's notification delegate
 * and create a SurfaceControl.Transaction.
 */
package ui.compat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import mv.medianet.app.androidtv.R;

public abstract class PlatformApiHelper {
    public static void saveCoordinatorLayoutStyleable(
            CoordinatorLayout coordinatorLayout,
            Context context,
            int[] attrs,
            AttributeSet attributeSet,
            TypedArray styleAttributes) {
        // Records the resolved attributes against the coordinatorLayoutStyle default style
        // attribute, with no default style resource, so view inspection tools can trace where each
        // value came from.
        coordinatorLayout.saveAttributeDataForStyleable(context, attrs,
                attributeSet, styleAttributes, R.attr.coordinatorLayoutStyle, /* defStyleRes= */
                0);
    }

    public static void applySystemWindowInsets(
            WindowInsets.Builder builder, Insets insets) {
        // Overwrites only the system window insets on the builder; the other inset types keep
        // whatever the builder already held.
        builder.setSystemWindowInsets(insets);
    }

    public static void applyStableInsets(
            WindowInsets.Builder builder, Insets stableInsets) {
        builder.setStableInsets(stableInsets);
    }

    public static void clearNotificationDelegate(NotificationManager nm) {
        // Passing null removes any current delegate, so no other package may post notifications
        // for this app.
        nm.setNotificationDelegate(null);
    }
    public static void setGmsNotificationDelegate(NotificationManager nm) {
        // Names the Google Play services package as the delegate allowed to post notifications on
        // this app's behalf.
        nm.setNotificationDelegate("com.google.android.gms");
    }

    public static WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * Starts from every inset already in windowInsets, so later setters replace only the types
     * they name.
     */
    public static WindowInsets.Builder copyWindowInsetsBuilder(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static SurfaceControl.Transaction newSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    /**
     * Sets the insets for tappable elements such as navigation buttons.
     */
    public static void setTappableInsets(WindowInsets.Builder builder, Insets mTappableInsets) {
        builder.setTappableElementInsets(mTappableInsets);
    }

    /**
     * Sets the mandatory gesture insets, the areas where system gestures take priority over app
     * touches.
     */
    public static void setMandatoryGestureInsets(WindowInsets.Builder builder, Insets mMandatoryGestureInsets) {
        builder.setMandatorySystemGestureInsets(mMandatoryGestureInsets);
    }

    public static void applySystemGestureInsets(
            WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }
}
