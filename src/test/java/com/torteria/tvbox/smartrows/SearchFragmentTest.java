/*
 * Exercises the search screen in two layouts. On a TV screen it types a prefix and checks the
 * result rows and the three suggestions in order. It then picks a suggestion, which replaces the
 * input and narrows the results, types text with no matches and checks the no-results texts, and
 * finally clears the input to bring back the help text and empty suggestions. On a phone layout it
 * opens search from the top bar and opens a result's details.
 */
package com.torteria.tvbox.smartrows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SearchFragmentTest {
	@Test
	public void typingShowsResultsAndThreeSuggestionsAndASuggestionSearchesForItselfAndNonsenseShowsNoResults() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		assertTrue(Session.click(activity.findViewById(R.id.headerItemGrid), activity.getString(R.string.main_menu_search)));
		// The wait also covers the input, because the views below are looked up once and kept for
		// the rest of the test.
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof SearchFragment && activity.findViewById(R.id.searchInputEditText) != null, 5000));
		EditText input = activity.findViewById(R.id.searchInputEditText);
		RecyclerView suggestions = activity.findViewById(R.id.searchSuggestionGrid);
		View screen = activity.findViewById(R.id.navFragment);
		assertNotNull("the help text on first open", Screen.find(screen, activity.getString(R.string.search_help)));

		input.setText("harb");
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "Harbour Lights: Arrival", "Harbour Lights: The Storm"));
		// Suggestions get their own wait, separate from the result rows.
		assertTrue(Launcher.waitFor(() -> suggestions.getChildCount() == 3, 5000));
		// Order matters here, because the helper reads attached children from first to last.
		assertEquals(Arrays.asList("Harbour News", "Harbour Lights", "Harbour Lights: Arrival"), suggestions(suggestions));

		// Index 2 is the third suggestion; clicking it copies its text into the input and searches
		// for it.
		suggestions.getChildAt(2).performClick();
		assertEquals("Harbour Lights: Arrival", input.getText().toString());
		// The other episode dropping out shows that the search now uses the whole suggestion, not
		// the prefix.
		assertTrue(Launcher.waitFor(() -> !Rows.titles(activity).contains("Harbour Lights: The Storm"), 5000));
		assertTrue(Rows.titles(activity).toString(), Rows.titles(activity).contains("Harbour Lights: Arrival"));

		input.setText("zzzz");
		assertTrue(Launcher.waitFor(() -> Screen.find(screen, activity.getString(R.string.search_no_results)) != null, 5000));
		assertNotNull(Screen.find(screen, activity.getString(R.string.search_no_results_try_again)));
		// No rows from the previous search remain on screen.
		assertTrue(Rows.titles(activity).isEmpty());

		// Clearing the input returns to the first-open state, and the checks below run without any
		// wait.
		input.setText("");
		TextView help = activity.findViewById(R.id.searchResultProgressText);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(activity.getString(R.string.search_help), help.getText().toString());
		assertFalse(activity.findViewById(R.id.searchNoResultsText).getVisibility() == View.VISIBLE);
		// The suggestion list is emptied along with the results.
		assertEquals(0, suggestions.getChildCount());
	}

	/**
	 * Overrides the class's TV qualifiers with a phone portrait screen, where search opens from
	 * the top bar instead of the header grid.
	 */
	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void onAPhoneTheTopBarsSearchFindsATitleThatOpens() {
		Activity activity = Session.homeAs("Anna");
		activity.findViewById(R.id.searchFragment).performClick();
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof SearchFragment && activity.findViewById(R.id.searchInputEditText) != null, 5000));
		RecyclerView suggestions = activity.findViewById(R.id.searchSuggestionGrid);
		((EditText) activity.findViewById(R.id.searchInputEditText)).setText("harb");
		assertTrue(Rows.titles(activity).toString(), Rows.waitFor(activity, "Harbour Lights: Arrival", "Harbour Lights: The Storm"));
		assertTrue(Launcher.waitFor(() -> suggestions.getChildCount() == 3, 5000));
		// Clicking a result tile on the phone layout opens that video's details.
		assertTrue(Rows.clickTile(activity, "Harbour Lights: Arrival"));
		assertTrue(Screen.waitAt(activity, "vodItemDetails"));
	}

	private static List<String> suggestions(RecyclerView list) {
		// One text per attached child, in display order; each child must contain the suggestion
		// text view or the cast fails.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.adapterItemSearchSuggestion)).getText().toString());
		return texts;
	}
}
