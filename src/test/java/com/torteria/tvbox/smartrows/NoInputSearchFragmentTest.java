/*
 * Checks that choosing a cast member on a video's details screen opens a search for that person
 * with no input field. It reaches the video through the Videos header, waits for the details
 * fragment and for the person's entry in the cast list, and clicks it. It then checks the two
 * titles found, the hidden input and suggestions, the absent help text and the query the fragment
 * holds.
 */
package com.torteria.tvbox.smartrows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NoInputSearchFragmentTest {
	@Test
	public void aCastPersonOfAVodSearchesForThatPersonsTitlesWithoutAnInput() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		// the film's tile among the videos (home may show a channel's programme of that name)
		Session.click(activity.findViewById(R.id.headerItemGrid), "Videos");
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "The Quiet Coast"));
		assertTrue(Rows.clickTile(activity, "The Quiet Coast"));
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof VodItemDetailsFragmentTv, 5000));
		RecyclerView cast = activity.findViewById(R.id.vodDetailsCastAndCrew);
		// The cast list fills after the details screen shows, so the person's entry is waited for
		// before the click.
		assertTrue(Launcher.waitFor(() -> person(cast, "Jonas Vale") != null, 5000));

		person(cast, "Jonas Vale").performClick();
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof NoInputSearchFragment, 5000));
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "The Quiet Coast", "The Last Lighthouse"));
		// Exactly two titles: the wait above only checks that both are present, and this rules out
		// extras.
		assertEquals(2, Rows.titles(activity).size());
		assertFalse(activity.findViewById(R.id.searchInputEditText).isShown());
		assertFalse(activity.findViewById(R.id.searchSuggestionGrid).isShown());
		assertNull("no help to type", Screen.find(activity.findViewById(R.id.navFragment), activity.getString(R.string.search_help)));
		// The fragment's query is the person's name exactly as the cast entry shows it.
		assertEquals("Jonas Vale", ((NoInputSearchFragment) Screen.fragment(activity)).searchQuery);
	}

	/**
	 * Only the list's attached children are scanned, so a person scrolled out of view is not
	 * found.
	 */
	private static View person(RecyclerView cast, String name) {
		for (int i = 0; i < cast.getChildCount(); i++)
			if (name.contentEquals(((TextView) cast.getChildAt(i).findViewById(R.id.personFullName)).getText()))
				return cast.getChildAt(i);
		// The result is null when no attached child shows that name.
		return null;
	}
}
