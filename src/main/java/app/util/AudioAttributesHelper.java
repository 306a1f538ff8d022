package app.util;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper {

    /**
     * Passes the literal 0 as the spatialization behavior.
     */
    public static void setSpatializationOff(AudioAttributes.Builder builder) {
        builder.setSpatializationBehavior(0);
    }
}
