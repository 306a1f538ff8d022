/*
 * Handles the buttons of the TV screen where a profile PIN is entered twice, moving back to
 * details or forward to review. The confirm button checks the PIN in a fixed order and stops at
 * the first failure, showing one notification dialog at a time.
 */
package com.torteria.tvbox.profile.tv;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinCannotBeEmpty;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinDoNotMatch;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinLength;
import com.torteria.tvbox.core.profiles.tv.CoreProfileAdministrationFragment;

import mv.medianet.app.androidtv.R;

public class ProfileAdministrationFragment extends CoreProfileAdministrationFragment {
	@Override
	public final void onClick(View view) {
		super.onClick(view);

		if (view == backButton) {
			// New profiles use the pop-to actions and existing ones the plain actions; the forward
			// step below makes the same split.
			if (isNewProfile) { navigate(new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_details_fragment)); }
			else { navigate(new ActionOnlyNavDirections(R.id.action_to_tv_profile_details_fragment)); }
		}
		else if (view == confirmButton) {
			if ((pinInput != null) && (pinRepeatInput != null)) {
				String pin = pinInput.getText().toString();
				String pin_repeated = pinRepeatInput.getText().toString();

				// Order matters for the message: an empty PIN would also fail the length check,
				// but it gets its own dialog first. For example, "12" shows PinLength, and "1234"
				// against "1243" shows PinDoNotMatch.
				if (TextUtils.isEmpty(pin)) {
					NotificationDialog dialog = new PinCannotBeEmpty();
					// Any dialog still shown from an earlier attempt is dismissed, so only the
					// newest one stays on screen and in notificationDialog.
					if (notificationDialog != null) { notificationDialog.dismiss(); }
					notificationDialog = dialog;
					dialog.showDialog(getParentFragmentManager());
					return;
				}

				if (pin.length() < 4) {
					NotificationDialog dialog = new PinLength();
					if (notificationDialog != null) { notificationDialog.dismiss(); }
					notificationDialog = dialog;
					dialog.showDialog(getParentFragmentManager());
					return;
				}

				if (!TextUtils.equals(pin, pin_repeated)) {
					NotificationDialog dialog = new PinDoNotMatch();
					if (notificationDialog != null) { notificationDialog.dismiss(); }
					notificationDialog = dialog;
					dialog.showDialog(getParentFragmentManager());
					return;
				}

				if (isNewProfile) { navigate(new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_review_fragment)); }
				else { navigate(new ActionOnlyNavDirections(R.id.action_to_tv_profile_review_fragment)); }
			}
		}
	}
}
