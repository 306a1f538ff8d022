/*
 * First mobile step of creating a profile: it collects name, avatar and age into the
 * ProfileManager's currentProfile and then moves on to the PIN screen. onCreate takes or creates
 * that shared profile, forces editing to false and starts an avatar fetch unless one is stored.
 * onCreateView wires an age controller and an AvatarAndNameController to the same profile, and
 * Next proceeds only with a non-empty name. While resumed, it is MainActivity's top bar
 * interceptor, so the close item discards the draft and goes back.
 */
package com.torteria.tvbox.profile.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.CustomerAvatarsRequest;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.profiles.mobile.CoreAgeSelectionController;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.androidtv.R;

public class ProfileCreationStartFragment extends Fragment implements View.OnClickListener, MainActivity.OnInterceptTopBarMenuItemClick {

    public ProfileDataModel profile;
    public Button nextButton;
    public AvatarAndNameController avatarController = null;

    public ProfileCreationStartFragment() {
        //Empty constructor as required by documentation
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item is matched by its title against the close-icon string; any other item
        // returns false and is left to the activity.
        if (TextUtils.equals(item.getTitle(), getString(R.string.top_bar_menu_item_close_icon))) {
            //No desire to save, navigate back
            ProfileManager manager = CoreApplication.instance.profileManager;
            // Clearing the shared draft means a later visit starts with a new ProfileDataModel
            // created in onCreate.
            manager.currentProfile = null;
            manager.editing = false;
            Navigation.findNavController(getView()).popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CoreApplication mainApp = CoreApplication.instance;
        profile = mainApp.profileManager.currentProfile;
        // A null profile is replaced by a blank one stored back in the manager, so the later steps
        // work on this same object.
        if (profile == null) {
            profile = new ProfileDataModel();
            //Save a local copy of profile and fill it with entered data
            CoreApplication.instance.profileManager.currentProfile = profile;
            Log.w("TVBoxMainProfileCreationStartFragment", "onCreate: Was this NULL intended?");
        }
        //Ensure we won't try to update existing profile
        mainApp.profileManager.editing = false;
        //Request the customer avatars unless a call is already stored
        PuzzlewareMW mwClient = mainApp.mwClient;
        // The avatar request is only sent when no call is stored in creationAvatarsCall, which
        // prevents a second request while one exists; the client itself receives the result.
        if (mwClient != null && mwClient.creationAvatarsCall == null) {
            // Without a service no request is made and creationAvatarsCall stays null, so the next
            // onCreate tries again.
            RemoteAPI.PuzzlewareService service = mwClient.puzzlewareService;
            if (service != null) {
                CustomerAvatarsRequest request = new CustomerAvatarsRequest();
                request.service = service;
                request.finishedListener = mwClient;
                // The stored call blocks further requests from this method for as long as
                // creationAvatarsCall stays non-null.
                mwClient.creationAvatarsCall = request.enqueueCustomerAvatars();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_creation_start, container, false);
        nextButton = view.findViewById(R.id.profileNext);
        new CoreAgeSelectionController(getLifecycle(), view, profile);
        // Both controllers receive the same profile object, so age, avatar and name edits all land
        // in currentProfile.
        avatarController = new AvatarAndNameController(getLifecycle(), view, this.profile);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        avatarController = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        final FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Stops this fragment from handling top bar clicks while paused; onResume sets it again.
            mainActivity.topBarMenuInterceptor = null;
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // profileName is updated by the name watcher on each edit, so an empty or never-typed
            // name fails here.
            if (!TextUtils.isEmpty(profile.profileName)) {
                Navigation.findNavController(requireView())
                        .navigate(R.id.action_to_profileAdministrationFragment, null, null);
            } else {
                //Execute TextWatcher function to find and display eventual errors
                if (avatarController != null) {
                    // Running the watcher by hand on the field's current text triggers its
                    // empty-name check, which sets the error on the input.
                    avatarController.nameWatcher.afterTextChanged(avatarController.nameEditText.getEditableText());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Set on each resume and cleared in onPause, so top bar clicks reach this fragment
            // only while it is resumed.
            mainActivity.topBarMenuInterceptor = this;
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
            nextButton.setActivated(true);
        }
    }
}
