/*
 * Drives the top-level settings screen: after the base fragment builds the menu, it shows the
 * active profile's avatar and name, and for non-demo users the customer name and agreement id from
 * the middleware client's user data. Menu clicks are routed by the item's title string resource to
 * navigation actions, system settings, two logout paths, or a PIN dialog that guards profile
 * editing. The dialog is kept in pinDialog so that a new click dismisses any earlier one, and
 * onConfirmed clears it and opens the profiles screen.
 */
package com.torteria.tvbox.launcher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.PinToEditProfileDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.settings.CoreTopSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.androidtv.R;

public class TopSettingsFragment extends CoreTopSettingsFragment
{
	/**
	 * These view references are filled in onCreateView and stay null until then; updateProfile
	 * skips any view that is still null.
	 */
	public View      profileImageBackground = null;
	public ImageView profileImage           = null;
	public TextView  profileName            = null;
	public TextView  customerName           = null;
	public TextView  customerId             = null;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		font = MenuItemDataModel.Font.ROBOTO_REGULAR;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Find the views
		profileImageBackground = view.findViewById(R.id.topSettingsProfileImageBackground);
		profileImage           = view.findViewById(R.id.topSettingsProfileImage);
		profileName            = view.findViewById(R.id.topSettingsProfileName);
		customerName           = view.findViewById(R.id.topSettingsCustomerName);
		customerId             = view.findViewById(R.id.topSettingsCustomerId);

		return view;
	}

	@Override
	public final void buildMenuItems(Boolean buildForAll)
	{
		super.buildMenuItems(buildForAll);
		// When buildForAll is false, passing null clears the profile area, hiding the avatar
		// background and the customer details.
		if (buildForAll)
		{
			final CoreApplication application = CoreApplication.instance;
			updateProfile(application.profileManager.getActiveProfile());
		}
		else
		{
			updateProfile(null);
		}
	}

	/**
	 * A null profile clears the avatar and name, makes the avatar background invisible and
	 * unselected, and hides the customer name and id.
	 */
	public final void updateProfile(ProfileDataModel selectedProfile)
	{
		final CoreApplication application = CoreApplication.instance;

		if (profileImageBackground != null)
		{
			profileImageBackground.setVisibility(selectedProfile == null ? View.INVISIBLE : View.VISIBLE);
			profileImageBackground.setSelected(selectedProfile != null);
		}
		if (profileImage != null)
		{
			final String imagePath = selectedProfile == null ? null : selectedProfile.avatar.url;
			// A null profile or an empty avatar URL clears the image instead of loading it through
			// Picasso.
			if (!TextUtils.isEmpty(imagePath))
			{
				Picasso.get().load(imagePath).into(profileImage);
			}
			else
			{
				profileImage.setImageDrawable(null);
			}
		}
		if (profileName != null)
		{
			profileName.setText(selectedProfile == null ? null : selectedProfile.profileName);
		}

		// Demo users never see customer details, even when a profile is active.
		final boolean isCustomer = selectedProfile != null && !application.isDemoUser();

		if (customerName != null)
		{
			customerName.setVisibility(isCustomer ? View.VISIBLE : View.INVISIBLE);
			PuzzlewareMW mwClient = application.mwClient;
			RemoteAPI.PuzzlewareUserData userData = mwClient != null ? mwClient.userData : null;
			// Missing user data, or a null first or last name, becomes an empty string, so the
			// formatted name never contains the text null.
			final Pair selectedUserName = userData == null ? new Pair("", "") : new Pair(
					userData.firstName == null ? "" : userData.firstName,
					userData.lastName == null ? "" : userData.lastName
			);
			customerName.setText(getString(R.string.top_settings_customer_name, selectedUserName.first, selectedUserName.second));
		}
		if (customerId != null)
		{
			customerId.setVisibility(isCustomer ? View.VISIBLE : View.INVISIBLE);
			PuzzlewareMW mwClient = application.mwClient;
			RemoteAPI.PuzzlewareUserData userData = mwClient != null ? mwClient.userData : null;
			customerId.setText(userData!= null && userData.agreementId != null ? userData.agreementId : "");
		}
	}

	@Override
	public final void onItemClick(MenuItemDataModel menuItemDataModel)
	{
		final int id = menuItemDataModel.titleId;

		if (id == R.string.settings_action_profile)
		{
			// Demo users are stopped here with the demo dialog and never reach the PIN check.
			if (CoreApplication.instance.isDemoUser())
			{
				Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
				return;
			}

			final ProfileDataModel profile = CoreApplication.instance.profileManager.getActiveProfile();
			// An active profile without a PIN opens the profiles screen directly; a profile with a
			// PIN must first pass through the dialog.
			if (TextUtils.isEmpty(profile.pin))
			{
				Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_profilesFragment, null, null);
			}
			else
			{
				// Dismisses any dialog left over from an earlier click, so that only one PIN
				// dialog is tracked at a time.
				if (pinDialog != null)
				{
					pinDialog.dismiss();
					pinDialog = null;
				}
				final PinToEditProfileDialog dialog = new PinToEditProfileDialog(profile.pin, CoreUtils.isTvMode(), CoreUtils.isAmazonFireTv());
				pinDialog = dialog;

				// Registers this fragment as the dialog's result listener; onConfirmed below is
				// the callback this fragment provides.
				dialog.resultListener = this;

				dialog.showDialog(getChildFragmentManager());
			}
		}
		else if (id == R.string.settings_action_logout)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_tvLogout, null, null);
		}
		else if (id == R.string.settings_action_system)
		{
			// Opens the device's own Android settings, outside this navigation graph.
			getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
		else if (id == R.string.settings_action_language)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_languageSettingsFragment, null, null);
		}
		else if (id == R.string.settings_action_about)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_aboutFragments, null, null);
		}
		else if (id == R.string.settings_action_additional)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_additional, null, null);
		}
		else if (id == R.string.settings_action_epg_grid)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_epg_grid, null, null);
		}
		else if (id == R.string.choose_logout_profile)
		{
			// In TV mode the hosting activity is also finished; the null check covers a fragment
			// that is no longer attached to an activity.
			if (CoreUtils.isTvMode())
			{
				if (getActivity() != null)
					getActivity().finish();
			}
			Navigation.findNavController(getView()).navigate(R.id.action_settings_logout_pop_out, null, null);
			CoreApplication.instance.profileManager.setActiveProfile(null);
		}
		else if (id == R.string.choose_logout_system)
		{
			if (CoreUtils.isTvMode())
			{
				if (getActivity() != null)
					getActivity().finish();
			}
			Navigation.findNavController(getView()).navigate(R.id.action_settings_logout_pop_out, null, null);
			// System logout shuts down notifications but, unlike profile logout, leaves the active
			// profile set.
			CoreApplication.instance.shutdownNotifications();
		}
	}

	@Override
	public final void onConfirmed()
	{
		// Drops the reference to the confirmed dialog so that the next profile click does not try
		// to dismiss it.
		pinDialog = null;
		Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_profilesFragment, null, null);
	}
}
