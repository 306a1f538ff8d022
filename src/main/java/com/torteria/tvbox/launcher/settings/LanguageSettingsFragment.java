/*
 * Routes clicks on the language settings menu to the app, primary or secondary language screen by
 * matching the clicked item's title string resource against each id.
 */
package com.torteria.tvbox.launcher.settings;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.settings.language.CoreLanguageSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import mv.medianet.app.androidtv.R;

public class LanguageSettingsFragment extends CoreLanguageSettingsFragment
{
	@Override
	public final void onItemClick(MenuItemDataModel menuItemDataModel)
	{
		final int id = menuItemDataModel.titleId;

		// Any title other than these three leaves the screen unchanged.
		if (id == R.string.language_app)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_languageSettings_to_appLanguage, null, null);
		}
		else if (id == R.string.language_primary)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_languageSettings_to_primaryLanguage, null, null);
		}
		else if (id == R.string.language_secondary)
		{
			Navigation.findNavController(getView()).navigate(R.id.action_languageSettings_to_secondaryLanguage, null, null);
		}
	}
}
