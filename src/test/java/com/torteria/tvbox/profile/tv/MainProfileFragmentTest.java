/*
 * Runs on the TV layout, where the header's settings item opens a separate settings activity. It
 * checks that the master profile can create Eve through the details, PIN and review steps, rename
 * Tom with a new PIN, and delete him with that PIN. Each helper waits before it acts: type until
 * its field is shown, save until the review button exists, choose until the grid lists every
 * profile. Results are read from the profile manager's live list.
 */
package com.torteria.tvbox.profile.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinDoNotMatch;
import com.torteria.tvbox.models.ProfileDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/** On the TV the master profile creates a profile step by step, edits another and deletes it with its PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainProfileFragmentTest {
	@Test
	public void createEditAndDeleteProfiles() {
		Activity tv = Session.homeAs("Anna");
		tv.findViewById(R.id.headerSettings).performClick();
		// The header click only asks the system to start the settings activity; Launcher.next
		// builds and resumes it from that intent, and every later step uses settings, not tv.
		Activity settings = Launcher.next();
		Launcher.waitFor(() -> false, 300);
		Screen.click(settings, settings.getString(R.string.settings_action_profile));
		assertTrue(Screen.reach(settings, R.id.profilesFragment));

		// New: details, PIN (a wrong repeat first), review, save
		settings.findViewById(R.id.profileAddContainer).performClick();
		type(settings, R.id.profileDetailsNameInput, "Eve");
		settings.findViewById(R.id.profileDetailsConfirm).performClick();
		type(settings, R.id.profileAdministrationPinInput, "4321");
		type(settings, R.id.profileAdministrationPinRepeatInput, "4320");
		settings.findViewById(R.id.profileAdministrationConfirm).performClick();
		// The mismatched repeat must bring up PinDoNotMatch, which is closed with its confirm
		// button before the repeat is typed again.
		assertTrue(Launcher.waitFor(() -> Screen.dialog(settings, PinDoNotMatch.class) != null, 3000));
		Screen.dialog(settings, PinDoNotMatch.class).confirmButton.performClick();
		type(settings, R.id.profileAdministrationPinRepeatInput, "4321");
		settings.findViewById(R.id.profileAdministrationConfirm).performClick();
		save(settings);
		assertTrue(Launcher.waitFor(() -> names().contains("Eve"), 5000));

		// Edit Tom: new name and PIN through the step menu
		choose(settings, "Tom");
		type(settings, R.id.profileDetailsNameInput, "Thomas");
		settings.findViewById(R.id.profileDetailsConfirm).performClick();
		type(settings, R.id.profileAdministrationPinInput, "5555");
		type(settings, R.id.profileAdministrationPinRepeatInput, "5555");
		settings.findViewById(R.id.profileAdministrationConfirm).performClick();
		save(settings);
		assertTrue(Launcher.waitFor(() -> names().contains("Thomas"), 5000));
		// The new PIN is checked on the stored profile itself, found by its new name.
		assertEquals("5555", profile("Thomas").pin);

		// Delete Thomas from its step menu, with its PIN
		choose(settings, "Thomas");
		Screen.click(settings, settings.getString(R.string.tv_profile_menu_delete));
		type(settings, R.id.profileDeletePinInput, "5555");
		settings.findViewById(R.id.profileDeleteConfirm).performClick();
		assertTrue(Screen.reach(settings, R.id.profilesFragment));
		// Order matters: Thomas is gone, and Eve, added earlier, follows Anna and Kids.
		assertTrue(Launcher.waitFor(() -> names().equals(List.of("Anna", "Kids", "Eve")), 5000));
	}

	private static void type(Activity activity, int field, String text) {
		// A step's fields may not be laid out yet right after a confirm click, so this waits up to
		// 3 s for the field to exist and be shown; if it still isn't, the assert fails.
		assertTrue(Launcher.waitFor(() -> activity.findViewById(field) != null && activity.findViewById(field).isShown(), 3000));
		((TextView) activity.findViewById(field)).setText(text);
	}

	/** On the review step: save, back on the profile list. */
	private static void save(Activity activity) {
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.profileReviewConfirm) != null, 3000));
		activity.findViewById(R.id.profileReviewConfirm).performClick();
		assertTrue(Screen.reach(activity, R.id.profilesFragment));
	}

	/** On the profile list: opens the profile of that name. */
	private static void choose(Activity activity, String name) {
		// The result is ignored: the wait gives the grid up to 5 s until its child count equals
		// the number of stored profiles and name is among its texts. chooseProfile runs either
		// way, and the reach check catches a miss.
		Launcher.waitFor(() -> {
			RecyclerView grid = activity.findViewById(R.id.profileGridView);
			return grid != null && grid.getChildCount() == names().size() && Session.texts(grid).contains(name);
		}, 5000);
		Session.chooseProfile(activity, name);
		assertTrue(Screen.reach(activity, R.id.tvProfileMainFragment));
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (ProfileDataModel p : CoreApplication.instance.profileManager.profiles.getValue())
			names.add(p.profileName);
		return names;
	}

	private static ProfileDataModel profile(String name) {
		for (ProfileDataModel p : CoreApplication.instance.profileManager.profiles.getValue())
			if (name.equals(p.profileName))
				return p;
		return null;
	}
}
