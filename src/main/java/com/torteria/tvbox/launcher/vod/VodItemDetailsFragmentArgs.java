/*
 * Holds the navigation arguments of the VOD details screen. fromBundle copies the required
 * "vodItem" and the optional "parentId" from a Bundle into a map, and the getters read them back.
 * equals, hashCode and toString are all based on those two values.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.os.Parcelable;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

public class VodItemDetailsFragmentArgs
{
    /**
     * Raw map keyed by argument name; after fromBundle it always holds both keys, with parentId
     * possibly null.
     */
    public final HashMap arguments = new HashMap();

    /**
     * Private, so instances are made only through fromBundle.
     */
    private VodItemDetailsFragmentArgs()
    {

    }

    public static VodItemDetailsFragmentArgs fromBundle(Bundle bundle)
    {
        VodItemDetailsFragmentArgs result = new VodItemDetailsFragmentArgs();
        // Sets this class's loader so the parcelled item can be rebuilt with the app's own
        // classes.
        bundle.setClassLoader(VodItemDetailsFragmentArgs.class.getClassLoader());

        if(bundle.containsKey("vodItem"))
        {
            VodItemDataModel vodItem;
            // A type that is neither Parcelable nor Serializable cannot come from a Bundle, so it
            // fails with an exception.
            if(Parcelable.class.isAssignableFrom(VodItemDataModel.class) || Serializable.class.isAssignableFrom(VodItemDataModel.class))
                vodItem = (VodItemDataModel) bundle.get("vodItem");
            else
                throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");

            // A stored null is rejected just like a missing key.
            if(vodItem==null)
                throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");

            result.arguments.put("vodItem", vodItem);
        }
        else
            throw new IllegalArgumentException("Required argument \"vodItem\" is missing and does not have an android:defaultValue");

        // A missing parentId is still stored as null, so containsKey is true either way.
        if(bundle.containsKey("parentId"))
        {
            String parentId = bundle.getString("parentId");
            result.arguments.put("parentId", parentId);
        }
        else
            result.arguments.put("parentId", null);

        return result;
    }

    public final String getParentId()
    {
        return (String) arguments.get("parentId");
    }

    public final VodItemDataModel getVodItem()
    {
        return (VodItemDataModel) arguments.get("vodItem");
    }

    @Override
    public final boolean equals(Object object)
    {
        if(this==object)
            return true;
        if(object==null || getClass()!=object.getClass())
            return false;

        VodItemDetailsFragmentArgs that = (VodItemDetailsFragmentArgs)object;

        if(arguments.containsKey("vodItem")!=that.arguments.containsKey("vodItem"))
            return false;
        // Compares by equals and treats two nulls as equal.
        if(getVodItem()!=null ? !getVodItem().equals(that.getVodItem()) : that.getVodItem()!=null)
            return false;
        if(arguments.containsKey("parentId")!=that.arguments.containsKey("parentId"))
            return false;
        if(getParentId()!=null ? !getParentId().equals(that.getParentId()) : that.getParentId()!=null)
            return false;

        return true;
    }

    @Override
    public final int hashCode()
    {
        int result = 1;
        // With both values null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = 31*result + (getVodItem()!=null ? getVodItem().hashCode() : 0);
        result = 31*result + (getParentId()!=null ? getParentId().hashCode() : 0);
        return result;
    }

    @Override
    public final String toString()
    {
        return "VodItemDetailsFragmentArgs{"+"vodItem="+getVodItem()+", parentId="+getParentId()+"}";
    }
}
