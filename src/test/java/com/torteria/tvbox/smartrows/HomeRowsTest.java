/*
 * Checks the smart rows on the TV home and on the Videos and Educlub tabs, and that the remote's
 * down key moves the focused row. It also checks that a group tile opens a SmartrowsFragment for
 * its inner group, and a second test checks Educlub's rows on a phone. Each row wait passes the
 * current row titles as the assert message, so a failing wait shows what was there.
 */
package com.torteria.tvbox.smartrows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.smartrows.BaseSmartrowsFragment;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.widgets.SmartrowsTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HomeRowsTest {
	@Test
	public void homeAndTheTabsShowTheirRowsAndAGroupTileOpensItsInnerGroup() {
		// A TV has no touch screen: its windows are out of touch mode, so the remote's keys move the focus
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "On now", "Live TV", "Movies"));

		// Down a row: the selected tile of the new row shows as focused, the one of the row left doesn't
		BaseSmartrowsFragment home = (BaseSmartrowsFragment) Screen.fragment(activity);
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		// left is the row focused after the first press; the second press must move focus to
		// another holder.
		SmartrowsAdapter.SmartrowsViewHolder left = home.focusedHolder;
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertNotSame(left, home.focusedHolder);
		// selectedTile picks the tile at each row grid's selected position, so only the new row's
		// one may show as focused.
		assertTrue(selectedTile(home.focusedHolder).isTileFocused);
		assertFalse(selectedTile(left).isTileFocused);

		RecyclerView menu = activity.findViewById(R.id.headerItemGrid);
		assertTrue(Session.click(menu, activity.getString(R.string.main_menu_vod)));
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "Movies", "Series", "The Quiet Coast"));

		assertTrue(Session.click(menu, activity.getString(R.string.main_menu_educlub)));
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "For kids", "Cartoons"));

		assertTrue(Rows.clickTile(activity, "Cartoons"));
		// Opening the group replaces the fragment, so the wait checks both its type and that its
		// groupId is cartoons before the rows are read.
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof SmartrowsFragment
				&& "cartoons".equals(((SmartrowsFragment) Screen.fragment(activity)).groupId), 5000));
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "Paper Kites", "The Quiet Coast"));
		assertTrue(((SmartrowsFragment) Screen.fragment(activity)).useCustomAlignment);
		assertEquals("For kids", ((TextView) activity.findViewById(R.id.headerDestinationLabel)).getText().toString());
	}

	/**
	 * Treats the row view as a leanback BaseGridView; the holder at its selected position must be
	 * laid out, or findViewHolderForAdapterPosition gives null.
	 */
	private static SmartrowsTile selectedTile(SmartrowsAdapter.SmartrowsViewHolder row) {
		BaseGridView grid = (BaseGridView) row.rowView;
		return (SmartrowsTile) grid.findViewHolderForAdapterPosition(grid.getSelectedPosition()).itemView;
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void onAPhoneTheTopBarsEduclubShowsItsRows() {
		Activity activity = Session.homeAs("Anna");
		activity.findViewById(R.id.educlubFragment).performClick();
		assertTrue(Screen.reach(activity, R.id.educlubFragment));
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "For kids", "Cartoons"));
	}
}
