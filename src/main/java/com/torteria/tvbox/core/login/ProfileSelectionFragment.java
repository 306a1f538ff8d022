/*
 * Makes the selected profile active first and only then navigates to the main screen. A navigation
 * failure therefore does not undo the selection.
 */
package com.torteria.tvbox.core.login;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.profiles.BaseProfileSelectionFragment;

import mv.medianet.app.androidtv.R;

public class ProfileSelectionFragment extends BaseProfileSelectionFragment {

    @Override
    public final void navigateAfterSelection() {
        CoreApplication.instance.profileManager.setActiveProfile(selectedProfile);

        Navigation.findNavController(getView()).navigate(R.id.action_top_to_main, null, null);
    }

}
