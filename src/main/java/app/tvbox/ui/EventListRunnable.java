/*
 * Runnable for an EventListFragment: kind 0 scrolls to the entry returned by getCurrentEpg() at
 * run time, and any other kind clears isScrollPending.
 */
package app.tvbox.ui;

import com.torteria.tvbox.guide.EventListFragment;

public final class EventListRunnable implements Runnable {
    public final int kind;
    public final EventListFragment fragment;

    public EventListRunnable(EventListFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override 
    public final void run() {
        switch (kind) {
            case 0: {
                fragment.scrollToEpg(fragment.getCurrentEpg());
                break;
            }
            default: {
                fragment.isScrollPending = false;
                break;
            }
        }
    }
}
