package com.torteria.tvbox.core.profiles;

import androidx.lifecycle.MutableLiveData;

import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the customer's profiles and avatars (filled from the middleware client), the profile logged
 * in to, and the profile being created or edited by the profile screens.
 */
public class ProfileManager {

	/**
	 * Told of every login and logout; it gets null on logout, not the empty profile.
	 */
	public interface Listener {
		void onActiveProfileChanged(ProfileDataModel profile);
	}

	public final ArrayList<Listener> listeners = new ArrayList<>();
	// Guards activeProfile
	public final ReentrantLock lock = new ReentrantLock();
	// The logged-in profile; an empty one (id Integer.MAX_VALUE) while no profile is logged in
	public ProfileDataModel activeProfile = new ProfileDataModel();
	// Whether a profile is logged in
	public final MutableLiveData<Boolean> stateData = new MutableLiveData<>(Boolean.FALSE);
	public final MutableLiveData<List<ProfileDataModel>> profiles = new MutableLiveData<>(new ArrayList<>());
	public final MutableLiveData<List<AvatarDataModel>> avatars = new MutableLiveData<>(new ArrayList<>());

	// The profile the profile screens create or edit, and whether it is an existing one
	public ProfileDataModel currentProfile = null;
	public boolean editing = false;

	/**
	 * Never returns null, since logging out stores an empty profile instead.
	 */
	public final ProfileDataModel getActiveProfile() {
		lock.lock();
		try {
			return activeProfile;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the logged-in profile, the same as getActiveProfile; it does not return
	 * currentProfile.
	 */
	public final ProfileDataModel getCurrentProfile() {
		return getActiveProfile();
	}

	/**
	 * Only the empty profile has the id Integer.MAX_VALUE.
	 */
	public final boolean isLoggedIn() {
		return getActiveProfile().id != Integer.MAX_VALUE;
	}

	/**
	 * Logs in to the profile, or out of the current one with null, and tells the listeners
	 */
	public final void setActiveProfile(final ProfileDataModel profile) {
		lock.lock();
		activeProfile = (profile != null) ? profile : new ProfileDataModel();
		lock.unlock();

		// Listeners run after the lock is released, with the argument as given, so they see null
		// on logout.
		for (Listener l : listeners) {
			l.onActiveProfileChanged(profile);
		}

		// LiveData.setValue must be called on the main thread, so this method must be too.
		stateData.setValue(profile != null);
	}
}
