package com.torteria.tvbox;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/** A user's way in: the app's start, its login screen and its profile choice, step by step or as a whole. */
public final class Session {
	private Session() {
	}

	/** Starts the app, logs in on its login screen and picks the profile (null: the app picks); returns the main activity, logged in. */
	public static Activity login(String user, String password, String profile) {
		return login(Launcher.start(), user, password, profile);
	}

	/** Logs in from the app's activity already started (on its way to or at the login screen). */
	public static Activity login(Activity activity, String user, String password, String profile) {
		boolean typed = false;
		// 30 s of real time to get logged in, whatever the screens do meanwhile.
		long end = System.currentTimeMillis() + 30000;
		while (!CoreApplication.instance.profileManager.isLoggedIn() && System.currentTimeMillis() < end) {
			Launcher.waitFor(() -> false, 200);
			View login = activity.findViewById(R.id.loginButton);
			// The credentials are typed once only; a rejected login is not retried, and the loop
			// runs out.
			if (!typed && login != null && login.isShown()) {
				((EditText) activity.findViewById(R.id.userInputEditText)).setText(user);
				((EditText) activity.findViewById(R.id.passInputEditText)).setText(password);
				login.performClick();
				typed = true;
			}
			RecyclerView profiles = activity.findViewById(R.id.profileGridView);
			// Profile null: no click, the app picks. The profile is clicked again each round while
			// the grid shows.
			if (profile != null && profiles != null && profiles.isShown())
				click(profiles, profile);
		}
		if (!CoreApplication.instance.profileManager.isLoggedIn())
			throw new AssertionError("not logged in as " + user + "/" + profile);
		// Runs the looper 500 ms more so the screens after login settle.
		Launcher.waitFor(() -> false, 500);
		return activity;
	}

	/** On the user/password screen: types both and presses "Log in". */
	public static void logIn(Activity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.userInputEditText)).setText(user);
		((EditText) activity.findViewById(R.id.passInputEditText)).setText(password);
		activity.findViewById(R.id.loginButton).performClick();
	}

	/** On the profile choice: clicks the profile of that name. */
	public static void chooseProfile(Activity activity, String name) {
		RecyclerView grid = activity.findViewById(R.id.profileGridView);
		// Goes on even if the grid stays empty; the click then fails with an AssertionError.
		Launcher.waitFor(() -> grid.getChildCount() > 0, 5000);
		if (!click(grid, name))
			throw new AssertionError("no profile " + name);
	}

	/** Starts the app, logs in as anna/anna-pass and picks the profile (no PIN); returns the main activity on its home screen. */
	public static Activity homeAs(String profile) {
		Activity activity = login("anna", "anna-pass", profile);
		if (!Screen.reach(activity, R.id.mainHomeFragment))
			throw new AssertionError("no home screen");
		return activity;
	}

	/** Opens the settings from the TV top drawer, as a user does; returns the settings activity. */
	public static Activity openSettings(Activity main) {
		// Matches the English "Settings" text, so it needs the default locale.
		if (!click(main.findViewById(R.id.headerItemGrid), "Settings"))
			throw new AssertionError("no Settings in the top drawer");
		// Takes the intent the click started.
		Activity settings = Launcher.next();
		Launcher.waitFor(() -> settings.findViewById(R.id.settingsGrid) != null, 5000);
		return settings;
	}

	/** The texts of a list's items, in order. */
	public static List<String> texts(RecyclerView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(text(list.getChildAt(i)));
		return texts;
	}

	/** Clicks the list item that shows the text; false if none does. */
	public static boolean click(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(text(list.getChildAt(i)))) {
				list.getChildAt(i).performClick();
				return true;
			}
		return false;
	}

	private static String text(View item) {
		// An item that is itself a TextView gives its own text; otherwise the first of these ids
		// found, in this order.
		if (item instanceof TextView)
			return ((TextView) item).getText().toString();
		for (int id : new int[] {R.id.menuItemText, R.id.profileItemName}) {
			View view = item.findViewById(id);
			if (view instanceof TextView)
				return ((TextView) view).getText().toString();
		}
		return null;
	}
}
