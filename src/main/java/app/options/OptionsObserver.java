/*
 * Routes observed values to a PlayerOptionsFragment. Kind 0 treats each value as a List and calls
 * onTracksUpdated; any other kind treats it as a Format and calls onFormatChanged.
 */
package app.options;

import androidx.lifecycle.Observer;
import androidx.media3.common.Format;

import com.torteria.tvbox.player.mobileOptions.PlayerOptionsFragment;

import java.util.List;

public final class OptionsObserver implements Observer {
    public final PlayerOptionsFragment fragment;
    public final int kind;

    public OptionsObserver(PlayerOptionsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        // A value of the wrong type throws ClassCastException at the cast.
        switch (kind) {
            case 0:
                fragment.onTracksUpdated((List) o);
                break;
            default:
                fragment.onFormatChanged((Format) o);
                break;
        }
    }
}
