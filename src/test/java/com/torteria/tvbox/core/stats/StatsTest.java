/*
 * Logs in and pushes two server events through StandIn, then checks that they queue in
 * Stats.pendingEvents without being sent. It then moves the main looper's clock on by five minutes
 * and checks that StandIn received as many stats messages as were queued, and that the queue is
 * empty.
 */
package com.torteria.tvbox.core.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StatsTest {
	@Test
	public void trackedEventsAreUploadedEveryFiveMinutes() {
		Session.login("anna", "anna-pass", "Anna");
		// Waits for a listener on 1001, so the pushed events have a receiver.
		assertTrue(Launcher.waitFor(() -> StandIn.eventListeners(1001) > 0, 10000));
		Stats stats = CoreApplication.instance.stats;

		// Each server event is tracked
		StandIn.push(1001, "wishlist_changed", null);
		StandIn.push(1001, "npvr_changed", null);
		assertTrue(Launcher.waitFor(() -> stats.pendingEvents.size() >= 2, 10000));
		// Counted after the wait, since more than the two pushed events may be queued.
		int tracked = stats.pendingEvents.size();
		// Nothing may be uploaded before the five minutes pass.
		assertEquals(0, StandIn.statsMessages());

		// idleFor moves Robolectric's main-looper clock forward, which runs the delayed upload
		// without a real five-minute wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(Launcher.waitFor(() -> StandIn.statsMessages() == tracked, 10000));
		// A successful upload empties the queue.
		assertTrue(stats.pendingEvents.isEmpty());
	}
}
