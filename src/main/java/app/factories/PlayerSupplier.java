/*
 * Guava Supplier with no captured state apart from kind. Kind 0 returns a new DefaultLoadControl.
 * Kind 1 returns a Base64 string of 12 random bytes taken from the random source held by
 * DefaultPlaybackSessionManager. Any other kind throws IllegalStateException.
 */
package app.factories;

import android.util.Base64;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.analytics.DefaultPlaybackSessionManager;

import com.google.common.base.Supplier;

public final class PlayerSupplier implements Supplier {
    public final int kind;

    public PlayerSupplier(int i) {
        this.kind = i;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return new DefaultLoadControl();
            case 1:
                // Twelve bytes encode to 16 Base64 characters with no padding, because 12 is a
                // multiple of 3.
                byte[] bArr = new byte[12];
                DefaultPlaybackSessionManager.i.nextBytes(bArr);
                return Base64.encodeToString(bArr, 10);
            default:
                throw new IllegalStateException();
        }
    }
}
