/*
 * Describes the navigation from the player to an EPG details destination, carrying one required
 * argument, "epgItem". The constructor stores it in the public arguments map. getArguments copies
 * it into a Bundle, and getEpgItem reads it back as EpgDataModel. equals, hashCode and toString
 * all use that getter together with the action id.
 */
package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * Throws IllegalArgumentException on null, so the key is present from construction on.
     */
    public MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment(EpgCacDataModel _epgItem) {
        if (_epgItem == null) {
            throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
        }
        arguments.put("epgItem", _epgItem);
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // There is no default branch, so the bundle holds "epgItem" only while the key stays in
        // the map.
        if (arguments.containsKey("epgItem")) {
            EpgDataModel epgItem = (EpgDataModel) arguments.get("epgItem");

                // The path is decided by the declared class EpgDataModel, so each non-null item
                // goes the same way. A class that is neither Parcelable nor Serializable throws
                // here when navigation asks for the arguments.
                if (Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgItem == null) {
                    result.putParcelable("epgItem", Parcelable.class.cast(epgItem));
                } else if (Serializable.class.isAssignableFrom(EpgDataModel.class)) {
                    result.putSerializable("epgItem", Serializable.class.cast(epgItem));
                } else {
                    throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }

        }
        return result;
    }

    public EpgDataModel getEpgItem() {
        return (EpgDataModel) arguments.get("epgItem");
    }

    @Override
    public int getActionId() {
        return R.id.action_player_to_tabletEpgDetailsFragment;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment that = (MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment) object;
        if (arguments.containsKey("epgItem") != that.arguments.containsKey("epgItem")) {
            return false;
        }
        if (getEpgItem() != null ? !getEpgItem().equals(that.getEpgItem()) : that.getEpgItem() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Worked example: for an item hash h, result goes from 1 to 31+h and ends as 31*(31+h)
        // plus the action id.
        result = 31 * result + (getEpgItem() != null ? getEpgItem().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionPlayerToTabletEpgDetailsFragment(actionId=" + getActionId() + "){"
            + "epgItem=" + getEpgItem()
            + "}";
    }
}
