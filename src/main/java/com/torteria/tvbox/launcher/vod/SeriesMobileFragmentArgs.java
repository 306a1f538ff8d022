/*
 * Parses and holds the mobile series screen's navigation arguments, a group id and an item, in a
 * name-keyed map. fromBundle defaults groupId to "home" when the key is absent, rejects a null
 * groupId that is present, and requires a non-null item. equals, hashCode and toString use both
 * values.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.models.PlayableItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class SeriesMobileFragmentArgs {

	public final HashMap arguments = new HashMap();

	private SeriesMobileFragmentArgs() {

	}

	@SuppressWarnings("unchecked")
	public static SeriesMobileFragmentArgs fromBundle(Bundle bundle) {
		SeriesMobileFragmentArgs __result = new SeriesMobileFragmentArgs();
		// Setting the class loader lets the Parcelable or Serializable item be read back from the
		// bundle.
		bundle.setClassLoader(SeriesMobileFragmentArgs.class.getClassLoader());
		// An absent key yields "home", but a key holding null throws IllegalArgumentException.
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
		// A missing item key throws before any type check or read.
		if (!bundle.containsKey("item")) {
			throw new IllegalArgumentException("Required argument \"item\" is missing and does not have an android:defaultValue");
		}
		if (!Parcelable.class.isAssignableFrom(PlayableItemDataModel.class) && !Serializable.class.isAssignableFrom(PlayableItemDataModel.class)) {
			throw new UnsupportedOperationException(PlayableItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		// Read untyped and cast, since the type guard above has already confirmed the class can be
		// stored in a bundle.
		PlayableItemDataModel item = (PlayableItemDataModel) bundle.get("item");
		if (item == null) {
			throw new IllegalArgumentException("Argument \"item\" is marked as non-null but was passed a null value.");
		}
		__result.arguments.put("item", item);
		return __result;
	}

	public final String getGroupId() {
		return (String) arguments.get("groupId");
	}

	public final PlayableItemDataModel getItem() {
		return (PlayableItemDataModel) arguments.get("item");
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		SeriesMobileFragmentArgs that = (SeriesMobileFragmentArgs)  object;
		// Key presence is compared before values, so a groupId key missing on one side makes the
		// objects unequal even if the other holds null.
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
		return true;
	}

	@Override
	public final int hashCode() {
		// With both values null, the result goes 31, then 961.
		int result = 1;
		result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
		result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "SeriesMobileFragmentArgs{" +
				"groupId=" + getGroupId() +
				", item=" + getItem() +
				"}";
	}

	/**
	 * Begins an argument map holding only the required item, refusing null.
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

	/**
	 * Copies the caller's map entries as given, with no checks on required keys.
	 */
	@SuppressWarnings("unchecked")
	public SeriesMobileFragmentArgs(HashMap argumentsMap) {
		this.arguments.putAll(argumentsMap);
	}
}
