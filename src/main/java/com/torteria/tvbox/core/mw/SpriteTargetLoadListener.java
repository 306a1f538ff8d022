/*
 * Draws the current sprite frame when a Picasso target finishes loading, cropping
 * loader.currentTarget at the loader's requested time clamped to now.
 */
package com.torteria.tvbox.core.mw;

import com.torteria.tvbox.core.widgets.SpriteViewTarget;

public final class SpriteTargetLoadListener implements SpriteViewTarget.LoadListener {
    public final SpriteLoader loader;

    public SpriteTargetLoadListener(SpriteLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onLoaded() {
        long clamped = Math.min(this.loader.requestedTime, System.currentTimeMillis());
        this.loader.applyBitmap(this.loader.currentTarget.cropFrame(clamped));
    }

}
