/*
 * Carries the typed arguments of the VOD details screen. fromBundle copies them from a navigation
 * Bundle into a map, and the getters read them back. vodItem is required and non-null; parentId is
 * optional and stored as null when absent. equals and hashCode compare both key presence and
 * values.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class VodItemDetailsFragmentTvArgs {
	public final HashMap arguments = new HashMap();

	private VodItemDetailsFragmentTvArgs() {
	}

	@NonNull
	public static VodItemDetailsFragmentTvArgs fromBundle(@NonNull Bundle bundle) {
		VodItemDetailsFragmentTvArgs __args = new VodItemDetailsFragmentTvArgs();
		// The bundle's class loader is set to this class's loader so that the VodItemDataModel
		// stored in it can be read back.
		bundle.setClassLoader(VodItemDetailsFragmentTvArgs.class.getClassLoader());
		if (bundle.containsKey("vodItem")) {
			// A type check on the model class, not on the value; it passes whenever
			// VodItemDataModel is Parcelable or Serializable.
			if (!Parcelable.class.isAssignableFrom(VodItemDataModel.class) && !Serializable.class.isAssignableFrom(VodItemDataModel.class)) {
				throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
			} else {
				VodItemDataModel vodItem = (VodItemDataModel) bundle.get("vodItem");
				if (vodItem == null) {
					throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
				} else {
					__args.arguments.put("vodItem", vodItem);
					// parentId is always put, possibly as null, so both keys are present in every
					// instance built by fromBundle.
					if (bundle.containsKey("parentId")) {
						__args.arguments.put("parentId", bundle.getString("parentId"));
						return __args;
					} else {
						__args.arguments.put("parentId", (Object) null);
						return __args;
					}
				}
			}
		} else {
			throw new IllegalArgumentException("Required argument \"vodItem\" is missing and does not have an android:defaultValue");
		}
	}

	@Nullable
	public final String getParentId() {
		return (String) arguments.get("parentId");
	}

	@NonNull
	public final VodItemDataModel getVodItem() {
		return (VodItemDataModel) arguments.get("vodItem");
	}

	@Override
	public final boolean equals(@Nullable Object object) {
		if (this == object) {
			return true;
		} else if ((object != null) && (this.getClass() == object.getClass())) {
			VodItemDetailsFragmentTvArgs that = (VodItemDetailsFragmentTvArgs) object;
			// An argument counts as different if its key is present on one side and absent on the
			// other, even when both getters return null.
			if (this.arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem")) {
				return false;
			} else if (this.getVodItem() != null ? !this.getVodItem().equals(that.getVodItem()) : that.getVodItem() != null) {
				return false;
			} else if (this.arguments.containsKey("parentId") != that.arguments.containsKey("parentId")) {
				return false;
			} else if (this.getParentId() != null ? !this.getParentId().equals(that.getParentId()) : that.getParentId() != null) {
				return false;
			} else return true;
		} else return false;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		// Starts from 1 and multiplies by 31 per field, with null counting as 0; with both values
		// null the result is 31 × (31 × 1 + 0) + 0 = 961.
		result = 31 * result + (getVodItem() != null ? getVodItem().hashCode() : 0);
		result = 31 * result + (getParentId() != null ? getParentId().hashCode() : 0);
		return result;
	}

	@Override
	public final String toString() {
		return "VodItemDetailsFragmentTvArgs{" +
				"vodItem=" + getVodItem() +
				", parentId=" + getParentId() +
				"}";
	}
}
