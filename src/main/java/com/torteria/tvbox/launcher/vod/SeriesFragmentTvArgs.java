/*
 * Parses and holds the TV series screen's navigation arguments in a map keyed by argument name.
 * fromBundle makes groupId optional, defaulting to "home" but rejected if present as null. It
 * requires a non-null item and stores parentColorData as null when the key is absent. The getters
 * cast the map values back, and equals, hashCode and toString are built from the same three
 * values.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class SeriesFragmentTvArgs {

	/**
	 * Key presence matters as well as values, because equals compares containsKey for each
	 * argument.
	 */
	public final HashMap arguments = new HashMap();

	private SeriesFragmentTvArgs() {

	}

	@SuppressWarnings("unchecked")
	public static SeriesFragmentTvArgs fromBundle(Bundle bundle) {
		SeriesFragmentTvArgs __result = new SeriesFragmentTvArgs();
		// The bundle's class loader is set first so stored Parcelable or Serializable values can
		// be unpacked.
		bundle.setClassLoader(SeriesFragmentTvArgs.class.getClassLoader());
		if (bundle.containsKey("groupId")) {
			String       groupId              = bundle.getString("groupId");
			if (groupId == null) {
				throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
			}
			__result.arguments.put("groupId", groupId);
		}
		else {
			__result.arguments.put("groupId", "home");
		}
		if (!bundle.containsKey("item")) {
			throw new IllegalArgumentException("Required argument \"item\" is missing and does not have an android:defaultValue");
		}
		// Type checks run on the classes themselves, so they fail the same way for every bundle if
		// a model type is neither Parcelable nor Serializable.
		if (!Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) && !Serializable.class.isAssignableFrom(PlayableItemDataModel.class)) {
			throw new UnsupportedOperationException(PlayableItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		PlayableItemDataModel item = (PlayableItemDataModel) bundle.get("item");
		if (item == null) {
			throw new IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value.");
		}
		__result.arguments.put("item", item);
		if (bundle.containsKey("parentColorData")) {
			if (!Parcelable.class.isAssignableFrom(ColorData.class) && !Serializable.class.isAssignableFrom(ColorData.class)) {
				throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
			}
			__result.arguments.put("parentColorData", (ColorData) bundle.get("parentColorData"));
		}
		else {
			// An absent colour is stored as an explicit null, so every instance from fromBundle
			// holds all three keys.
			__result.arguments.put("parentColorData", null);
		}
		return __result;
	}

	public final String getGroupId() {
		return (String) arguments.get("groupId");
	}

	public final PlayableItemDataModel getItem() {
		return (PlayableItemDataModel) arguments.get("item");
	}

	public final ColorData getParentColorData() {
		return (ColorData) arguments.get("parentColorData");
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		SeriesFragmentTvArgs that = (SeriesFragmentTvArgs)  object;
		// Presence is compared before value. An instance built from a map without groupId differs
		// from one whose groupId defaulted to "home", even though that one's getter is non-null.
		if (arguments.containsKey("groupId") != that.arguments.containsKey("groupId")) {
			return false;
		}
		if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
			return false;
		}
		if (arguments.containsKey("item") != that.arguments.containsKey("item")) {
			return false;
		}
		if (getItem() != null ? !getItem().equals(that.getItem()) : that.getItem() != null) {
			return false;
		}
		if (arguments.containsKey("parentColorData") != that.arguments.containsKey("parentColorData")) {
			return false;
		}
		if (getParentColorData() != null ? !getParentColorData().equals(that.getParentColorData()) : that.getParentColorData() != null) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		// Standard 31-multiplier hash. With all three values null, it gives 31, then 961, then
		// 29791.
		result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
		result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
		result = 31 * result + (getParentColorData() != null ? getParentColorData().hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "SeriesFragmentTvArgs{" +
				"groupId=" + getGroupId() +
				", item=" + getItem() +
				", parentColorData=" + getParentColorData() +
				"}";
	}

	/**
	 * Copies every entry of the given map without any validation, so required keys may be missing.
	 */
	@SuppressWarnings("unchecked")
	public SeriesFragmentTvArgs(HashMap argumentsMap) {
		this.arguments.putAll(argumentsMap);
	}

	/**
	 * Starts a map with the required item, rejecting null at construction.
	 */
	public static final class Builder {
		public final HashMap arguments = new HashMap();

		@SuppressWarnings("unchecked")
		public Builder(PlayableItemDataModel item) {
			if (item == null) {
				throw new IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value.");
			}
			this.arguments.put("item", item);
		}
	}
}
