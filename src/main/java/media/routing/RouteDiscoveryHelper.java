/*
 * Static helpers that create RouteDiscoveryPreference builders from a list of preferred route
 * features, and read the device's version for one SDK extension id.
 */
package media.routing;

import android.media.RouteDiscoveryPreference;
import android.os.ext.SdkExtensions;

import java.util.ArrayList;

public abstract class RouteDiscoveryHelper {
    /**
     * Fixes the preferred-features-only flag at false, as a call to the two-argument variant with
     * false would.
     */
    public static RouteDiscoveryPreference.Builder newRouteDiscoveryBuilder(
            ArrayList preferredFeatures) {
        return new RouteDiscoveryPreference.Builder(preferredFeatures, false);
    }

    public static RouteDiscoveryPreference.Builder newRouteDiscoveryBuilderWithFlag(
            ArrayList preferredFeatures, boolean isPreferredFeaturesOnly) {
        return new RouteDiscoveryPreference.Builder(preferredFeatures, isPreferredFeaturesOnly);
    }

    public static int getSdkExtensionVersion() {
        // Returns the version the device reports for the fixed id shown.
        return SdkExtensions.getExtensionVersion(1000000);
    }
}
