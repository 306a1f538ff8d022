/*
 * Asks for confirmation before deleting the profile in ProfileManager.currentProfile, showing its
 * avatar and a message with its name. Views are found in onCreateView, filled and given click
 * listeners in onResume, and released from their listeners in onPause. Cancel pops back. Delete
 * sends the profile to the server with the delete flag, clears the shared editing state and picks
 * a route based on whether the active profile is a master profile. With no current profile, the
 * screen pops itself on resume.
 */
package com.torteria.tvbox.profile.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.androidtv.R;

public class ProfileDeleteFragment extends Fragment implements View.OnClickListener {

    public ImageView avatarImage = null;
    public TextView confirmationText = null;
    public Button cancelButton = null;
    public Button deleteButton = null;
    public ProfileDataModel profile = null;

    public ProfileDeleteFragment() {
        //Empty constructor as required by documentation
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation; onClick sends this field, not the manager's currentProfile,
        // which it clears right afterwards.
        profile = CoreApplication.instance.profileManager.currentProfile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_delete, container, false);
        avatarImage = view.findViewById(R.id.profileItemImage);
        confirmationText = view.findViewById(R.id.profileDeleteConfirmation);
        cancelButton = view.findViewById(R.id.profileCancel);
        deleteButton = view.findViewById(R.id.profileDelete);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            Navigation.findNavController(getView()).popBackStack();
        } else if (v == deleteButton) {
            // true is the flag that separates deletion from the save in
            // ProfileAdministrationFragment, which passes false.
            CoreApplication.instance.mwClient.setCustomerProfile(new RemoteAPI.PuzzlewareCustomerProfileData(profile), true);
            final ProfileManager manager = CoreApplication.instance.profileManager;
            manager.currentProfile = null;
            manager.editing = false;
            int defaultState = TVBoxApplication.DEFAULT_STATE;
            // The route depends on the active profile, not the deleted one: a master active
            // profile leads back to profile selection, and any other pops out of the flow.
            if (CoreApplication.instance.profileManager.getActiveProfile().master) {
                Navigation.findNavController(getView()).navigate(R.id.action_backToProfileSelection, null, null);
            } else {
                Navigation.findNavController(getView()).navigate(R.id.action_popOut, null, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With nothing to delete, the screen is left before any view is filled or any listener is
        // attached.
        if (profile == null) {
            Navigation.findNavController(getView()).popBackStack();
            return;
        }
        if (avatarImage != null) {
            UiUtils.loadChannelLogo(profile.avatar.url, avatarImage);
        }
        if (confirmationText != null) {
            // The profile name fills the format argument of the confirmation string.
            String confirmationFormat = getString(R.string.profile_delete_confirmation, profile.profileName);
            confirmationText.setText(confirmationFormat);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }
    }
}
