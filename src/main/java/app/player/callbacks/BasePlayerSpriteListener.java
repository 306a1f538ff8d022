/*
 * Wraps a BasePlayerFragment reference as a SpriteLoader.LoadListener; no behaviour is added
 * beyond storing the fragment.
 */
package app.player.callbacks;

import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.player.BasePlayerFragment;

public final class BasePlayerSpriteListener implements SpriteLoader.LoadListener {
    public final BasePlayerFragment fragment;

    public BasePlayerSpriteListener(BasePlayerFragment fragment) {
        this.fragment = fragment;
    }
}
