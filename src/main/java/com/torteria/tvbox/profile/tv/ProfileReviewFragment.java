/*
 * Shows a read-only summary of the profile being edited (name, age group, masked PIN, purchase
 * flag and PIN-prompt flag) and saves it on confirm. Views are bound in onCreateView, filled and
 * given their click listeners in onResume, and the listeners are removed in onPause, so clicks are
 * handled only while the screen is resumed. Confirm checks the name and PIN length again and sends
 * the profile to the middleware. It then leaves through the activity's main navigation controller,
 * going back to settings or one step back depending on whether the current profile is master.
 */
package com.torteria.tvbox.profile.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.NameCanNotBeEmpty;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinLength;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.tv.BaseProfileFragment;

import mv.medianet.app.androidtv.R;

public class ProfileReviewFragment extends BaseProfileFragment
		implements View.OnClickListener {
	public TextView nameView = null;
	public TextView ageView = null;
	public TextView pinView = null;
	public TextView canBuyView = null;
	public TextView askPinView = null;
	public Button backButton = null;
	public Button confirmButton = null;

	/**
	 * Holds the last validation dialog shown so the next one can dismiss it first.
	 */
	public NotificationDialog notificationDialog = null;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_review, container, false);
		nameView = rootView.findViewById(R.id.profileReviewName);
		ageView = rootView.findViewById(R.id.profileReviewAge);
		pinView = rootView.findViewById(R.id.profileReviewPin);
		canBuyView = rootView.findViewById(R.id.profileReviewCanBuy);
		askPinView = rootView.findViewById(R.id.profileReviewAskPin);
		backButton = rootView.findViewById(R.id.profileReviewBack);
		confirmButton = rootView.findViewById(R.id.profileReviewConfirm);
		return rootView;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Pairs with the setOnClickListener calls in onResume.
		if (backButton != null) { backButton.setOnClickListener(null); }
		if (confirmButton != null) { confirmButton.setOnClickListener(null); }
	}

	@Override
	public final void onClick(View view) {
		if (view == backButton) {
			// Mirrors the administration screen's back logic: the pop-to action for a new profile,
			// the plain action otherwise.
			if (isNewProfile) { navigate(new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_administration_fragment)); }
			else { navigate(new ActionOnlyNavDirections(R.id.action_to_tv_profile_administration_fragment)); }
		}
		else if (view == confirmButton) {
			// Same checks as the earlier screens, applied to profileData: an empty name first,
			// then a PIN shorter than four characters; each shows its dialog, replacing any
			// earlier one, and stops the save.
			if (TextUtils.isEmpty(profileData.profileName)) {
				NotificationDialog dialog = new NameCanNotBeEmpty();
				if (notificationDialog != null) { notificationDialog.dismiss(); }
				notificationDialog = dialog;
				dialog.showDialog(getParentFragmentManager());
				return;
			}

			if (profileData.pin.length() < 4) {
				NotificationDialog dialog = new PinLength();
				if (notificationDialog != null) { notificationDialog.dismiss(); }
				notificationDialog = dialog;
				dialog.showDialog(getParentFragmentManager());
				return;
			}

			// Passes false as the second argument, where the delete screen passes true.
			CoreApplication.instance.mwClient.setCustomerProfile(new RemoteAPI.PuzzlewareCustomerProfileData(profileData), false);

			NavController nav_controller = Navigation.findNavController(requireActivity(), R.id.navFragment);
			// If the current profile is not the master, the user is sent back to settings; otherwise
			// one step is popped.
			if (!CoreApplication.instance.profileManager.getCurrentProfile().master) {
				// With inclusive false, settingsFragment stays on the stack and becomes the
				// visible screen.
				nav_controller.popBackStack(R.id.settingsFragment, false);
			}
			else {
				nav_controller.popBackStack();
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (nameView != null) { nameView.setText(profileData.profileName); }
		if (ageView != null) {
			int age = profileData.age;
			// age is reused to hold a string resource id. -1, 0 and 18 or more map to allow-all;
			// otherwise under 7 is infants, 7 to 13 children and 14 to 17 teenagers, so 5 shows
			// infants, 10 children and 15 teenagers.
			if ((age == -1) || (age == 0) || (age >= 18)) { age = R.string.age_choice_allow_all; }
			else { age = (age < 7 ? R.string.age_choice_infants : (age < 14 ? R.string.age_choice_children : R.string.age_choice_teenagers)); }
			ageView.setText(age);
		}
		if (pinView != null) {
			// The PIN is displayed masked rather than as plain digits.
			pinView.setTransformationMethod(new PasswordTransformationMethod());
			pinView.setText(profileData.pin);
		}
		if (canBuyView != null) { canBuyView.setText(profileData.canBuy ? R.string.tv_profile_review_yes : R.string.tv_profile_review_no); }
		if (askPinView != null) { askPinView.setText(profileData.pinRequired ? R.string.tv_profile_review_yes : R.string.tv_profile_review_no); }

		if (backButton != null) {
			// Back is hidden while a new profile is being created and shown when an existing one
			// is edited.
			backButton.setVisibility(isNewProfile ? View.GONE : View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		if (confirmButton != null) {
			confirmButton.setOnClickListener(this);
			// Focus starts on confirm, so the remote's select button saves directly.
			confirmButton.requestFocus();
		}
	}
}
