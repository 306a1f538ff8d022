/*
 * Binds the avatar image, edit icon and name field of a profile form to one ProfileDataModel and
 * keeps the model's avatar and name in step with the screen. It registers itself as a lifecycle
 * observer at construction. onResume attaches listeners, loads the avatar and refills the name;
 * onPause detaches them and cancels the image load; onDestroy unregisters it. Typed text flows
 * through nameWatcher straight into profile.profileName, with an error shown while the name is
 * empty. Each view is null-checked, so layouts lacking one still work.
 */
package com.torteria.tvbox.profile.mobile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class AvatarAndNameController implements DefaultLifecycleObserver, TextView.OnEditorActionListener, View.OnClickListener {

    public final ProfileDataModel profile;
    public final Lifecycle lifecycle;
    public final View view;
    public final ImageView avatarImage;
    public final View itemContainer;
    public final ImageView editIcon;
    public final TextInputLayout nameInput;
    /**
     * Not final because it is only set when the layout contains profileNameInput; otherwise it
     * stays null and the null checks below skip all name handling.
     */
    public EditText nameEditText;

    public AvatarAndNameController(Lifecycle lifecycle, View rootView, ProfileDataModel profile) {
        this.profile = profile;
        this.view = rootView;
        this.lifecycle = lifecycle;
        itemContainer = rootView.findViewById(R.id.profileItemImageContainer);
        avatarImage = rootView.findViewById(R.id.profileItemImage);
        editIcon = rootView.findViewById(R.id.profileItemEdit);
        nameInput = rootView.findViewById(R.id.profileNameInput);
        if (nameInput != null) {
            nameEditText = nameInput.getEditText();
        }
        // After this call the lifecycle drives the controller, so its creator does not need to
        // keep a reference to it.
        lifecycle.addObserver(this);
    }

    //region DefaultLifecycleObserver implementation
    @Override
    public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
        if (itemContainer != null) {
            // Listeners are attached on resume and detached in onPause, so taps only act while the
            // screen is in the foreground.
            itemContainer.setOnClickListener(this);
        }
        //Initialize modification profile avatar to display in ImageView
        if (avatarImage != null) {
            // An avatar id of Integer.MAX_VALUE is replaced by the first entry of the loaded
            // avatar list, and that choice is written into the profile. If the list is null or
            // empty, the profile keeps its avatar and no image is loaded.
            if (profile.avatar.id == Integer.MAX_VALUE) {
                List<AvatarDataModel> avatarList = CoreApplication.instance.profileManager.avatars.getValue();
                if (avatarList != null && !avatarList.isEmpty()) {
                    profile.avatar = avatarList.get(0);
                    UiUtils.loadChannelLogo(avatarList.get(0).url, avatarImage);
                }
            } else {
                UiUtils.loadChannelLogo(profile.avatar.url, avatarImage);
            }
        }
        if (editIcon != null) {
            editIcon.setVisibility(View.VISIBLE);
        }
        if (nameEditText != null) {
            nameEditText.setOnClickListener(this);
            nameEditText.setOnEditorActionListener(this);
            nameEditText.addTextChangedListener(nameWatcher);
            //Refill field with entered name
            if (!TextUtils.isEmpty(profile.profileName)) {
                nameEditText.setText(profile.profileName);
            }
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner lifecycleOwner) {
        if (itemContainer != null) {
            itemContainer.setOnClickListener(null);
        }
        if (avatarImage != null) {
            // Cancels a pending Picasso load so it cannot write into the ImageView after the
            // screen pauses.
            Picasso.get().cancelRequest(avatarImage);
        }
        if (nameEditText != null) {
            nameEditText.setOnClickListener(null);
            nameEditText.setOnEditorActionListener(null);
            nameEditText.removeTextChangedListener(nameWatcher);
        }
        UiUtils.hideKeyboard(nameEditText);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
        if (lifecycle != null) {
            // Unregistering here is the counterpart of addObserver in the constructor, so the
            // lifecycle stops holding this controller.
            lifecycle.removeObserver(this);
        }
    }
    //endregion

    @Override
    public void onClick(View v) {
        if (v == nameEditText) {
            UiUtils.showKeyboard(nameEditText);
        } else if (v == itemContainer) {
            // The NavController is looked up from the root view passed in at construction.
            Navigation.findNavController(view).navigate(R.id.action_to_profileAvatarSelectionFragment, null, null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed; returning false for other actions leaves them to the
        // EditText's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            UiUtils.hideKeyboard(nameEditText);
            return true;
        }
        return false;
    }

    /**
     * Public so that ProfileCreationStartFragment can call afterTextChanged directly to show the
     * empty-name error even when no text has changed.
     */
    public final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            final String enteredName = s.toString();
            //Show error for an empty name
            if (TextUtils.isEmpty(enteredName)) {
                String msg = view.getContext().getString(R.string.profile_name_input_error);
                nameInput.setError(msg);
            } else {
                nameInput.setError(null);
            }
            // The name is stored even when empty, so clearing the field leaves profileName as an
            // empty string, which ProfileCreationStartFragment checks with TextUtils.isEmpty.
            profile.profileName = enteredName;
        }
    };
}
