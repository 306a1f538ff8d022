/*
 * Hands each profile screen the profile being built or edited: onCreate takes the profile
 * manager's current profile as profileData, creating and registering an empty one when none is
 * set, and copies the manager's editing flag into isNewProfile. onResume looks up the navigation
 * controller only in TV mode, and navigate does nothing until that lookup has run.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.androidtv.R;

public abstract class BaseProfileFragment extends Fragment {

	public ProfileDataModel profileData = null;
	public boolean isNewProfile = false;
	public NavController navController = null;

	/*
		Fragment
	*/

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProfileManager profileManager = CoreApplication.instance.profileManager;
		profileData = profileManager.currentProfile;
		// Set while an existing profile is edited: its steps then work as a menu, with a delete step
		isNewProfile =  profileManager.editing;

		if (profileData == null) {
			profileData = new ProfileDataModel();
			// Stored back on the manager so screens created afterwards read and fill this same
			// instance.
			profileManager.currentProfile = profileData;

			Log.w("TVBoxCoreBaseProfileFragment", "onCreate: Was this NULL intended?");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (CoreUtils.isTvMode())
			navController = Navigation.findNavController(getActivity(), R.id.profileMainNavigationContainer);
	}

	public final void navigate(NavDirections directions) {
		// Outside TV mode navController stays null, so the request is dropped.
		if (navController != null)
			navController.navigate(directions);
	}
}
