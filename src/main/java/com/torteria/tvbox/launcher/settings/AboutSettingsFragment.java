/*
 * Routes clicks on the About settings menu to the privacy, software version or licences screen by
 * comparing the clicked item's title string resource with each known id.
 */
package com.torteria.tvbox.launcher.settings;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.settings.about.CoreAboutSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import mv.medianet.app.androidtv.R;

public class AboutSettingsFragment extends CoreAboutSettingsFragment
{
	@Override
	public final void onItemClick(MenuItemDataModel menuItemDataModel)
	{
		final int id = menuItemDataModel.titleId;
		// An item whose title matches none of the three ids is ignored.
		if (id == R.string.settings_action_privacy)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_aboutFragment_to_privacyFragment, null, null);
		}
		else if (id == R.string.settings_action_software_version)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_aboutFragment_to_softwareVersionFragment, null, null);
		}
		else if (id == R.string.settings_action_licences)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_aboutFragment_to_licencesSettingsFragment, null, null);
		}
	}
}
