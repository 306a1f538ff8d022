/*
 * Runnable posted for a smartrows view holder, with kind choosing the job. Kind 0 simply calls the
 * holder's runDelayed. Any other kind auto-scrolls the holder's ViewPager2 by one page, bouncing
 * back and forth between its ends. It then reposts the holder's autoScrollRunnable on the
 * adapter's handler after 10 seconds, so each run schedules the next.
 */
package app.paging.ui;

import android.os.Handler;

import androidx.viewpager2.widget.ViewPager2;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;

public final class DelayedPreviewRunnable implements Runnable {
    public final int kind;
    public final SmartrowsAdapter.SmartrowsViewHolder holder;

    public DelayedPreviewRunnable(SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder, int i) {
        this.kind = i;
        this.holder = smartrowsViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder = this.holder;
        switch (this.kind) {
            case 0:
                int i = SmartrowsAdapter.SmartrowsViewHolder.VIEW_TYPE;
                smartrowsViewHolder.runDelayed();
                return;
            default:
                SmartrowsAdapter smartrowsAdapter = smartrowsViewHolder.adapter;
                Handler handler = smartrowsAdapter.handler;
                DelayedPreviewRunnable delayedPreviewRunnable = smartrowsViewHolder.autoScrollRunnable;
                // Clearing any pending copy before reposting keeps runs from piling up on the
                // handler when this runs early.
                handler.removeCallbacks(delayedPreviewRunnable);
                ViewPager2 viewPager2 = smartrowsViewHolder.viewPager;
                // A missing pager or adapter ends the run without reposting, and so does an empty
                // adapter below; either way the cycle stops.
                if (viewPager2 == null || viewPager2.getAdapter() == null) {
                    return;
                }
                int b = viewPager2.getAdapter().getItemCount();
                if (b > 0) {
                    int currentItem = viewPager2.getCurrentItem();
                    // Reverse the scroll direction when either end of the pager is reached
                    if (smartrowsViewHolder.scrollDirection >= 0) {
                        // Example with 3 pages moving forward: page 1 goes to 2. At page 2 the
                        // direction flips to -1, so the pager goes to 1 and then 0, where the
                        // direction flips back to 1.
                        if (currentItem < b - 1) {
                            smartrowsViewHolder.scrollDirection = 1;
                        } else {
                            smartrowsViewHolder.scrollDirection = -1;
                        }
                    } else if (currentItem > 0) {
                        smartrowsViewHolder.scrollDirection = -1;
                    } else {
                        smartrowsViewHolder.scrollDirection = 1;
                    }
                    // Scrolls smoothly by one page, in the direction just chosen.
                    viewPager2.setCurrentItem(smartrowsViewHolder.scrollDirection + currentItem, true);
                    Handler handler2 = smartrowsAdapter.handler;
                    handler2.postDelayed(delayedPreviewRunnable, 10000);
                    return;
                }
                return;
        }
    }
}
