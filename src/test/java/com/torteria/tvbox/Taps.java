package com.torteria.tvbox;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

/** What a user taps by what it shows: a menu item, a button or a list entry, and the dialog on top. */
public final class Taps {
	private Taps() {
	}

	/** Clicks the view (or its nearest clickable parent) that shows the text; fails if none does. */
	public static void text(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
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
			if (type.isInstance(fragment) && fragment.isAdded())
				return type.cast(fragment);
			T child = find(fragment.getChildFragmentManager(), type);
			if (child != null)
				return child;
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
