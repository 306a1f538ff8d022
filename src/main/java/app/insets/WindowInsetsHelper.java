/*
 * Static one-line wrappers over WindowInsetsController, WindowInsets.Builder and
 * WindowInsetsAnimation, used to set system-bar appearance and behavior or to build inset values
 * and animations. setSystemBarsAppearance takes a value and a mask: only bits set in the mask
 * change, each to the matching bit of the value.
 */
package app.insets;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {
    public static void setLightNavigationBars(final WindowInsetsController controller) {
        // Value equals mask, so the light-navigation flag is switched on and every other
        // appearance flag is left as it was.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearAppearance(final WindowInsetsController controller) {
        // A zero mask selects no flags, so this call leaves the current appearance unchanged.
        controller.setSystemBarsAppearance(0, 0);
    }

    public static void setSwipeTransientBars(final WindowInsetsController controller) {
        // Hidden bars reappear for a while on a swipe and then hide again.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    public static void setLightStatusBars(final WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightStatusBars(final WindowInsetsController controller) {
        // A zero value under the light-status mask clears just that flag.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void noOp() {
        //do nothing
    }

    public static void setBuilderInsets(final WindowInsets.Builder builder, final int typeMask, final Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static WindowInsetsAnimation.Bounds createBounds(final Insets lowerBound, final Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    /**
     * The type mask names the inset types the animation covers; the duration is in milliseconds.
     */
    public static WindowInsetsAnimation createAnimation(final int typeMask, final Interpolator interpolator, final long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
}
