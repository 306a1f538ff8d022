/*
 * Walks the phone settings as the Anna profile through creating, renaming and deleting a profile,
 * checking the form errors on the way. Each result is read from the profile manager's live list
 * rather than the screen. openProfiles brings the settings back to the Profiles list before each
 * part. type sets a field's text directly, and error reads a TextInputLayout's error as a String.
 */
package com.torteria.tvbox.profile.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.ProfileDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

/** On a phone the master profile creates a profile (name, then PIN), renames another and deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ProfileEditFragmentTest {
	@Test
	public void createEditAndDeleteProfiles() {
		Activity phone = Session.homeAs("Anna");
		phone.findViewById(R.id.settings_nav_graph).performClick();
		assertTrue(Screen.reach(phone, R.id.settingsFragment));

		// New: a name is needed, then a PIN typed twice alike
		openProfiles(phone);
		Screen.click(phone, phone.getString(R.string.profile_create_new));
		assertTrue(Screen.reach(phone, R.id.profileCreationStartFragment));
		phone.findViewById(R.id.profileNext).performClick();
		// Next with an empty name must stay and put the name error on the layout, not on its edit
		// text.
		assertEquals(phone.getString(R.string.profile_name_input_error), error(phone, R.id.profileNameInput));
		type(phone, R.id.profileNameInputEditText, "Eve");
		phone.findViewById(R.id.profileNext).performClick();
		assertTrue(Screen.reach(phone, R.id.profileAdministrationFragment));
		type(phone, R.id.profilePinInputEditText, "4321");
		type(phone, R.id.profilePinAgainInputEditText, "4320");
		// What was typed stays when the user leaves the app for a moment
		Launcher.leaveAndReturn(phone);
		phone.findViewById(R.id.profileNext).performClick();
		// This error shows that 4320 was still in the repeat field after leaveAndReturn's pause,
		// stop, restart and resume.
		assertEquals(phone.getString(R.string.profile_pin_not_match), error(phone, R.id.profilePinAgainInput));
		type(phone, R.id.profilePinAgainInputEditText, "4321");
		phone.findViewById(R.id.profileNext).performClick();
		assertTrue(Screen.reach(phone, R.id.settingsFragment));
		assertTrue(Launcher.waitFor(() -> names().contains("Eve"), 5000));

		// Edit Tom's name
		openProfiles(phone);
		Screen.click(phone, "Tom");
		assertTrue(Screen.reach(phone, R.id.profileEditFragment));
		type(phone, R.id.profileNameInputEditText, "Thomas");
		phone.findViewById(R.id.profileNext).performClick();
		assertTrue(Launcher.waitFor(() -> names().contains("Thomas"), 5000));

		// Delete Thomas
		openProfiles(phone);
		Screen.click(phone, "Thomas");
		assertTrue(Screen.reach(phone, R.id.profileEditFragment));
		phone.findViewById(R.id.profileDelete).performClick();
		assertTrue(Screen.reach(phone, R.id.profileDeleteFragment));
		phone.findViewById(R.id.profileDelete).performClick();
		// Compared in order: Thomas is gone, and Eve, created in this test, follows Anna and Kids.
		assertTrue(Launcher.waitFor(() -> names().equals(List.of("Anna", "Kids", "Eve")), 5000));
	}

	/** From the settings, or from wherever the last step left: the Profiles item of the settings menu. */
	private static void openProfiles(Activity phone) {
		// Goes back once only when the last step left some other screen on top of the settings.
		if (Screen.destination(phone) != R.id.settingsFragment) {
			phone.onBackPressed();
			assertTrue(Screen.reach(phone, R.id.settingsFragment));
		}
		// The result is ignored: with a condition that never holds, waitFor just runs the main
		// looper and its clock for about 300 ms of real time before the click.
		Launcher.waitFor(() -> false, 300);
		Screen.click(phone, phone.getString(R.string.settings_action_profile));
		assertTrue(Screen.reach(phone, R.id.profilesFragment));
		Launcher.waitFor(() -> false, 300);
	}

	private static void type(Activity activity, int field, String text) {
		((TextView) activity.findViewById(field)).setText(text);
	}

	private static String error(Activity activity, int layout) {
		CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
		// A layout without an error gives null, which assertEquals then compares with the expected
		// message.
		return error == null ? null : error.toString();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (ProfileDataModel p : CoreApplication.instance.profileManager.profiles.getValue())
			names.add(p.profileName);
		return names;
	}
}
