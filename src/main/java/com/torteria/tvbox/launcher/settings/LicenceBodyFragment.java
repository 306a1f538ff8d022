/*
 * Reads the licence text screen's navigation arguments into the inherited titleResId and
 * rawResourceId fields before the screen shows its content.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.settings.about.CoreLicenceBodyFragment;

public class LicenceBodyFragment extends CoreLicenceBodyFragment
{
	@Override
	public final void loadArguments(@NonNull Bundle arguments)
	{
		// The labelResource and rawFile arguments read here are the keys
		// LicencesFragment.showLicenceBody puts.
		LicenceBodyFragmentArgs args = LicenceBodyFragmentArgs.fromBundle(arguments);
		titleResId = args.getLabelResource();
		rawResourceId = args.getRawFile();
	}
}
