/*
 * Reads the event-details arguments from a Bundle into a map and exposes the single required
 * argument, epgItem. fromBundle throws IllegalArgumentException when epgItem is missing or null,
 * so getEpgItem on an instance it built does not return null. equals, hashCode and toString all
 * use that same value.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torteria.tvbox.models.EpgDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class EventDetailsFragmentArgs
{
    public final HashMap values = new HashMap();

    private EventDetailsFragmentArgs()
    {
    }

    @SuppressWarnings("unchecked")
    public static com.torteria.tvbox.guide.EventDetailsFragmentArgs fromBundle(@NonNull Bundle bundle)
    {
        com.torteria.tvbox.guide.EventDetailsFragmentArgs __result = new com.torteria.tvbox.guide.EventDetailsFragmentArgs();
        // Sets the class loader before reading, so the EpgDataModel stored in the bundle can be
        // unmarshalled with this app's classes.
        bundle.setClassLoader(com.torteria.tvbox.guide.EventDetailsFragmentArgs.class.getClassLoader());

        if (bundle.containsKey("epgItem"))
        {
            // Checks at run time that EpgDataModel can travel in a Bundle at all; if it implements
            // neither interface, reading fails with UnsupportedOperationException.
            if (!Parcelable.class.isAssignableFrom(EpgDataModel.class) &&
                    !Serializable.class.isAssignableFrom(EpgDataModel.class))
                throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            EpgDataModel epgItem = (EpgDataModel) bundle.get("epgItem");
            if (epgItem == null)
                throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
            __result.values.put("epgItem", epgItem);
        }
        else
            throw new IllegalArgumentException("Required argument \"epgItem\" is missing and does not have an android:defaultValue");
        return __result;
    }

    public final EpgDataModel getEpgItem()
    {
        return (EpgDataModel) values.get("epgItem");
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;
        com.torteria.tvbox.guide.EventDetailsFragmentArgs that = (com.torteria.tvbox.guide.EventDetailsFragmentArgs) object;

        if (values.containsKey("epgItem") != that.values.containsKey("epgItem"))
            return false;
        if (getEpgItem() != null ? !getEpgItem().equals(that.getEpgItem()) : that.getEpgItem() != null)
            return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        int result = 1;

        // A null item hashes as 0, giving 31 * 1 + 0 = 31, which matches equals treating two null
        // items as equal.
        result = 31 * result + (getEpgItem() != null ? getEpgItem().hashCode() : 0);
        return result;
    }

    @Override
    public final String toString()
    {
        return "EventDetailsFragmentArgs{" +
                "epgItem=" + getEpgItem() +
                "}";
    }
}
