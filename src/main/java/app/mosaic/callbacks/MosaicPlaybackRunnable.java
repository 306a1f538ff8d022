/*
 * Runnable for a mosaic tile. Kind 0 rebinds the holder. Any other kind starts the tile's channel
 * playing in the tile's own player view.
 */
package app.mosaic.callbacks;

import android.view.View;

import androidx.media3.ui.PlayerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mosaic.MosaicChannelsAdapter;
import com.torteria.tvbox.models.PlayableItemDataModel;

public final class MosaicPlaybackRunnable implements Runnable {
    public final int kind;
    public final MosaicChannelsAdapter.MosaicChannelsViewHolder holder;

    public MosaicPlaybackRunnable(MosaicChannelsAdapter.MosaicChannelsViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final int flag = MosaicChannelsAdapter.MosaicChannelsViewHolder.UNSET_FLAG;
                holder.bind();
                break;
            default:
                final CoreApplication application = CoreApplication.instance;
                // Cancels the holder's pending preview task on the adapter's main handler, so the
                // preview cannot be started a second time after playback begins here.
                holder.adapter.mainHandler.removeCallbacks(holder.previewRunnable);

                if (holder.playerView != null) {
                    holder.playerView.setVisibility(View.VISIBLE);
                    // The application's player is pointed at this tile's view before the bookmark
                    // is resumed, so playback renders into the tile.
                    application.setPlayerViews(holder.playerView, null);
                    application.resumeBookmark(new PlayableItemDataModel(holder.channel), false);
                }
                break;
        }
    }
}
