/*
 * Describes the navigation action to the licence body screen: its action id and a Bundle carrying
 * the label resource and raw file arguments. The map starts empty and nothing here puts values
 * into it, so getArguments writes -1 for each key. Meanwhile equals, hashCode and toString treat
 * an absent key as unset instead of reading it through the getters.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class LicencesFragmentDirections$ActionToLicenceBody implements NavDirections
{
	public final HashMap argumentValues = new HashMap();

	// Accessible constructor; the argument is ignored
	public LicencesFragmentDirections$ActionToLicenceBody(int ignored)
	{
		this();
	}

	private LicencesFragmentDirections$ActionToLicenceBody()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	@NonNull
	public final Bundle getArguments()
	{
		Bundle __result = new Bundle();
		// An absent key is written as -1, the same default that LicenceBodyFragmentArgs.fromBundle
		// applies, so the receiving screen reads -1 either way.
		if (argumentValues.containsKey("labelResource"))
			__result.putInt("labelResource", (int) argumentValues.get("labelResource"));
		else
			__result.putInt("labelResource", -1);
		if (argumentValues.containsKey("rawFile"))
			__result.putInt("rawFile", (int) argumentValues.get("rawFile"));
		else
			__result.putInt("rawFile", -1);
		return __result;
	}

	@Override
	public final int getActionId()
	{
		return R.id.action_to_licence_body;
	}

	@SuppressWarnings("unchecked")
	public final int getLabelResource()
	{
		// Unboxing a key that is missing from the map throws a NullPointerException, so check
		// argumentValues before calling either getter.
		return (int) argumentValues.get("labelResource");
	}

	@SuppressWarnings("unchecked")
	public final int getRawFile()
	{
		return (int) argumentValues.get("rawFile");
	}

	@Override
	public final boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;
		LicencesFragmentDirections$ActionToLicenceBody that = (LicencesFragmentDirections$ActionToLicenceBody) object;
		if (argumentValues.containsKey("labelResource") != that.argumentValues.containsKey("labelResource"))
			return false;
		if (argumentValues.containsKey("labelResource") && getLabelResource() != that.getLabelResource())
			return false;
		if (argumentValues.containsKey("rawFile") != that.argumentValues.containsKey("rawFile"))
			return false;
		if (argumentValues.containsKey("rawFile") && getRawFile() != that.getRawFile())
			return false;
		return true;
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		// An absent key contributes 0 and the action id is added last; with an empty map the
		// result is 29791 plus the action id.
		result = 31 * result + (argumentValues.containsKey("labelResource") ? getLabelResource() : 0);
		result = 31 * result + (argumentValues.containsKey("rawFile") ? getRawFile() : 0);
		result = 31 * result + getActionId();
		return result;
	}

	@Override
	public final String toString()
	{
		// Reads the map directly rather than through the getters, so an absent key prints as null
		// instead of throwing.
		return "ActionToLicenceBody(actionId=" + getActionId() + "){" +
				"labelResource=" + argumentValues.get("labelResource") +
				", rawFile=" + argumentValues.get("rawFile") +
				"}";
	}
}
