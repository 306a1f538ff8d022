/*
 * Shows a PIN field, paired with its show-PIN view, and a confirm button for the profile in
 * profileData. onCreateView binds both views, onResume puts focus on the PIN field and attaches
 * this fragment as the confirm button's click listener, and onPause removes that listener again.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.core.dialogs.tvProfiles.PinInvalid;
import com.torteria.tvbox.core.widgets.PasswordEditTextController;

import mv.medianet.app.androidtv.R;

public class CoreProfileDeleteFragment extends BaseProfileFragment implements View.OnClickListener {

	public EditText pinInput = null;
	public Button confirmButton = null;

	@Nullable
	public PinInvalid pinInvalidDialog = null;

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_delete, container, false);

		pinInput = rootView.findViewById(R.id.profileDeletePinInput);
		confirmButton = rootView.findViewById(R.id.profileDeleteConfirm);

		// Links the PIN field to its show-PIN view, tied to this fragment's lifecycle.
		new PasswordEditTextController(getLifecycle(), rootView, R.id.profileDeletePinInput, R.id.profileDeleteShowPinInput);

		return rootView;
	}

	/**
	 * The click listener is attached on resume and removed in onPause, so it is never left bound to a
	 * paused screen.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		if (pinInput != null)
			pinInput.requestFocus();

		if (confirmButton != null)
			confirmButton.setOnClickListener(this);
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (confirmButton != null)
			confirmButton.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {

	}
}
