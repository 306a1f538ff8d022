package com.torteria.tvbox;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A remote control's keys as a TV delivers them, and what a list shows. */
public final class Remote {
	private Remote() {
	}

	/** Presses the keys in turn: the views get each key first; an arrow key nothing takes moves the focus, as on a device. */
	public static void press(Activity activity, int... keyCodes) {
		for (int code : keyCodes) {
			// Only a DOWN that nothing consumed moves the focus, in the arrow key's direction.
			if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))) {
				// Any key other than an arrow gives 0 and moves nothing.
				int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
						: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
				View focused = activity.getWindow().getDecorView().findFocus();
				// focusSearch returns null at an edge, and the focus then stays where it is.
				View next = direction == 0 || focused == null ? null : focused.focusSearch(direction);
				if (next != null)
					next.requestFocus(direction);
			}
			// The UP is always sent, whether or not the DOWN was consumed.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			Launcher.waitFor(() -> false, 300);
		}
	}

	/** The texts of the view with the id in each item the list shows, in order. */
	public static List<String> texts(RecyclerView list, int id) {
		List<String> texts = new ArrayList<>();
		// Only the attached children count; items scrolled out of view are not listed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			// null where an item has no TextView with the id, so the index still matches the
			// child's.
			texts.add(view instanceof TextView ? ((TextView) view).getText().toString() : null);
		}
		return texts;
	}

	/** Clicks the item whose view with the id shows the text; false if none does. */
	public static boolean click(RecyclerView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(texts(list, id).get(i))) {
				list.getChildAt(i).performClick();
				return true;
			}
		return false;
	}
}
