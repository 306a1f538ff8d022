/*
 * Goes through Settings, Languages, and picks a primary audio language, a secondary audio language
 * and an app language. For each choice it checks where it lands: the stored defaults, the
 * middleware client's audioLanguage and subtitleLanguage, a reload of the bookmarks, and
 * AppCompat's application locales. choose waits for the named list, opens it, checks its entries,
 * picks one, and goes back to the language menu. App language is the exception: its list stays
 * open, so the test can then pick System language in it.
 */
package com.torteria.tvbox.core.settings.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.models.BookmarkDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LanguageAdapterTest {
	@Test
	public void chosenLanguagesAreKeptAndSentToTheMiddleware() {
		Activity settings = Session.openSettings(Session.login("anna", "anna-pass", "Anna"));
		Supplier<RecyclerView> menu = () -> settings.findViewById(R.id.settingsGrid);
		PuzzlewareMW mw = CoreApplication.instance.mwClient;
		assertTrue(Session.click(menu.get(), "Languages"));
		// Kept to compare by reference later, since a reload publishes a new list object.
		List<BookmarkDataModel> bookmarks = CoreApplication.instance.bookmarks.getValue();

		choose(settings, "Primary audio language", List.of("Menu language", "English", "Divehi"), "English");
		// getDefaultLanguage(true) reads the primary choice and false the secondary. English is
		// stored and sent as eng, Divehi as div.
		assertEquals("eng", CoreApplication.instance.settings.getDefaultLanguage(true));
		assertEquals("eng", mw.audioLanguage);
		// Changing the primary audio language must also load the bookmarks again within 5 s.
		assertTrue("the bookmarks are loaded again", Launcher.waitFor(() -> CoreApplication.instance.bookmarks.getValue() != bookmarks, 5000));

		choose(settings, "Secondary audio language", List.of("Menu language", "English", "Divehi"), "Divehi");
		assertEquals("div", CoreApplication.instance.settings.getDefaultLanguage(false));
		assertEquals("div", mw.subtitleLanguage);

		choose(settings, "App language", List.of("System language", "English"), "English");
		// The app language is set through AppCompat's locales as en.
		assertEquals("en", AppCompatDelegate.getApplicationLocales().get(0).getLanguage());
		// The App language list is still open, so System language is clicked in it directly. That
		// empties the application locales, which makes the app follow the system.
		assertTrue(Session.click(menu.get(), "System language"));
		assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
	}

	/** Opens the list from the language menu, picks the language, and goes back to the menu (App language stays open). */
	private static void choose(Activity settings, String list, List<String> languages, String language) {
		Supplier<RecyclerView> menu = () -> settings.findViewById(R.id.settingsGrid);
		// Uses contains rather than equals, so it only waits for the language menu to be back with
		// this entry.
		assertTrue(Launcher.waitFor(() -> Session.texts(menu.get()).contains(list), 5000));
		assertTrue(Session.click(menu.get(), list));
		assertTrue(Launcher.waitFor(() -> Session.texts(menu.get()).equals(languages), 5000));
		assertTrue(Session.click(menu.get(), language));
		Launcher.waitFor(() -> false, 200);
		// Only App language keeps its list open, so every other list is left with back.
		if (!list.equals("App language"))
			settings.onBackPressed();
	}
}
