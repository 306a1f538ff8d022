package com.torteria.tvbox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Tasks;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class FcmRegistratorTest {
	@Test
	public void tokenIsRegisteredOncePerCustomer() throws Exception {
		// What the app's startup provider does on a device; the host leaves WorkManager out
		WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
		Session.login("anna", "anna-pass", "Anna");
		CoreApplication app = CoreApplication.instance;
		// The token request fails here (no Google services), so no token comes by itself
		Launcher.waitFor(() -> false, 1000);
		assertTrue(works().isEmpty());

		// Firebase answers the token request: without a token nothing is queued, with one it is registered
		app.authTask.onComplete(Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE")));
		assertTrue(works().isEmpty());
		app.authTask.onComplete(Tasks.forResult("token-1"));
		// networkUp runs on every poll, so callbacks registered after an earlier call also hear of
		// the network. 1001 is anna's customer id (see DeviceCodeFragmentTest).
		assertTrue(Launcher.waitFor(() -> {
			networkUp();
			return app.settings.isCustomerStored(1001);
		}, 20000));
		// state() reads the first WorkInfo, so it throws while the list is still empty.
		assertTrue(Launcher.waitFor(() -> state() == WorkInfo.State.SUCCEEDED, 5000));
		assertEquals("token-1", app.settings.storage.getString("fcmToken", ""));

		// The customer is registered already: a new token is not sent again
		app.authTask.onComplete(Tasks.forResult("token-2"));
		// There is nothing to poll for, because the point is that nothing happens; hence a fixed
		// wait.
		Launcher.waitFor(() -> false, 500);
		// There is still one entry under the unique name, and the stored token is unchanged.
		assertEquals(1, works().size());
		assertEquals("token-1", app.settings.storage.getString("fcmToken", ""));
	}

	private static List<WorkInfo> works() throws Exception {
		// The name must match the unique work name the app enqueues under.
		return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("TVBoxCore.registerEquipment").get();
	}

	/**
	 * This wraps the checked exception so it can be used inside a waitFor condition.
	 */
	private static WorkInfo.State state() {
		try {
			return works().get(0).getState();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Tells the network callbacks that the network is up, with internet, as the system does for new ones. */
	private static void networkUp() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		Network network = connectivity.getActiveNetwork();
		// The capabilities are built by hand as Wi-Fi with internet, validated, not restricted,
		// trusted and not a VPN.
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
				NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN})
			shadowOf(capabilities).addCapability(capability);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
			// onAvailable is called before onCapabilitiesChanged, the order the system uses.
			callback.onAvailable(network);
			callback.onCapabilitiesChanged(network, capabilities);
		}
	}
}
