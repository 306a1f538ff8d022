/*
 * Runnable posted for a TabletEpgFragment. Kind 0 resets the channel list to the top and reloads
 * events, and every other kind only clears suppressDateSync.
 */
package app.tvbox.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.guide.TabletEpgFragment;

public final class EpgRefreshRunnable implements Runnable {
    public final int kind;
    public final TabletEpgFragment fragment;

    public EpgRefreshRunnable(TabletEpgFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CoreEpgFragment epgFragment = fragment;
                // The scroll is skipped when the grid is gone, but loadEventsForChannel(true)
                // still runs, so the reload does not depend on the view existing.
                RecyclerView channelsGrid = epgFragment.channelsGrid;
                if (channelsGrid != null) {
                    channelsGrid.scrollToPosition(0);
                }
                epgFragment.loadEventsForChannel(true);
                return;
            }
            case 1: {
                // Kind 1 and any other kind do the same thing, clearing the flag.
                fragment.suppressDateSync = false;
                return;
            }
            default: {
                fragment.suppressDateSync = false;
                return;
            }
        }
    }
}
