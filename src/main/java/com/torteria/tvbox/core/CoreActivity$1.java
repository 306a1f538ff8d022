/*
 * Mirrors a media route's volume onto the app's mute state: a route volume below 1, that is 0,
 * mutes a loaded playable and any higher value unmutes it.
 */
package com.torteria.tvbox.core;

import androidx.mediarouter.media.MediaRouter;

class CoreActivity$1 extends MediaRouter.Callback {
    @Override
    public final void onRouteVolumeChanged(final MediaRouter router, final MediaRouter.RouteInfo route) {
        CoreApplication application = CoreApplication.instance;
        if (application.hasPlayable())
            application.setMuted(route.getVolume() < 1);
    }

    public CoreActivity$1() {
    }
}
