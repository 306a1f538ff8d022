/*
 * Two static pass-throughs: one turns off only the light-navigation-bar appearance flag, and one
 * reads recorded process-exit reasons from the ActivityManager.
 */
package app.insets;

import android.app.ActivityManager;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class SystemBarHelper {
    public static void clearLightNavigationBars(final WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static List getHistoricalExitReasons(final ActivityManager activityManager) {
        // A null package selects the caller's own package, pid 0 matches any process, and a
        // maximum of 0 returns every record.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
