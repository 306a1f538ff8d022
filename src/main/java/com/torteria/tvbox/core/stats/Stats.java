package com.torteria.tvbox.core.stats;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DelayedActionTask;

import com.torteria.tvbox.core.mw.PuzzlewareStatsSender;

import java.util.ArrayList;

/**
 * Queues statistics messages and uploads the queue every 5 minutes (flushRunnable, which reposts
 * itself).
 */
public class Stats {

	public final PuzzlewareStatsSender uploader;
	public final ArrayList<StatsMessages.BaseMessage> pendingEvents = new ArrayList<>();
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final DelayedActionTask flushRunnable = new DelayedActionTask(this, 7);

	public Stats(final PuzzlewareStatsSender uploader) {
		this.uploader = uploader;
		// First upload 300000 ms (5 min) after the object is created.
		handler.postDelayed(flushRunnable, 300000L);
	}

	/**
	 * Queues the message for the next upload
	 */
	public final void send(final StatsMessages.BaseMessage message) {
		// The add is posted to the main thread, so callers on any thread never touch the list
		// directly.
		handler.post(() -> pendingEvents.add(message));
	}

	/**
	 * Stops the uploads, drops the queue and cancels a request still in flight
	 */
	public final void reset() {
		handler.removeCallbacks(flushRunnable);
		pendingEvents.clear();
		uploader.sendStats(null);
	}
}
