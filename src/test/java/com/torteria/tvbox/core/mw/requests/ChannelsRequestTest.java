/*
 * Logs in on a TV-sized screen and waits for the channel and genre lists, then for every channel's
 * guide, to fill. It then checks that two triggers load the channels again: an event pushed
 * through StandIn under 1001, and a new network reported to the registered connectivity callbacks.
 * A reload is detected by identity: the channels value must become a different list object.
 */
package com.torteria.tvbox.core.mw.requests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.ChannelDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ChannelsRequestTest {
	@Test
	public void channelsAndGuideLoadAtLoginAndReloadOnChange() {
		Session.login("anna", "anna-pass", "Anna");
		CoreApplication app = CoreApplication.instance;
		// The channel and genre lists are polled together for up to 10 s; the guides follow later,
		// so they get their own 20 s wait.
		assertTrue(Launcher.waitFor(() -> !app.channels.getValue().isEmpty() && !app.genres.getValue().isEmpty(), 10000));
		// Then each channel's guide, in the background
		assertTrue(Launcher.waitFor(() -> app.channels.getValue().stream().allMatch(c -> app.epgByChannel.containsKey((long) c.id)), 20000));
		// The casts to long matter: an int id would box to Integer, which never equals a Long key,
		// so containsKey and get would miss every entry.
		assertFalse(app.epgByChannel.get((long) app.channels.getValue().get(0).id).isEmpty());

		// The subscriptions change on the server: the channels load again
		List<ChannelDataModel> before = app.channels.getValue();
		// Waits until StandIn reports at least one listener for 1001 before pushing, so the event
		// has a receiver.
		assertTrue(Launcher.waitFor(() -> StandIn.eventListeners(1001) > 0, 10000));
		StandIn.push(1001, "subscriptions_changed", null);
		// The check uses != on references, so it passes once a new list is published, even if its
		// channels are equal.
		assertTrue(Launcher.waitFor(() -> app.channels.getValue() != before, 10000));

		// A new network: they load again
		List<ChannelDataModel> again = app.channels.getValue();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Calls onAvailable on every callback the app registered with the shadow
		// ConnectivityManager, which is how a network coming up is simulated here.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		assertTrue(Launcher.waitFor(() -> app.channels.getValue() != again, 10000));
	}
}
