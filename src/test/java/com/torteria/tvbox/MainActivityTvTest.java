/*
 * Drives a logged-in TV main activity with remote keys and checks where each key leads: the
 * destination shown, the argument it received, which view holds focus, and when the activity
 * finishes. The press helper sends a full key press and then pauses, so that navigation settles
 * before the next assertion reads the state.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.Screen.destination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTvTest {
	/**
	 * Sends both the down and the up event, because a handler may act on either one; a
	 * half-pressed key could leave the next key's handling in a different state.
	 */
	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The condition never holds, so the call is a fixed pause of up to 500 ms for the
		// navigation that the key queued.
		Launcher.waitFor(() -> false, 500);
	}

	/** Logged in on TV, a digit opens the channel switch list with that digit, GUIDE the guide; Back goes to the top menu, back home, then out. */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvKeys() {
		Activity activity = Session.homeAs("Anna");
		// Looked up once, before any navigation, so the later focus checks test this same top-menu
		// view.
		View topMenu = activity.findViewById(R.id.ralvoMexFragment);

		press(activity, KeyEvent.KEYCODE_5);
		assertEquals(R.id.channelSwitchListFragment, destination(activity));
		NavHostFragment host = (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment);
		// The digit travels to the list as the "initialKeyPress" argument of the current
		// back-stack entry, so the key code 5 must arrive there unchanged.
		assertEquals(KeyEvent.KEYCODE_5, host.getNavController().getCurrentBackStackEntry().getArguments().getInt("initialKeyPress"));
		press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

		press(activity, KeyEvent.KEYCODE_GUIDE);
		assertEquals(R.id.channelGuideFourColTv, destination(activity));
		assertFalse(topMenu.hasFocus());
		// The first Back keeps the guide open and only moves the focus up to the top menu.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(R.id.channelGuideFourColTv, destination(activity));
		assertTrue(topMenu.hasFocus());
		// The second Back leaves the guide for home; only a third Back on home finishes the
		// activity.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(R.id.mainHomeFragment, destination(activity));
		assertFalse(activity.isFinishing());
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}
}
