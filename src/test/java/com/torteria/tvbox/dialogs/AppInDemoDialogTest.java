/*
 * Logs in as a demo user, clicks a channel tile on Home, and checks the demo dialog that appears.
 * On a TV screen, confirm opens the new client screen; after going back, cancel returns to the
 * login screen with the client state IDLE. On a phone screen, confirm starts a browser VIEW intent
 * for StandIn's register page, and Home stays. Each test sets its screen qualifiers on the method,
 * and that alone decides whether the TV or the phone behaviour is checked.
 */
package com.torteria.tvbox.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

/** A demo user who picks a channel is told the app runs in demo mode: sign up, or end the demo. */
@RunWith(RobolectricTestRunner.class)
public class AppInDemoDialogTest {
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvSignUpShowsTheNewClientScreenAndCancelEndsTheDemo() {
		Activity tv = demoHome();
		AppInDemoDialog notice = pickChannel(tv);
		// On TV, confirm opens the sign-up screen inside the app.
		notice.confirmButton.performClick();
		assertTrue(Screen.reach(tv, R.id.newClientFragment));

		// Back from the new client screen returns to Home, where the dialog can be shown again.
		tv.onBackPressed();
		assertTrue(Screen.reach(tv, R.id.mainHomeFragment));
		pickChannel(tv).cancelButton.performClick();
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		// After cancel, the client state must be IDLE.
		assertEquals(MwClientState.IDLE, CoreApplication.instance.clientState.getValue());
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phoneSignUpOpensTheRegistrationPage() {
		Activity phone = demoHome();
		pickChannel(phone).confirmButton.performClick();
		// The shadow application records the started intent rather than launching a browser.
		Intent browser = shadowOf(phone.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The expected address is StandIn's base URL with register appended directly.
		assertEquals(StandIn.baseUrl() + "register", browser.getDataString());
		assertTrue(Screen.reach(phone, R.id.mainHomeFragment));
	}

	/** Starts the app and logs in with the login screen's demo button. */
	private static Activity demoHome() {
		Activity activity = Launcher.start();
		assertTrue(Screen.reach(activity, R.id.userPassFragment));
		activity.findViewById(R.id.loginDemoUser).performClick();
		assertTrue(Screen.reach(activity, R.id.mainHomeFragment));
		return activity;
	}

	/** Clicks a channel tile of the home screen; returns the demo notice it shows. */
	private static AppInDemoDialog pickChannel(Activity activity) {
		// Tiles may not be laid out yet, so the search is polled for up to 10 s.
		assertTrue(Launcher.waitFor(() -> channelTile(activity.getWindow().getDecorView()) != null, 10000));
		channelTile(activity.getWindow().getDecorView()).performClick();
		assertTrue(Launcher.waitFor(() -> Screen.dialog(activity, AppInDemoDialog.class) != null, 5000));
		AppInDemoDialog notice = Screen.dialog(activity, AppInDemoDialog.class);
		// The title must match the string resource for the current locale.
		assertEquals(activity.getString(R.string.demo_dialog_title), notice.titleView.getText().toString());
		// The cancel button must exist on both screen types.
		assertNotNull(notice.cancelButton);
		return notice;
	}

	/**
	 * Depth-first search for a clickable channel tile. Inside a RecyclerView whose adapter is a
	 * SmartrowsAdapter, it takes the first attached child whose holder is a SmartrowsViewHolder
	 * with a click listener and a channel model; otherwise it recurses into children. It returns
	 * null when no such tile is laid out yet.
	 */
	private static View channelTile(View view) {
		if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof SmartrowsAdapter) {
			RecyclerView row = (RecyclerView) view;
			// Only attached children are checked, so tiles scrolled off screen are never found.
			for (int i = 0; i < row.getChildCount(); i++) {
				RecyclerView.ViewHolder tile = row.getChildViewHolder(row.getChildAt(i));
				if (tile instanceof SmartrowsAdapter.SmartrowsViewHolder && tile.itemView.hasOnClickListeners()
						&& ((SmartrowsAdapter.SmartrowsViewHolder) tile).model != null && ((SmartrowsAdapter.SmartrowsViewHolder) tile).model.isChannel())
					return tile.itemView;
			}
		}
		// A smart row's RecyclerView is also a ViewGroup, so when none of its tiles qualify, its
		// children are still searched, e.g. for nested rows.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View tile = channelTile(((ViewGroup) view).getChildAt(i));
				if (tile != null)
					return tile;
			}
		return null;
	}
}
