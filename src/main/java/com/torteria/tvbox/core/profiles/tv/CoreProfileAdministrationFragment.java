/*
 * Edits the PIN and the can-buy and ask-for-PIN flags of the shared profileData. onCreateView
 * binds the views and pairs each PIN field with its show-PIN view; onResume copies profileData
 * into the views and attaches listeners, and onPause detaches them, so edits only reach the model
 * while the screen is resumed. Checkbox clicks flip a model flag and swap its icon, and typed PIN
 * text goes straight into profileData.pin.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.widgets.PasswordEditTextController;

import mv.medianet.app.androidtv.R;

public class CoreProfileAdministrationFragment extends BaseProfileFragment implements View.OnClickListener {

	public EditText pinInput = null;
	public EditText pinRepeatInput = null;
	public ImageView canBuyCheckbox = null;
	public ImageView askPinCheckbox = null;
	public Button backButton = null;
	public Button confirmButton = null;
	public Group canBuyGroup = null;

	public NotificationDialog notificationDialog = null;

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_administration, container, false);

		pinInput = rootView.findViewById(R.id.profileAdministrationPinInput);
		pinRepeatInput = rootView.findViewById(R.id.profileAdministrationPinRepeatInput);

		canBuyCheckbox = rootView.findViewById(R.id.profileAdministrationCanBuyCheckbox);
		askPinCheckbox = rootView.findViewById(R.id.profileAdministrationAskPinCheckbox);

		backButton = rootView.findViewById(R.id.profileAdministrationBack);
		confirmButton = rootView.findViewById(R.id.profileAdministrationConfirm);

		canBuyGroup = rootView.findViewById(R.id.profileAdministrationCanBuyViewGroup);

		// Each controller gets the lifecycle, the root view, the id of a PIN field and the id of
		// its show-PIN view.
		new PasswordEditTextController(getLifecycle(), rootView, R.id.profileAdministrationPinInput, R.id.profileAdministrationShowPinInput);
		new PasswordEditTextController(getLifecycle(), rootView, R.id.profileAdministrationPinRepeatInput, R.id.profileAdministrationShowPinRepeat);

		return rootView;
	}

	/**
	 * Listeners are attached here and detached in onPause, so they are only active while the screen is
	 * resumed.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		if (pinInput != null) {
			// The text is set before the watcher is attached, so filling the field does not write
			// back into the model; the watcher is removed in onPause, so repeated resumes never
			// stack it.
			pinInput.setText(profileData.pin);
			pinInput.addTextChangedListener(pinTextWatcher);
			pinInput.requestFocus();
		}
		if (pinRepeatInput != null)
			pinRepeatInput.setText(profileData.pin);

		if (canBuyCheckbox != null) {
			// Only the checked icon is set here; when the flag is false the image is left as it
			// is.
			if (profileData.canBuy)
				canBuyCheckbox.setImageResource(R.drawable.ic_checkbox_checked);
			canBuyCheckbox.setOnClickListener(this);
		}
		if (askPinCheckbox != null) {
			if (profileData.pinRequired)
				askPinCheckbox.setImageResource(R.drawable.ic_checkbox_checked);
			askPinCheckbox.setOnClickListener(this);
		}

		if (backButton != null) {
			// Hidden while isNewProfile is set, visible otherwise.
			backButton.setVisibility(isNewProfile ? View.GONE : View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		if (confirmButton != null)
			confirmButton.setOnClickListener(this);

		// Any dialog still held from before the pause is dismissed and dropped on each resume.
		if (notificationDialog != null) {
			notificationDialog.dismiss();
			notificationDialog = null;
		}

		// Only evaluated when isNewProfile is set: a master active profile editing a non-master
		// profile shows the group, while a master editing a master profile, or any non-master
		// active profile, hides it.
		if (isNewProfile && canBuyGroup != null)
			canBuyGroup.setVisibility(CoreApplication.instance.profileManager.getActiveProfile().master && !profileData.master ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (pinInput != null)
			pinInput.removeTextChangedListener(pinTextWatcher);

		if (canBuyCheckbox != null)
			canBuyCheckbox.setOnClickListener(null);
		if (askPinCheckbox != null)
			askPinCheckbox.setOnClickListener(null);

		if (backButton != null)
			backButton.setOnClickListener(null);
		if (confirmButton != null)
			confirmButton.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v == canBuyCheckbox) {
			// The toggle reads the model, not the icon, so icon and flag stay in step: canBuy true
			// shows the empty box and becomes false.
			boolean enabled = profileData.canBuy;
			if (canBuyCheckbox != null)
				canBuyCheckbox.setImageResource(enabled ? R.drawable.ic_checkbox_empty : R.drawable.ic_checkbox_checked);
			profileData.canBuy = !enabled;
		} else if (v == askPinCheckbox) {
			// Same toggle as above, applied to pinRequired and the ask-PIN icon.
			boolean enabled = profileData.pinRequired;
			if (askPinCheckbox != null)
				askPinCheckbox.setImageResource(enabled ? R.drawable.ic_checkbox_empty : R.drawable.ic_checkbox_checked);
			profileData.pinRequired = !enabled;
		}
	}

	public final TextWatcher pinTextWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			String pin = s.toString();

			// TextUtils.isEmpty is true for null or zero length; both store an empty PIN.
			if (TextUtils.isEmpty(pin))
				profileData.pin = "";
			else {
				// Only the first four characters are stored, for example typing 12345 stores 1234;
				// the field's own text is not changed.
				if (pin.length() > 4)
					pin = pin.substring(0, 4);

				profileData.pin = pin;
			}
		}
	};
}
