/*
 * Static pass-through that reads an accessibility node's minimum interval between content-change
 * events, returned as a java.time.Duration.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityDurationGetter {
    public static Duration getMinContentChangeInterval(final AccessibilityNodeInfo nodeInfo) {
        return nodeInfo.getMinDurationBetweenContentChanges();
    }
}
