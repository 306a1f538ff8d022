/*
 * Describes the navigation action from the VOD details screen to the similar-VOD screen. Callers
 * put values into the public arguments map. getArguments then turns them into a Bundle and fills
 * in a default for every key that was not put. getActionId names the navigation action, and
 * equals, hashCode and toString cover all five arguments.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.torteria.tvbox.models.ColorData;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment implements NavDirections {
	/**
	 * Values are put directly by callers and read back uncast-checked by the getters, so each key
	 * must hold the type its getter casts to.
	 */
	public final HashMap arguments = new HashMap();

	// Accessor constructor for callers outside this class; the argument is not used.
	public VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment(int ignored) {
		this();
	}

	private VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment() {
	}

	@NonNull
	@Override
	public final Bundle getArguments() {
		// Every one of the five keys is written to the bundle, using defaults when absent: "vod",
		// "row", false, null and null.
		Bundle __result = new Bundle();
		if (this.arguments.containsKey("groupId")) {
			__result.putString("groupId", (String) this.arguments.get("groupId"));
		} else {
			__result.putString("groupId", "vod");
		}
		if (this.arguments.containsKey("groupTemplate")) {
			__result.putString("groupTemplate", (String) this.arguments.get("groupTemplate"));
		} else {
			__result.putString("groupTemplate", "row");
		}
		if (this.arguments.containsKey("isInnerGroup")) {
			__result.putBoolean("isInnerGroup", (Boolean) this.arguments.get("isInnerGroup"));
		} else {
			__result.putBoolean("isInnerGroup", false);
		}
		if (this.arguments.containsKey("parentGroupTitle")) {
			__result.putString("parentGroupTitle", (String) this.arguments.get("parentGroupTitle"));
		} else {
			__result.putString("parentGroupTitle", null);
		}
		if (this.arguments.containsKey("parentColorData")) {
			ColorData parentColorData = (ColorData) this.arguments.get("parentColorData");
			// Parcelable is used when ColorData is Parcelable or the value is null; otherwise a
			// Serializable ColorData is put with putSerializable, and any other type throws. A
			// null value therefore goes through putParcelable.
			if (!Parcelable.class.isAssignableFrom(ColorData.class) && parentColorData != null) {
				if (Serializable.class.isAssignableFrom(ColorData.class)) {
					__result.putSerializable("parentColorData", (Serializable) Serializable.class.cast(parentColorData));
				} else {
					throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
				}
			} else {
				__result.putParcelable("parentColorData", (Parcelable) Parcelable.class.cast(parentColorData));
			}
		} else {
			// An absent parentColorData is written as an explicit null entry, so the receiver sees
			// the key as present.
			__result.putSerializable("parentColorData", null);
		}
		return __result;
	}

	@Override
	public final int getActionId() {
		return R.id.action_vodItem_to_similarVodTvFragment;
	}

	@NonNull
	public final String getGroupId() {
		// Returns null when groupId was never put; the "vod" default applies only in getArguments.
		return (String) this.arguments.get("groupId");
	}

	@NonNull
	public final String getGroupTemplate() {
		// Returns null when groupTemplate was never put; the "row" default exists only in the
		// bundle.
		return (String) this.arguments.get("groupTemplate");
	}

	public final boolean isInnerGroup() {
		// Returns false, like the bundle default, if "isInnerGroup" was never put.
		return Boolean.TRUE.equals(this.arguments.get("isInnerGroup"));
	}

	@Nullable
	public final String getParentGroupTitle() {
		return (String) this.arguments.get("parentGroupTitle");
	}

	@Nullable
	public final ColorData getParentColorData() {
		return (ColorData) this.arguments.get("parentColorData");
	}

	@Override
	public final boolean equals(@Nullable Object object) {
		if (this == object) {
			return true;
		} else if ((object != null) && (this.getClass() == object.getClass())) {
			VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment that = (VodItemDetailsFragmentTvDirections$ActionVodItemToSimilarVodTvFragment) object;
			if (this.arguments.containsKey("groupId") != that.arguments.containsKey("groupId")) {
				return false;
			} else if (this.getGroupId() != null ? !this.getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
				return false;
			} else if (this.arguments.containsKey("groupTemplate") != that.arguments.containsKey("groupTemplate")) {
				return false;
			} else if (this.getGroupTemplate() != null ? !this.getGroupTemplate().equals(that.getGroupTemplate()) : that.getGroupTemplate() != null) {
				return false;
			} else if (this.arguments.containsKey("isInnerGroup") != that.arguments.containsKey("isInnerGroup")) {
				return false;
			} else if (this.isInnerGroup() != that.isInnerGroup()) {
				return false;
			} else if (this.arguments.containsKey("parentGroupTitle") != that.arguments.containsKey("parentGroupTitle")) {
				return false;
			} else if (this.getParentGroupTitle() != null ? !this.getParentGroupTitle().equals(that.getParentGroupTitle()) : that.getParentGroupTitle() != null) {
				return false;
			} else if (this.arguments.containsKey("parentColorData") != that.arguments.containsKey("parentColorData")) {
				return false;
			} else if (this.getParentColorData() != null ? !this.getParentColorData().equals(that.getParentColorData()) : that.getParentColorData() != null) {
				return false;
			} else return true;
		} else return false;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
		result = 31 * result + (getGroupTemplate() != null ? getGroupTemplate().hashCode() : 0);
		// The flag adds 1 or 0; the other fields add their hash, or 0 for null.
		result = 31 * result + (isInnerGroup() ? 1 : 0);
		result = 31 * result + (getParentGroupTitle() != null ? getParentGroupTitle().hashCode() : 0);
		result = 31 * result + (getParentColorData() != null ? getParentColorData().hashCode() : 0);
		// The action id is mixed in last, so the hash depends on it as well as on the argument
		// values.
		result = 31 * result + R.id.action_vodItem_to_similarVodTvFragment;
		return result;
	}

	@Override
	public final String toString() {
		return "ActionVodItemToSimilarVodTvFragment(actionId=" + R.id.action_vodItem_to_similarVodTvFragment + "){" +
				"groupId=" + getGroupId() + ", " +
				"groupTemplate=" + getGroupTemplate() + ", " +
				"isInnerGroup=" + isInnerGroup() + ", " +
				"parentGroupTitle=" + getParentGroupTitle() + ", " +
				"parentColorData=" + getParentColorData() +
				"}";
	}
}
