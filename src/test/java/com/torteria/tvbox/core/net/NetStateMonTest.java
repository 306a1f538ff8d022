/*
 * Drives the app's network monitor through connected, lost, failed and recovered states, and reads
 * each outcome from the app's networkState value. Network changes are simulated by calling the
 * registered ConnectivityManager callbacks directly. Whether the server answers is set by stopping
 * and starting StandIn. The order matters: StandIn is stopped before onAvailable starts a probe,
 * so that probe fails.
 */
package com.torteria.tvbox.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.util.Pair;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NetStateMonTest {
	@Test
	public void probeFollowsTheNetworkAndTheServer() throws IOException {
		Launcher.start();
		NetStateMon monitor = CoreApplication.instance.netMonitor;
		// The first probe after start must succeed within 10 s.
		assertTrue(Launcher.waitFor(() -> shown() == NetStateMon.State.CONNECTED, 10000));

		// The network goes: reported at once
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onLost(connectivity.getActiveNetwork());
		// Only 2 s is allowed here because losing the network is reported at once.
		assertTrue(Launcher.waitFor(() -> shown() == NetStateMon.State.DISCONNECTED, 2000));
		// The info half of the pair reads NONE once no network remains.
		assertEquals("NONE", monitor.getStateInfo().second);

		// A network without the server behind it: the probe fails
		StandIn.stop();
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		assertTrue(Launcher.waitFor(() -> shown() == NetStateMon.State.FAILED, 10000));

		// The server is back: the next probe, 5 s later, finds it
		StandIn.start();
		// 15 s covers the 5 s gap to the next probe plus the probe itself.
		assertTrue(Launcher.waitFor(() -> shown() == NetStateMon.State.CONNECTED, 15000));
	}

	/** The state the app's screens observe. */
	@SuppressWarnings("unchecked")
	private static NetStateMon.State shown() {
		Object state = CoreApplication.instance.networkState.getValue();
		// networkState holds a Pair of state and info text. A null value yields null, which never
		// equals an expected state, so waitFor keeps polling.
		return state == null ? null : ((Pair<NetStateMon.State, String>) state).first;
	}
}
