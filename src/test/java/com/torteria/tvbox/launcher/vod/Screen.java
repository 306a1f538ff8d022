package com.torteria.tvbox.launcher.vod;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.torteria.tvbox.Launcher;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/** What a user sees and taps on the main screens: the current destination and fragment, texts to click. */
public final class Screen {
	private Screen() {
	}

	public static NavController nav(Activity activity) {
		return ((NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment)).getNavController();
	}

	/** The resource name of the current destination, e.g. "vodItemDetailsTv". */
	public static String at(Activity activity) {
		return activity.getResources().getResourceEntryName(nav(activity).getCurrentDestination().getId());
	}

	public static Fragment fragment(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment).getChildFragmentManager().getPrimaryNavigationFragment();
	}

	/** Records each destination shown from now on (its resource name), starting with the current one. */
	public static List<String> record(Activity activity) {
		List<String> shown = new ArrayList<>();
		nav(activity).addOnDestinationChangedListener((controller, destination, arguments) -> shown.add(activity.getResources().getResourceEntryName(destination.getId())));
		return shown;
	}

	/** Goes back (the back key) until the destination is shown. */
	public static boolean backTo(Activity activity, String destination) {
		return Launcher.waitFor(() -> {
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
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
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
		if (!Launcher.waitFor(() -> find(activity.findViewById(R.id.navFragment), text) != null, 10000))
			throw new AssertionError("\"" + text + "\" is not shown on " + at(activity));
		View view = find(activity.findViewById(R.id.navFragment), text);
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}
}
