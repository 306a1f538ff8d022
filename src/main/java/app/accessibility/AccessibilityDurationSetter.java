/*
 * Static pass-through that writes, as a java.time.Duration, the minimum interval an accessibility
 * node keeps between content-change events.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityDurationSetter {
    public static void setMinContentChangeInterval(final AccessibilityNodeInfo nodeInfo, final Duration interval) {
        nodeInfo.setMinDurationBetweenContentChanges(interval);
    }
}
