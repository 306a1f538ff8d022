/*
 * Carries one required epgItem argument for the navigation action from the tablet guide to the
 * event details screen. The constructor rejects null and stores the item in the arguments map.
 * getArguments copies the item into a Bundle as a Parcelable or a Serializable, depending on what
 * EpgDataModel implements, and the navigation controller pairs that Bundle with getActionId. Two
 * instances are equal when their items are equal.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class TabletEpgFragmentDirections$ActionTabletEpgFragmentToEpgEventDetails implements NavDirections {
  public final HashMap arguments = new HashMap();

  public TabletEpgFragmentDirections$ActionTabletEpgFragmentToEpgEventDetails(EpgCacDataModel epgItem) {
    if (epgItem == null) {
        throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("epgItem", epgItem);
  }

  @Override
  public final Bundle getArguments() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("epgItem")) {
      EpgDataModel epgItem = (EpgDataModel) arguments.get("epgItem");
      // The check is made on the declared class, not on the value, and a null item is also stored
      // through putParcelable.
      if (Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgItem == null) {
        __result.putParcelable("epgItem", Parcelable.class.cast(epgItem));
      } else if (Serializable.class.isAssignableFrom(EpgDataModel.class)) {
        __result.putSerializable("epgItem", Serializable.class.cast(epgItem));
      } else {
        // Reached only when EpgDataModel implements neither interface, in which case navigation
        // fails at run time.
        throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  public final int getActionId() {
    return R.id.action_tabletEpgFragment_to_epgEventDetails;
  }

  public final EpgDataModel getEpgItem() {
    return (EpgDataModel) arguments.get("epgItem");
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    TabletEpgFragmentDirections$ActionTabletEpgFragmentToEpgEventDetails that = (TabletEpgFragmentDirections$ActionTabletEpgFragmentToEpgEventDetails) object;
    // Instances differ if only one of them holds the key; otherwise the items are compared with
    // equals, and two nulls count as equal.
    if (arguments.containsKey("epgItem") != that.arguments.containsKey("epgItem")) {
      return false;
    }
    if (getEpgItem() != null ? !getEpgItem().equals(that.getEpgItem()) : that.getEpgItem() != null) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int __result = 1;
    // Only the item and the action id feed the hash. The action id is the same for every instance,
    // so equal objects keep equal hashes.
    __result = 31 * __result + (getEpgItem() != null ? getEpgItem().hashCode() : 0);
    __result = 31 * __result + getActionId();
    return __result;
  }

  @Override
  public final String toString() {
    return "ActionTabletEpgFragmentToEpgEventDetails(actionId=" + getActionId() + "){"
        + "epgItem=" + getEpgItem()
        + "}";
  }
}
