/*
 * Validates the two PIN fields of the last profile step and, when they pass, sends the profile
 * with its PIN to the server and leaves the flow. The checks run in a fixed order and stop at the
 * first failure, so one tap shows one error, except a mismatch, which marks both fields.
 * nextButton, the PIN inputs and profile are inherited fields.
 */
package com.torteria.tvbox.profile.mobile;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.profiles.mobile.CoreProfileAdministrationFragment;

import mv.medianet.app.androidtv.R;

public class ProfileAdministrationFragment extends CoreProfileAdministrationFragment {

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // A missing EditText yields a null PIN, which TextUtils.isEmpty treats as empty, so
            // the required error is shown.
            final String pin, pinRepeat;
            if (pinEditText != null) {
                pin = pinEditText.getText().toString();
            } else pin = null;
            if (pinAgainEditText != null) {
                pinRepeat = pinAgainEditText.getText().toString();
            } else pinRepeat = null;
            if (TextUtils.isEmpty(pin)) {
                pinInput.setError(getContext().getString(R.string.profile_pin_is_required));
                return;
            }
            if (TextUtils.isEmpty(pinRepeat)) {
                pinAgainInput.setError(getContext().getString(R.string.profile_pin_is_required));
                return;
            }
            // The minimum length is 4: for example "123" fails here while "1234" passes. The same
            // 4 serves as both the plural quantity and the format argument.
            if (pin.length() < 4) {
                String pinLengthError = getResources().getQuantityString(R.plurals.profile_pin_length, 4, 4);
                pinInput.setError(pinLengthError);
                return;
            }
            if (pinRepeat.length() < 4) {
                String pinLengthError = getResources().getQuantityString(R.plurals.profile_pin_length, 4, 4);
                pinAgainInput.setError(pinLengthError);
                return;
            }
            // Reached only when both entries have at least 4 characters; for example "1234"
            // against "1235" puts the mismatch error on both fields.
            if (!TextUtils.equals(pin, pinRepeat)) {
                pinInput.setError(getContext().getString(R.string.profile_pin_not_match));
                pinAgainInput.setError(getContext().getString(R.string.profile_pin_not_match));
                return;
            }
            profile.pin = pinEditText.getText().toString();
            // The last step of creating and of editing: the profile is sent to the server (a new
            // one is created), then the shared editing state is cleared.
            {
                // The false flag is the one ProfileDeleteFragment passes as true when it deletes a
                // profile.
                CoreApplication.instance.mwClient.setCustomerProfile(new RemoteAPI.PuzzlewareCustomerProfileData(profile), false);
                ProfileManager profileManager = CoreApplication.instance.profileManager;
                profileManager.editing = false;
                // currentProfile and editing are cleared before leaving, so the next profile flow
                // does not pick up this profile.
                profileManager.currentProfile = null;
                Navigation.findNavController(getView()).navigate(R.id.action_popOut, null, null);
            }
        }
    }

}
