package com.torteria.tvbox;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import mv.medianet.app.androidtv.R;

/** The screen the app shows, and the user/password login on it and the profile choice (Session has the whole way in). */
public final class LoginSteps {
	private LoginSteps() {
	}

	/** The id of the screen the main activity shows, or 0. */
	public static int screen(Activity activity) {
		NavHostFragment host = (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment);
		NavDestination destination = host.getNavController().getCurrentDestination();
		return destination == null ? 0 : destination.getId();
	}

	/** Waits (up to 20 s) until the activity shows the screen. */
	public static boolean reach(Activity activity, int screen) {
		return Launcher.waitFor(() -> screen(activity) == screen, 20000);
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
		Launcher.waitFor(() -> grid.getChildCount() > 0, 5000);
		if (!Session.click(grid, name))
			throw new AssertionError("no profile " + name);
	}

	/** Starts the app, logs in as anna/anna-pass and picks the profile (no PIN); returns the main activity on its home screen. */
	public static Activity homeAs(String profile) {
		Activity activity = Session.login("anna", "anna-pass", profile);
		if (!reach(activity, R.id.mainHomeFragment))
			throw new AssertionError("no home screen");
		return activity;
	}
}
