package com.torteria.tvbox.smartrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.core.widgets.SmartrowsTile;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/** What a user sees of the smartrows screens: the shown screen, its row titles and its tiles. */
final class Rows {
	private Rows() {
	}

	/** Waits until the shown screen's grid shows a row (or tile) with each title; false if it doesn't in 20 s. */
	static boolean waitFor(Activity activity, String... titles) {
		// Checks every listed title on each poll; the order on screen does not matter.
		return Launcher.waitFor(() -> {
			List<String> shown = titles(activity);
			for (String title : titles)
				if (!shown.contains(title))
					return false;
			return true;
		}, 20000);
	}

	/** The titles of the rows of the shown screen's grid, and of the tiles in them. */
	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<>();
		Fragment shown = Screen.fragment(activity);
		// With no shown fragment, no view or no such grid, the list stays empty.
		View grid = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.playableItemGroupGrid);
		if (grid != null)
			collect(grid, titles);
		return titles;
	}

	/** Clicks the tile with the title in the shown screen's grid; false if none shows. */
	static boolean clickTile(Activity activity, String title) {
		Fragment shown = Screen.fragment(activity);
		// A missing grid is passed as null, and find gives null for it.
		SmartrowsTile tile = shown == null || shown.getView() == null ? null : find(shown.getView().findViewById(R.id.playableItemGroupGrid), title);
		if (tile == null)
			return false;
		tile.performClick();
		return true;
	}

	private static void collect(View view, List<String> titles) {
		// A tile is checked before TextView and ViewGroup, so it adds only its title and none of
		// its inner texts.
		if (view instanceof SmartrowsTile) {
			titles.add(((SmartrowsTile) view).title.getText().toString());
		} else if (view instanceof TextView) {
			// Any other text counts too, such as row headers.
			titles.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), titles);
		}
	}

	private static SmartrowsTile find(View view, String title) {
		// Gives the first match found depth-first in view order.
		if (view instanceof SmartrowsTile && title.contentEquals(((SmartrowsTile) view).title.getText()))
			return (SmartrowsTile) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SmartrowsTile tile = find(((ViewGroup) view).getChildAt(i), title);
				if (tile != null)
					return tile;
			}
		return null;
	}
}
