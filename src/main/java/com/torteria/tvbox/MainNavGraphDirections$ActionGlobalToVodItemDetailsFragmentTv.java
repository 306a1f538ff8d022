/*
 * Describes the navigation to the TV variant of the VOD item details screen. It carries a required
 * "vodItem" and an optional "parentId" string in the public arguments map. The item comes only
 * through the constructor, and since there is no setter, parentId can only be put into the map
 * directly. getArguments copies both values into a Bundle, sending null for a missing parent id.
 * equals, hashCode and toString rely on the getters plus the action id of this destination.
 */
package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * A null item throws IllegalArgumentException, so the "vodItem" key exists from construction
     * on.
     */
    public MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv(VodItemDataModel _vodItem) {
        if (_vodItem == null) {
            throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
        }
        arguments.put("vodItem", _vodItem);
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // This block has no default branch. The bundle contains "vodItem" only while the key
        // remains in the map.
        if (arguments.containsKey("vodItem")) {
            VodItemDataModel vodItem = (VodItemDataModel) arguments.get("vodItem");

                // The path depends on the declared class, not the instance, so every non-null item
                // goes the same way. A class that is neither Parcelable nor Serializable throws
                // UnsupportedOperationException at navigation time.
                if (Parcelable.class.isAssignableFrom(VodItemDataModel.class) || vodItem == null) {
                    result.putParcelable("vodItem", Parcelable.class.cast(vodItem));
                } else if (Serializable.class.isAssignableFrom(VodItemDataModel.class)) {
                    result.putSerializable("vodItem", Serializable.class.cast(vodItem));
                } else {
                    throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }

        }
        if (arguments.containsKey("parentId")) {
            String parentId = (String) arguments.get("parentId");

                result.putString("parentId", parentId);

        } else {
            // The key is always present in the bundle, and the receiving side sees null when no
            // parent id was stored.
            result.putString("parentId", null);
        }
        return result;
    }

    public VodItemDataModel getVodItem() {
        return (VodItemDataModel) arguments.get("vodItem");
    }

    public String getParentId() {
        return (String) arguments.get("parentId");
    }

    @Override
    public int getActionId() {
        return R.id.action_global_to_vodItemDetailsFragmentTv;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv that = (MainNavGraphDirections$ActionGlobalToVodItemDetailsFragmentTv) object;
        if (arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem")) {
            return false;
        }
        if (getVodItem() != null ? !getVodItem().equals(that.getVodItem()) : that.getVodItem() != null) {
            return false;
        }
        if (arguments.containsKey("parentId") != that.arguments.containsKey("parentId")) {
            return false;
        }
        // Null-aware comparison of string contents: two missing ids match, but a missing id never
        // matches a present one.
        if (getParentId() != null ? !getParentId().equals(that.getParentId()) : that.getParentId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getVodItem() != null ? getVodItem().hashCode() : 0);
        // With a null parentId this step only multiplies by 31. For an item hash h, the result is
        // 31*31*(31+h) plus the action id.
        result = 31 * result + (getParentId() != null ? getParentId().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionGlobalToVodItemDetailsFragmentTv(actionId=" + getActionId() + "){"
            + "vodItem=" + getVodItem()
            + ", parentId=" + getParentId()
            + "}";
    }
}
