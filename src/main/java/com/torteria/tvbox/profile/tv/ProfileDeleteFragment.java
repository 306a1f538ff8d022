/*
 * Confirms profile deletion on TV by checking the typed PIN against the profile's stored PIN
 * before calling the middleware and leaving the screen.
 */
package com.torteria.tvbox.profile.tv;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinInvalid;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.tv.CoreProfileDeleteFragment;

import mv.medianet.app.androidtv.R;

public class ProfileDeleteFragment extends CoreProfileDeleteFragment {
	@Override
	public final void onClick(View view) {
		if (view == confirmButton) {
			if (pinInput != null) {
				// Exact string match; on a mismatch the PIN-invalid dialog replaces any earlier
				// one and nothing is sent.
				if (!TextUtils.equals(pinInput.getText().toString(), profileData.pin)) {
					PinInvalid invalid = new PinInvalid();
					if (pinInvalidDialog != null) { pinInvalidDialog.dismiss(); }
					pinInvalidDialog = invalid;
					invalid.showDialog(getParentFragmentManager());
					return;
				}

				// Same middleware call as the review screen uses, but with true as the second
				// argument; afterwards one entry is popped from the activity's main navigation
				// stack.
				CoreApplication.instance.mwClient.setCustomerProfile(new RemoteAPI.PuzzlewareCustomerProfileData(profileData), true);

				Navigation.findNavController(requireActivity(), R.id.navFragment).popBackStack();
			}
		}
	}
}
