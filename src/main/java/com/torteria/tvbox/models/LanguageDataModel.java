/*
 * Language entry keyed by its language string, with the id set to that string's hashCode and
 * selection kept in a public mutable flag. equals requires the exact same class and compares id,
 * string and selected flag, so toggling selection changes both equality and hash.
 */
package com.torteria.tvbox.models;

import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class LanguageDataModel implements DataModel
{
    /**
     * Leaves mLang null and mId 0 until the fields are set directly.
     */
    public LanguageDataModel() {}

    public LanguageDataModel(String aLang)
    {
        mIsSelected = false;

        // Null and empty input both end up as the same empty string and therefore the same id.
        if (TextUtils.isEmpty(aLang))
            aLang = "";
        mLang = aLang;
        mId = mLang.hashCode();

        mIsSelected = false;
    }

    public String mLang;

    public boolean mIsSelected = false;

    public long mId;

    @Override
    public final long getId() {return mId;}

    @Override
    public final boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        LanguageDataModel that = (LanguageDataModel) o;

        if (mId != that.mId) return false;
        if (!TextUtils.equals(mLang, that.mLang)) return false;
        //noinspection RedundantIfStatement
        if (mIsSelected != that.mIsSelected) return false;

        return true;
    }

    @Override
    public final int hashCode() {return Objects.hash(mId, mLang, mIsSelected);}

    @Override
    public final String toString()
    {
        return "LanguageDataModel{"
            + "mId=" + mId
            + ", mLang='" + mLang + '\''
            + ", mIsSelected=" + mIsSelected
            + '}';
    }
}
