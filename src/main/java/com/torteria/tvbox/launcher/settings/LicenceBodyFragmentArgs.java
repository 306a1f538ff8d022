/*
 * Reads the licence body screen's two integer navigation arguments, a label resource and a raw
 * file id, from a Bundle into a map. It exposes them through typed getters, equals, hashCode and
 * toString. After fromBundle both keys are always present, and each defaults to -1 when the Bundle
 * lacks it.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

@SuppressWarnings("unused")
public class LicenceBodyFragmentArgs
{
	public final HashMap argumentValues = new HashMap();

	private LicenceBodyFragmentArgs()
	{
	}

	@NonNull
	@SuppressWarnings("unchecked")
	public static LicenceBodyFragmentArgs fromBundle(@NonNull Bundle bundle)
	{
		LicenceBodyFragmentArgs __result = new LicenceBodyFragmentArgs();
		bundle.setClassLoader(LicenceBodyFragmentArgs.class.getClassLoader());
		// A missing key gets -1, so the getters' unboxing casts always find a value; for example,
		// an empty Bundle yields labelResource=-1 and rawFile=-1.
		if (bundle.containsKey("labelResource"))
			__result.argumentValues.put("labelResource", bundle.getInt("labelResource"));
		else
			__result.argumentValues.put("labelResource", -1);
		if (bundle.containsKey("rawFile"))
			__result.argumentValues.put("rawFile", bundle.getInt("rawFile"));
		else
			__result.argumentValues.put("rawFile", -1);
		return __result;
	}

	@SuppressWarnings("unchecked")
	public final int getLabelResource()
	{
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
		LicenceBodyFragmentArgs that = (LicenceBodyFragmentArgs) object;
		if (argumentValues.containsKey("labelResource") != that.argumentValues.containsKey("labelResource"))
			return false;
		if (getLabelResource() != that.getLabelResource())
			return false;
		if (argumentValues.containsKey("rawFile") != that.argumentValues.containsKey("rawFile"))
			return false;
		if (getRawFile() != that.getRawFile())
			return false;
		return true;
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		// Combines both values with the multiplier 31, so equal instances produce the same hash.
		result = 31 * result + getLabelResource();
		result = 31 * result + getRawFile();
		return result;
	}

	@Override
	public final String toString()
	{
		return "LicenceBodyFragmentArgs{" +
				"labelResource=" + getLabelResource() +
				", rawFile=" + getRawFile() +
				"}";
	}
}
