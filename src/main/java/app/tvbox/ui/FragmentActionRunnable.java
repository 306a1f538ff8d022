/*
 * Runnable that applies a stored position to one of two fragments. Kind 0 smoothly scrolls an
 * EventListFragment's dates grid and then clears its pending-scroll flag. Any other kind sets the
 * selected position of a CoreHoriEpgFragment's channel grid. The target is cast when run()
 * executes, so it must match the kind.
 */
package app.tvbox.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.horizontalEpg.CoreHoriEpgFragment;
import com.torteria.tvbox.guide.EventListFragment;

/**
 * Deferred action on one of two targets chosen by kind; value is the position passed along.
 */
public final class FragmentActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The argument order is value, kind, target, so new FragmentActionRunnable(3, 0, f) scrolls
     * f's dates grid to position 3.
     */
    public FragmentActionRunnable(int i, int i2, Object obj) {
        this.kind = i2;
        target = obj;
        value = i;
    }

    @Override 
    public final void run() {
        switch (kind) {
            case 0: {
                final EventListFragment fragment = (EventListFragment) target;
                RecyclerView recyclerView = fragment.epgDatesGrid;
                if (recyclerView != null) {
                    // The fragment's one smoothScroller is retargeted each time, and the layout
                    // manager must be non-null.
                    fragment.smoothScroller.setTargetPosition(value);
                    recyclerView.getLayoutManager().startSmoothScroll(fragment.smoothScroller);
                }
                // isScrollPending is cleared even if the dates grid is null.
                fragment.isScrollPending = false;
                return;
            }
            // Any other kind lands here and expects a CoreHoriEpgFragment target.
            default: {
                final CoreHoriEpgFragment epgFragment = (CoreHoriEpgFragment) target;
                int currentSelectedIndex = value;
                // Unlike case 0, channelsGrid is not null-checked here, so it must exist when this
                // runs.
                epgFragment.channelsGrid.setSelectedPosition(currentSelectedIndex);
                return;
            }
        }
    }
}
