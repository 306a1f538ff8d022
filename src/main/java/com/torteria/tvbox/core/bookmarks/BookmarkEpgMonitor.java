/*
 * Keeps a snapshot of the EPG entry for the item now playing and a nanosecond timestamp of when it
 * was taken. Each call to scheduleEpgPoll resets both fields and cancels the pending refresh task.
 * Only for a live item does it then post the task on the main thread after 7.5 seconds and take a
 * new snapshot.
 */
package com.torteria.tvbox.core.bookmarks;

import app.dispatch.DelayedActionTask;

import android.os.Handler;
import android.os.Looper;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.EpgDataModel;

public class BookmarkEpgMonitor
{
    public Handler handler = null;

    public final DelayedActionTask refreshTask = new DelayedActionTask(this, 25);

    public EpgDataModel currentEpg = null;

    public long lastRefreshNanos = 0L;

    public BookmarkEpgMonitor()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    public final void scheduleEpgPoll()
    {
        // Removing the task before posting means repeated calls leave at most one pending post.
        handler.removeCallbacks(refreshTask);
        currentEpg = null;
        lastRefreshNanos = 0L;

        if(CoreApplication.instance.currentItem != null && CoreApplication.instance.currentItem.isLive())
        {
            handler.postDelayed(refreshTask, 7500L);
            currentEpg = CoreApplication.instance.getCurrentEpg();
            lastRefreshNanos = System.nanoTime();
        }
    }
}
