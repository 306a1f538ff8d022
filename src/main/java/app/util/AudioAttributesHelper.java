/*
 * Static helper for AudioAttributes builders; its only method changes just the spatialization
 * setting of the builder it receives.
 */
package app.util;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper {

    /**
     * Passes SPATIALIZATION_BEHAVIOR_NEVER as the spatialization behavior.
     */
    public static void setSpatializationOff(AudioAttributes.Builder builder) {
        builder.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_NEVER);
    }
}
