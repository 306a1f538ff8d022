/*
 * Static wrappers around single platform calls. They are an empty method, a
 * RouteDiscoveryPreference builder for the given feature list with active scan turned off, a
 * visibility check on window insets for a fixed type mask, and an SDK extension version lookup
 * with a fixed argument.
 */
package app.media;

import android.media.RouteDiscoveryPreference;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;

import java.util.List;

public abstract class SdkHelpers {
    public static void doNothing() {
    }

    public static RouteDiscoveryPreference.Builder newRouteDiscoveryPreferenceBuilder(List<String> list) {
        return new RouteDiscoveryPreference.Builder(list, false);
    }

    public static boolean areSystemBarsVisible(WindowInsets windowInsets) {
        return windowInsets.isVisible(7);
    }

    public static int getSdkExtensionVersion() {
        return SdkExtensions.getExtensionVersion(30);
    }
}
