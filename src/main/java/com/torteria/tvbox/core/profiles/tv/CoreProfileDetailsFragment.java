/*
 * Edits the name, avatar and age bracket of the shared profileData. onResume assigns a default
 * avatar when needed, loads the avatar image, marks the matching age radio, fills the name and
 * attaches listeners; onPause cancels the image load and detaches them. Radio clicks store a fixed
 * age for their bracket and redraw all four radios, and D-pad Up in the name field moves focus to
 * the change-avatar button.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.torteria.tvbox.core.dialogs.tvProfiles.NameCanNotBeEmpty;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.AvatarDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreProfileDetailsFragment extends BaseProfileFragment implements View.OnClickListener, View.OnKeyListener {

	public View avatarContainer = null;
	public ImageView itemImage = null;
	public EditText nameInput = null;

	public ImageView infantsRadio = null;
	public ImageView childrenRadio = null;
	public ImageView teensRadio = null;
	public ImageView unrestrictedRadio = null;

	public Button changeAvatarButton = null;
	public Button confirmButton = null;
	public Group ageGroup = null;

	public NameCanNotBeEmpty nameCannotBeEmptyDialog = null;

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_details, container, false);

		avatarContainer = rootView.findViewById(R.id.profileDetailsAvatarContainer);
		itemImage = rootView.findViewById(R.id.profileItemImage);

		nameInput = rootView.findViewById(R.id.profileDetailsNameInput);

		infantsRadio = rootView.findViewById(R.id.profileDetailsInfantsRadio);
		childrenRadio = rootView.findViewById(R.id.profileDetailsChildrenRadio);
		teensRadio = rootView.findViewById(R.id.profileDetailsTeensRadio);
		unrestrictedRadio = rootView.findViewById(R.id.profileDetailsUnrestrictedRadio);

		changeAvatarButton = rootView.findViewById(R.id.profileDetailsChangeAvatar);
		confirmButton = rootView.findViewById(R.id.profileDetailsConfirm);
		ageGroup = rootView.findViewById(R.id.profileDetailsAgeViewGroup);

		return rootView;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// set default avatar if needed
		if (profileData.avatar.id == Integer.MAX_VALUE) {
			// LiveData getValue returns null before any value is set, so a missing or empty list
			// leaves the avatar unchanged.
			List<AvatarDataModel> avatars = CoreApplication.instance.profileManager.avatars.getValue();

			if (avatars != null && !avatars.isEmpty())
				profileData.avatar = avatars.get(0);
		}

		if (avatarContainer != null) {
			// The container takes neither D-pad focus nor clicks, so focus moves between the name
			// field and the buttons instead.
			avatarContainer.setFocusable(false);
			avatarContainer.setFocusableInTouchMode(false);
			avatarContainer.setClickable(false);
		}

		if (itemImage != null)
			UiUtils.loadChannelLogo(profileData.avatar.url, itemImage);

		// Radios are drawn from the model before click listeners attach, so resuming never changes
		// the stored age.
		updateAgeRadios(profileData.age);

		if (nameInput != null) {
			nameInput.setText(profileData.profileName);
			// The text is set before the watcher is attached so filling the field does not write
			// back; onPause removes the watcher, so it never stacks.
			nameInput.addTextChangedListener(nameWatcher);
			nameInput.setOnKeyListener(this);
			nameInput.requestFocus();
		}

		if (infantsRadio != null)
			infantsRadio.setOnClickListener(this);
		if (childrenRadio != null)
			childrenRadio.setOnClickListener(this);
		if (teensRadio != null)
			teensRadio.setOnClickListener(this);
		if (unrestrictedRadio != null)
			unrestrictedRadio.setOnClickListener(this);

		if (changeAvatarButton != null)
			changeAvatarButton.setOnClickListener(this);
		if (confirmButton != null)
			confirmButton.setOnClickListener(this);

		// Only evaluated when isNewProfile is set: the age choices are shown only when the active
		// profile is master.
		if (isNewProfile && ageGroup != null)
			ageGroup.setVisibility(CoreApplication.instance.profileManager.getActiveProfile().master ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (itemImage != null)
			Picasso.get().cancelRequest(itemImage);

		if (nameInput != null) {
			nameInput.removeTextChangedListener(nameWatcher);
			nameInput.setOnKeyListener(null);
		}

		if (infantsRadio != null)
			infantsRadio.setOnClickListener(null);
		if (childrenRadio != null)
			childrenRadio.setOnClickListener(null);
		if (teensRadio != null)
			teensRadio.setOnClickListener(null);
		if (unrestrictedRadio != null)
			unrestrictedRadio.setOnClickListener(null);

		if (changeAvatarButton != null)
			changeAvatarButton.setOnClickListener(null);
		if (confirmButton != null)
			confirmButton.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v == infantsRadio) {
			// Each radio stores one age inside its bracket (6, 13, 17, or 0 for unrestricted) and
			// redraws from that same number, so updateAgeRadios marks the clicked radio.
			profileData.setAge(6);
			updateAgeRadios(6);
		} else
			if (v == childrenRadio) {
				profileData.setAge(13);
				updateAgeRadios(13);
			} else
				if (v == teensRadio) {
					profileData.setAge(17);
					updateAgeRadios(17);
				} else
					if (v == unrestrictedRadio) {
						profileData.setAge(0);
						updateAgeRadios(0);
					}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled; key-up events return false and take the default path.
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// Up is consumed only when the change-avatar button exists; other keys, or a
				// missing button, return false so default focus handling runs.
				if (changeAvatarButton != null) {
					changeAvatarButton.requestFocus();
					return true;
				}
		}

		return false;
	}

	/**
	 * Maps an age to one checked radio: -1, 0 or 18 and above mark unrestricted, 1 to 6 infants, 7
	 * to 13 children, 14 to 17 teens; any other negative value is below 7 and marks infants.
	 */
	public final void updateAgeRadios(int age) {
		int infantsResId = R.drawable.ic_radio_button_unchecked;
		int childrenResId = R.drawable.ic_radio_button_unchecked;
		int teensResId = R.drawable.ic_radio_button_unchecked;
		int unrestrictedResId = R.drawable.ic_radio_button_unchecked;

		if (age == -1 || age == 0 || age >= 18) // If unknown, unrestricted or adult
			unrestrictedResId = R.drawable.ic_radio_button_checked;
		else
			if (age < 7) // if Infants
				infantsResId = R.drawable.ic_radio_button_checked;
			else
				if (age < 14) // if Children
					childrenResId = R.drawable.ic_radio_button_checked;
				else // if Teens
					teensResId = R.drawable.ic_radio_button_checked;

		// All four images are set on every call, so the previously checked radio is cleared.
		if (infantsRadio != null)
			infantsRadio.setImageResource(infantsResId);
		if (childrenRadio != null)
			childrenRadio.setImageResource(childrenResId);
		if (teensRadio != null)
			teensRadio.setImageResource(teensResId);
		if (unrestrictedRadio != null)
			unrestrictedRadio.setImageResource(unrestrictedResId);
	}

	public final TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			// The name is stored exactly as typed, empty text included.
			profileData.profileName = s.toString();
		}
	};
}
