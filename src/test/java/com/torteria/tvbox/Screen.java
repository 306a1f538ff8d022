package com.torteria.tvbox;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/** What a user sees and taps on the main screens: the current destination and fragment, texts to click, the dialog on top. */
public final class Screen {
	private Screen() {
	}

	public static NavController nav(Activity activity) {
		// Throws if the activity has no navFragment host.
		return ((NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment)).getNavController();
	}

	/** The id of the screen the main activity shows, or 0. */
	public static int destination(Activity activity) {
		NavDestination destination = nav(activity).getCurrentDestination();
		return destination == null ? 0 : destination.getId();
	}

	/** Waits (up to 20 s) until the activity shows the screen. */
	public static boolean reach(Activity activity, int screen) {
		return Launcher.waitFor(() -> destination(activity) == screen, 20000);
	}

	/** The resource name of the current destination, e.g. "vodItemDetailsTv". */
	public static String at(Activity activity) {
		// Unlike destination(), this throws while there is no current destination.
		return activity.getResources().getResourceEntryName(nav(activity).getCurrentDestination().getId());
	}

	/** The screen the main graph shows, or null. */
	public static Fragment fragment(Activity activity) {
		Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment);
		// The primary navigation fragment is the shown destination's fragment; null also while the
		// host has none.
		return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	/** Records each destination shown from now on (its resource name), starting with the current one. */
	public static List<String> record(Activity activity) {
		List<String> shown = new ArrayList<>();
		// The listener is never removed, so the list keeps growing for as long as the activity
		// lives.
		nav(activity).addOnDestinationChangedListener((controller, destination, arguments) -> shown.add(activity.getResources().getResourceEntryName(destination.getId())));
		return shown;
	}

	/** Goes back (the back key) until the destination is shown. */
	public static boolean backTo(Activity activity, String destination) {
		return Launcher.waitFor(() -> {
			// At most one back press per looper round, and none once the destination is shown.
			if (!destination.equals(at(activity)))
				activity.onBackPressed();
			return destination.equals(at(activity));
		}, 10000);
	}

	/** Waits until the destination is shown. */
	public static boolean waitAt(Activity activity, String destination) {
		return Launcher.waitFor(() -> destination.equals(at(activity)), 10000);
	}

	/** The shown view under root with exactly this text, or null. */
	public static View find(View root, String text) {
		// The first match in depth-first order. isShown() also requires every ancestor to be
		// visible; contentEquals compares styled text by its characters.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown())
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Waits for the text to show on the main screen, then taps what shows it (its clickable tile or button). */
	public static void tap(Activity activity, String text) {
		// Waits within the main graph's host only, then clicks the first match under it.
		if (!Launcher.waitFor(() -> find(activity.findViewById(R.id.navFragment), text) != null, 10000))
			throw new AssertionError("\"" + text + "\" is not shown on " + at(activity));
		click(activity.findViewById(R.id.navFragment), text);
	}

	/** Clicks the view in the activity's window (or its nearest clickable parent) that shows the text now; fails if none does. */
	public static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	private static void click(View root, String text) {
		View view = find(root, text);
		// Climbs to the nearest clickable ancestor; above the decor view the parent is not a View,
		// so the walk ends at null.
		while (view != null && !view.isClickable())
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		if (view == null)
			throw new AssertionError("nothing shows " + text);
		view.performClick();
	}

	/** The notification dialog of that type shown by the activity or any of its screens, or null. */
	public static <T extends NotificationDialog> T dialog(Activity activity, Class<T> type) {
		return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
	}

	private static <T extends NotificationDialog> T find(FragmentManager manager, Class<T> type) {
		for (Fragment fragment : manager.getFragments()) {
			// Skips fragments still listed but no longer added. The search is depth-first, so a
			// manager's own fragments come before their children's.
			if (type.isInstance(fragment) && fragment.isAdded())
				return type.cast(fragment);
			T child = find(fragment.getChildFragmentManager(), type);
			if (child != null)
				return child;
		}
		return null;
	}
}
