/*
 * Handles taps in the profile picker used for modifying profiles: a tap either starts a new
 * profile or opens an existing one for editing. Both paths write a ProfileDataModel into the
 * shared ProfileManager and set its editing flag before navigating, so the destination screens
 * read currentProfile and editing from the manager. The destination depends on
 * CoreUtils.isTvMode(): TV mode uses one combined profile screen for both cases, while mobile mode
 * uses separate edit and creation-start screens.
 */
package com.torteria.tvbox.profile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.profiles.modification.CoreProfileModificationSelectionFragment;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.androidtv.R;

public class ProfileModificationSelectionFragment extends CoreProfileModificationSelectionFragment {

    /**
     * Does nothing; in this class all navigation after a tap happens inside onProfileClicked and
     * openNewProfile.
     */
    @Override
    public void navigateAfterSelection() {
    }

    @Override
    public void onProfileClicked(ProfileDataModel item) {
        //Entry with this id stands for creating a new profile
        if (item.id == 1047261) {
            openNewProfile();
        } else {
            ProfileManager profileManager = CoreApplication.instance.profileManager;
            profileManager.currentProfile = item;
            // editing true marks the chosen profile as one to update, unlike openNewProfile, which
            // sets it false.
            profileManager.editing = true;

            ActionOnlyNavDirections directions = CoreUtils.isTvMode() ?
                    new ActionOnlyNavDirections(R.id.action_to_tvProfileMainFragment) : new ActionOnlyNavDirections(R.id.action_toMobileProfileEdit);
            Navigation.findNavController(getView()).navigate(directions);
        }
    }

    @Override
    public void openNewProfile() {
        int defaultState = TVBoxApplication.DEFAULT_STATE;
        ProfileDataModel active = CoreApplication.instance.profileManager.getActiveProfile();
        // The new profile copies age and canBuy from the active profile, so it starts with the
        // same values as the profile in use.
        ProfileDataModel dataModel = new ProfileDataModel();
        dataModel.setAge(active.age);
        dataModel.canBuy = active.canBuy;
        ActionOnlyNavDirections directions = CoreUtils.isTvMode() ?
                new ActionOnlyNavDirections(R.id.action_to_tvProfileMainFragment) : new ActionOnlyNavDirections(R.id.action_toMobileProfileCreationStart);
        ProfileManager profileManager = CoreApplication.instance.profileManager;
        profileManager.currentProfile = dataModel;
        // The manager fields are set before navigate so the destination screen finds this profile
        // already in place.
        profileManager.editing = false;

        Navigation.findNavController(getView())
                .navigate(directions);
    }

}
