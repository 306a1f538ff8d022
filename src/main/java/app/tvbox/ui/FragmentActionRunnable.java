package app.tvbox.ui;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.torteria.tvbox.core.horizontalEpg.CoreHoriEpgFragment;
import com.torteria.tvbox.guide.EventListFragment;

/**
 * Deferred action on one of four targets chosen by kind; value is the position, state or code
 * passed along.
 */
public final class FragmentActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Argument order is value first, then kind, then target.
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
                // The flag below is cleared even when the grid is gone, so a pending scroll never
                // stays stuck.
                if (recyclerView != null) {
                    fragment.smoothScroller.a = value;
                    recyclerView.getLayoutManager().b1(fragment.smoothScroller);
                }
                fragment.isScrollPending = false;
                return;
            }
            case 1: {
                final SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
                // The view is held by reference and may have been released; nothing happens then.
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    sideSheetBehavior.z(view, value, false);
                    return;
                }
                return;
            }
            case 2: {
                ((ResourcesCompat.FontCallback) target).b(value);
                return;
            }
            // Kind 3 or higher lands here and expects a CoreHoriEpgFragment target.
            default: {
                final CoreHoriEpgFragment epgFragment = (CoreHoriEpgFragment) target;
                int currentSelectedIndex = value;
                epgFragment.channelsGrid.setSelectedPosition(currentSelectedIndex);
                return;
            }
        }
    }
}
