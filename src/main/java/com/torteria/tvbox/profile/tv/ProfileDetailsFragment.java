/*
 * Handles the TV profile-details buttons: confirm requires a non-empty profile name before moving
 * on to the administration screen, and the avatar button opens the avatar picker.
 */
package com.torteria.tvbox.profile.tv;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.NameCanNotBeEmpty;
import com.torteria.tvbox.core.profiles.tv.CoreProfileDetailsFragment;

import mv.medianet.app.androidtv.R;

public class ProfileDetailsFragment extends CoreProfileDetailsFragment {
	@Override
	public final void onClick(View view) {
		super.onClick(view);

		if (view == confirmButton) {
			// Checks the name already held in profileData, not a text field; an empty or null name
			// shows the dialog, replacing any earlier one, and stops.
			if (TextUtils.isEmpty(profileData.profileName)) {
				NameCanNotBeEmpty empty = new NameCanNotBeEmpty();
				NotificationDialog dialog = nameCannotBeEmptyDialog;
				if (dialog != null) { dialog.dismiss(); }
				nameCannotBeEmptyDialog = empty;
				empty.showDialog(getParentFragmentManager());
				return;
			}

			if (isNewProfile) { navigate(new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_administration_fragment)); }
			else { navigate(new ActionOnlyNavDirections(R.id.action_to_tv_profile_administration_fragment)); }
		}
		else if (view == changeAvatarButton) {
			// Uses the controller found from this fragment's own view rather than the inherited
			// navigate() helper.
			Navigation.findNavController(requireView()).navigate(new ActionOnlyNavDirections(R.id.action_to_tv_profile_avatar_fragment));
		}
	}
}
