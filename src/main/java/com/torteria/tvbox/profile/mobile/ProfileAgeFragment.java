/*
 * Shows the age selection for the profile held in ProfileManager.currentProfile and returns to the
 * previous screen when Next is tapped. The age choice is handled by a CoreAgeSelectionController
 * tied to this fragment's lifecycle and given the same profile object, so no copying back happens
 * here. If there is no current profile, the fragment pops itself on resume.
 */
package com.torteria.tvbox.profile.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.profiles.mobile.CoreAgeSelectionController;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.androidtv.R;

public class ProfileAgeFragment extends Fragment implements View.OnClickListener {

    public ProfileDataModel profile;
    public Button nextButton;
    public ProfileAgeFragment() {
        //Empty constructor as required by documentation
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; later changes to the manager's currentProfile are not seen by
        // this fragment.
        profile = CoreApplication.instance.profileManager.currentProfile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_age, container, false);
        nextButton = view.findViewById(R.id.profileNext);
        // Not kept in a field; it receives the fragment lifecycle, the inflated view and the
        // shared profile.
        new CoreAgeSelectionController(getLifecycle(), view, profile);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            Navigation.findNavController(getView()).popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no profile to edit, the screen is left at once instead of being shown.
        if (profile == null) {
            Navigation.findNavController(getView()).popBackStack();
            return;
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
            // Set on every resume and removed in onPause, so Next only responds while the fragment
            // is in the foreground.
            nextButton.setActivated(true);
        }
    }
}
