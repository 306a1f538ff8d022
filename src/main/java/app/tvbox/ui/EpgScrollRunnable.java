/*
 * Runnable that scrolls one of a TabletEpgFragment's four grids to a stored position, chosen by
 * kind. Kinds 0 to 2 jump at once on the channels, events or genres grid and do nothing if that
 * grid is null. Kind 3 and any other kind smoothly scroll the dates grid through the fragment's
 * shared smoothScroller, then clear suppressDateSync.
 */
package app.tvbox.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.guide.TabletEpgFragment;

public final class EpgScrollRunnable implements Runnable {
    public final int kind;
    public final TabletEpgFragment fragment;
    public final int position;

    /**
     * The position comes before the kind here, so new EpgScrollRunnable(f, 5, 1) jumps the events
     * grid to position 5.
     */
    public EpgScrollRunnable(TabletEpgFragment fragment, int i, int i2) {
        this.kind = i2;
        this.fragment = fragment;
        position = i;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final RecyclerView channelsGrid = fragment.channelsGrid;
                if (channelsGrid != null) {
                    channelsGrid.scrollToPosition(position);
                    return;
                }
                return;
            }
            case 1: {
                final RecyclerView eventsGrid = fragment.eventsGrid;
                if (eventsGrid != null) {
                    eventsGrid.scrollToPosition(position);
                    return;
                }
                return;
            }
            case 2: {
                final RecyclerView genresGrid = fragment.genresGrid;
                if (genresGrid != null) {
                    genresGrid.scrollToPosition(position);
                    return;
                }
                return;
            }
            case 3: {
                final RecyclerView datesGrid = fragment.datesGrid;
                if (datesGrid != null) {
                    // The single smoothScroller is retargeted on each run, so the latest
                    // runnable's position wins. The grid must have a layout manager, because
                    // getLayoutManager() is not null-checked.
                    fragment.smoothScroller.setTargetPosition(position);
                    datesGrid.getLayoutManager().startSmoothScroll(fragment.smoothScroller);
                }
                // The flag is cleared even when the dates grid is null, so the suppression always
                // ends after this runnable runs.
                fragment.suppressDateSync = false;
                return;
            }
            default:
                final RecyclerView datesGrid = fragment.datesGrid;
                if (datesGrid != null) {
                    fragment.smoothScroller.setTargetPosition(position);
                    datesGrid.getLayoutManager().startSmoothScroll(fragment.smoothScroller);
                }
                fragment.suppressDateSync = false;
                return;
        }
    }
}
