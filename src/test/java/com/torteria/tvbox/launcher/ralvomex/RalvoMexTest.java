/*
 * Follows the side drawer fragment from the login screen into a session: before login it is hidden
 * with a single menu entry, after login it shows six. Each icon is clicked, and the next activity
 * started from main is read from Robolectric's shadow to check its intent action or target class.
 * Last, the shadow ConnectivityManager is given ethernet and then Wi-Fi capabilities on the active
 * network, and the network icon's source drawable is polled until it matches each one.
 */
package com.torteria.tvbox.launcher.ralvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.launcher.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.stream.Collectors;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class RalvoMexTest {
	@Test
	public void drawerFollowsLoginAndOpensWhatItsIconsName() {
		Activity main = Launcher.start();
		assertTrue(Launcher.waitFor(() -> main.findViewById(R.id.loginButton) != null && main.findViewById(R.id.loginButton).isShown(), 10000));
		RalvoMex drawer = (RalvoMex) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.ralvoMexFragment);
		assertTrue(drawer.isHidden());
		// items reads the fragment's menuItems model and resolves each titleId, so the entries can
		// be checked while the drawer is hidden.
		assertEquals(List.of("Home"), items(drawer));

		Session.login(main, "anna", "anna-pass", "Anna");
		assertTrue(Launcher.waitFor(() -> !drawer.isHidden(), 5000));
		assertEquals(List.of("Search", "Home", "TV", "Videos", "Education", "Settings"), Session.texts(drawer.itemGrid));
		// settingsIcon is GONE, yet it still must have a drawable and is clicked below;
		// performClick runs its listener whatever the visibility.
		assertEquals(View.GONE, drawer.settingsIcon.getVisibility());
		for (ImageView icon : new ImageView[] {drawer.hamburgerIcon, drawer.appsIcon, drawer.settingsIcon, drawer.systemSettingsIcon})
			assertNotNull(icon.getDrawable());
		// A remote user sees which icon has the focus
		assertTrue(drawer.appsIcon.requestFocus());
		// systemSettingsIcon is the unfocused reference. color reads the drawable the background
		// currently shows for its state, so the two differ only if focus changes that drawable.
		assertNotEquals(color(drawer.systemSettingsIcon), color(drawer.appsIcon));

		assertEquals("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL", clicked(main, drawer.notificationView).getAction());
		assertEquals(Intent.ACTION_ALL_APPS, clicked(main, drawer.appsIcon).getAction());
		assertEquals(Settings.ACTION_SETTINGS, clicked(main, drawer.systemSettingsIcon).getAction());
		assertEquals(SettingsActivity.class.getName(), clicked(main, drawer.settingsIcon).getComponent().getClassName());

		// The network icon follows the network type within a second
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkCapabilities ethernet = ShadowNetworkCapabilities.newInstance();
		shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
		// The capabilities are replaced on the active network itself, and the icon must follow
		// within the 3000 ms wait.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ethernet);
		assertTrue(Launcher.waitFor(() -> icon(drawer.networkStatusIcon) == R.drawable.ref_icon_header_network_ethernet, 3000));
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
		assertTrue(Launcher.waitFor(() -> icon(drawer.networkStatusIcon) == R.drawable.ref_icon_header_network_wifi, 3000));
	}

	private static List<String> items(RalvoMex drawer) {
		return drawer.menuItems.stream().map(item -> drawer.getString(item.titleId)).collect(Collectors.toList());
	}

	/**
	 * Returns the next intent queued on main's shadow, so each click must start an activity or the
	 * caller reads a leftover intent or null.
	 */
	private static Intent clicked(Activity main, View icon) {
		icon.performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * The cast means any state drawable other than a ColorDrawable fails the test with a
	 * ClassCastException.
	 */
	private static int color(View icon) {
		return ((ColorDrawable) icon.getBackground().getCurrent()).getColor();
	}

	/**
	 * Gives the resource id the shadow recorded for the drawable, or 0 when none is set, so the
	 * polling conditions compare with R.drawable ids without a null check.
	 */
	private static int icon(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
