/*
 * Describes the navigation to a VOD item details screen, carrying a required "vodItem" and a
 * "parentId" string in the public arguments map. The constructor stores the item, and getArguments
 * copies both values into a Bundle. equals, hashCode and toString work through the getters and the
 * action id. The class has no parentId setter, so that key is filled only through the map, and a
 * missing one is both sent and read as null.
 */
package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * Null is rejected with IllegalArgumentException, so every new object starts with a non-null
     * "vodItem".
     */
    public MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment(VodItemDataModel _vodItem) {
        if (_vodItem == null) {
            throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
        }
        arguments.put("vodItem", _vodItem);
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // There is no else branch here. If "vodItem" were removed from the public map, the bundle
        // would simply lack that key.
        if (arguments.containsKey("vodItem")) {
            VodItemDataModel vodItem = (VodItemDataModel) arguments.get("vodItem");

                // The branch is chosen by the declared class VodItemDataModel, so every non-null
                // item is written the same way. An unsupported class fails here, when navigation
                // asks for the arguments.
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
            // Writing null keeps the key present in the bundle even when no parent id was given.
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
        return R.id.action_global_to_vodItemDetailsFragment;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment that = (MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment) object;
        if (arguments.containsKey("vodItem") != that.arguments.containsKey("vodItem")) {
            return false;
        }
        if (getVodItem() != null ? !getVodItem().equals(that.getVodItem()) : that.getVodItem() != null) {
            return false;
        }
        if (arguments.containsKey("parentId") != that.arguments.containsKey("parentId")) {
            return false;
        }
        // String contents are compared with equals rather than by reference, and two missing ids
        // count as equal.
        if (getParentId() != null ? !getParentId().equals(that.getParentId()) : that.getParentId() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getVodItem() != null ? getVodItem().hashCode() : 0);
        result = 31 * result + (getParentId() != null ? getParentId().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionGlobalToVodItemDetailsFragment(actionId=" + getActionId() + "){"
            + "vodItem=" + getVodItem()
            + ", parentId=" + getParentId()
            + "}";
    }
}
