/*
 * Holds an immutable pair of colour ints that can cross a Parcel. equals and hashCode both use
 * just the two values, so two instances with the same colours can stand in for each other as keys.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Start and end colour of a screen's background gradient, handed on to nested screens.
 */
public class ColorData implements Parcelable {
    public final int startColor;
    public final int endColor;

    public ColorData(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof ColorData))
            return false;

        ColorData src = (ColorData) o;

        return startColor == src.startColor && endColor == src.endColor;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(startColor, endColor);
    }

    // region Parcelable
    public static final Creator<ColorData> CREATOR = new Creator<>() {
        @Override
        public ColorData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes startColor,
            // matching the order writeToParcel uses.
            return new ColorData(in.readInt(), in.readInt());
        }

        @Override
        public ColorData[] newArray(int size) {
            return new ColorData[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Start is written before end; swapping these lines would swap the colours when they are
        // read back.
        dest.writeInt(startColor);
        dest.writeInt(endColor);
    }
    // endregion
}
