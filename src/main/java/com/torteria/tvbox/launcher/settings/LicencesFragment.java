/*
 * Opens the licence text screen for a chosen licence, passing its title resource and raw file
 * resource through navigation arguments.
 */
package com.torteria.tvbox.launcher.settings;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.settings.about.CoreLicencesFragment;

public class LicencesFragment extends CoreLicencesFragment
{
	@Override
	public final void showLicenceBody(int titleResId, int rawResourceId)
	{
		LicencesFragmentDirections$ActionToLicenceBody action = new LicencesFragmentDirections$ActionToLicenceBody(0);
		// These keys are the argument names that LicenceBodyFragmentArgs reads back on the body
		// screen.
		action.argumentValues.put("labelResource", titleResId);
		action.argumentValues.put("rawFile", rawResourceId);
		Navigation.findNavController(requireView()).navigate(action);
	}
}
