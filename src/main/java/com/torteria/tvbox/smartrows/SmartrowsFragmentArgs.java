/*
 * Holds the arguments of the smartrows screen in a string-keyed map and rebuilds them from a
 * Bundle. fromBundle fills all five keys, each with the bundle's value or a default ("home",
 * "row", false, null, null), so every getter finds its key afterwards; the map constructor instead
 * copies only the keys the caller supplies. equals, hashCode and toString all read through the
 * same getters, so two instances compare equal when they have the same keys present and equal
 * values under them.
 */
package com.torteria.tvbox.smartrows;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.models.ColorData;

import java.io.Serializable;
import java.util.HashMap;

public class SmartrowsFragmentArgs {

    /**
     * Backing store for every getter; it is public and mutable, and navigateToItem reads it
     * directly to fill a Bundle key by key.
     */
    public final HashMap arguments = new HashMap();

    private SmartrowsFragmentArgs() {}

    /**
     * Copies the entries, so later changes to the passed map are not seen here; keys it lacks stay
     * absent, so their getters return null and isInnerGroup cannot unbox.
     */
    public SmartrowsFragmentArgs(HashMap map) {
        arguments.putAll(map);
    }

    @SuppressWarnings("unchecked")
    public static SmartrowsFragmentArgs fromBundle(@NonNull Bundle bundle) {
        SmartrowsFragmentArgs __result = new SmartrowsFragmentArgs();
        // The class loader is set first so that app classes such as ColorData can be unmarshalled
        // when bundle.get is called below.
        bundle.setClassLoader(SmartrowsFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("groupId")) {
            String groupId;
            groupId = bundle.getString("groupId");
            // A key that is present but holds null is rejected, while a missing key falls back to
            // the default: no groupId gives "home", groupId mapped to null throws.
            if (groupId == null) {
                throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("groupId", groupId);
        } else {
            __result.arguments.put("groupId", "home");
        }
        if (bundle.containsKey("groupTemplate")) {
            String groupTemplate;
            groupTemplate = bundle.getString("groupTemplate");
            if (groupTemplate == null) {
                throw new IllegalArgumentException("Argument \"groupTemplate\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("groupTemplate", groupTemplate);
        } else {
            __result.arguments.put("groupTemplate", "row");
        }
        if (bundle.containsKey("isInnerGroup")) {
            boolean isInnerGroup;
            isInnerGroup = bundle.getBoolean("isInnerGroup");
            __result.arguments.put("isInnerGroup", isInnerGroup);
        } else {
            __result.arguments.put("isInnerGroup", false);
        }
        if (bundle.containsKey("parentGroupTitle")) {
            String parentGroupTitle;
            // Unlike groupId and groupTemplate, a null title is stored as it is rather than
            // rejected.
            parentGroupTitle = bundle.getString("parentGroupTitle");
            __result.arguments.put("parentGroupTitle", parentGroupTitle);
        } else {
            __result.arguments.put("parentGroupTitle", null);
        }
        if (bundle.containsKey("parentColorData")) {
            ColorData parentColorData;
            // Both checks look at the ColorData class, not the value, so the branch taken is the
            // same on every call; the value is read with an untyped get and cast, which throws
            // ClassCastException if the key holds another type.
            if (Parcelable.class.isAssignableFrom(ColorData.class) || Serializable.class.isAssignableFrom(ColorData.class)) {
                parentColorData = (ColorData) bundle.get("parentColorData");
            } else {
                throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            __result.arguments.put("parentColorData", parentColorData);
        } else {
            __result.arguments.put("parentColorData", null);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public final String getGroupId() {
        return (String) arguments.get("groupId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public final String getGroupTemplate() {
        return (String) arguments.get("groupTemplate");
    }

    /**
     * Unboxes the stored Boolean, so it throws NullPointerException when the key is missing or
     * null; an instance from fromBundle always has it, one from the map constructor only if the
     * caller put it.
     */
    @SuppressWarnings("unchecked")
    public final boolean isInnerGroup() {
        return (boolean) arguments.get("isInnerGroup");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public final String getParentGroupTitle() {
        return (String) arguments.get("parentGroupTitle");
    }

    @SuppressWarnings("unchecked")
    @Nullable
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
        SmartrowsFragmentArgs that = (SmartrowsFragmentArgs) object;
        // Key presence is compared before the values, so a missing key and a key mapped to null
        // count as different even though both getters return null.
        if (arguments.containsKey("groupId") != that.arguments.containsKey("groupId")) {
            return false;
        }
        if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
            return false;
        }
        if (arguments.containsKey("groupTemplate") != that.arguments.containsKey("groupTemplate")) {
            return false;
        }
        if (getGroupTemplate() != null ? !getGroupTemplate().equals(that.getGroupTemplate()) : that.getGroupTemplate() != null) {
            return false;
        }
        if (arguments.containsKey("isInnerGroup") != that.arguments.containsKey("isInnerGroup")) {
            return false;
        }
        if (isInnerGroup() != that.isInnerGroup()) {
            return false;
        }
        if (arguments.containsKey("parentGroupTitle") != that.arguments.containsKey("parentGroupTitle")) {
            return false;
        }
        if (getParentGroupTitle() != null ? !getParentGroupTitle().equals(that.getParentGroupTitle()) : that.getParentGroupTitle() != null) {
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
        // Combines the same five values that equals compares, using the 31-multiplier scheme, with
        // null as 0 and the flag as 1 or 0, so equal instances hash alike.
        int result = 1;
        result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
        result = 31 * result + (getGroupTemplate() != null ? getGroupTemplate().hashCode() : 0);
        result = 31 * result + (isInnerGroup() ? 1 : 0);
        result = 31 * result + (getParentGroupTitle() != null ? getParentGroupTitle().hashCode() : 0);
        result = 31 * result + (getParentColorData() != null ? getParentColorData().hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "SmartrowsFragmentArgs{"
            + "groupId=" + getGroupId()
            + ", groupTemplate=" + getGroupTemplate()
            + ", isInnerGroup=" + isInnerGroup()
            + ", parentGroupTitle=" + getParentGroupTitle()
            + ", parentColorData=" + getParentColorData()
            + "}";
    }

    /**
     * Carries only an empty map; callers fill it by key and pass it to the map constructor, as
     * navigateToItem does.
     */
    public static final class Builder {

        public final HashMap arguments = new HashMap();
    }
}
