/*
 * Describes one web view to place on screen: an id, a flags value, the page URL, its size, its
 * origin point and an enabled switch. All fields are final, so an instance is fixed once built.
 * The public constructor sets enabled to true, while the parcel constructor reads it from the
 * stream. Equality and hashing use all six fields.
 */
package com.torteria.tvbox.models;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class WebViewDataModel implements DataModel, Parcelable {
    public final int id, flags;
    public final String url;
    public final Size size;
    public final Point origin;
    public final boolean enabled;

    public WebViewDataModel(int id, int flags, String url, Size size, Point origin) {
        this.id = id;
        this.flags = flags;
        this.url = url;
        this.size = size;
        this.origin = origin;
        this.enabled = true;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof WebViewDataModel))
            return false;

        WebViewDataModel src = (WebViewDataModel) o;

        return id == src.id && flags == src.flags && Objects.equals(url, src.url) && Objects.equals(size, src.size) && Objects.equals(origin, src.origin) && enabled == src.enabled;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, flags, url, size, origin, enabled);
    }

    // region Parcelable
    public WebViewDataModel(Parcel in) {
        id = in.readInt();
        flags = in.readInt();
        url = in.readString();
        size = in.readSize();
        // Java evaluates arguments left to right, so x is read before y, matching the write order
        // below.
        origin = new Point(in.readInt(), in.readInt());
        // enabled is carried as an int, 1 for true; any other value reads back as false.
        enabled = in.readInt() == 1;
    }

    public static final Creator<WebViewDataModel> CREATOR = new Creator<>() {
        @Override
        public WebViewDataModel createFromParcel(Parcel in) {
            return new WebViewDataModel(in);
        }

        @Override
        public WebViewDataModel[] newArray(int size) {
            return new WebViewDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The flags parameter shadows the field, so this.flags is needed to write the model's own
        // value rather than the parcel flags.
        dest.writeInt(this.flags);
        dest.writeString(url);
        dest.writeSize(size);
        // origin must be non-null when writing, because its coordinates are read directly.
        dest.writeInt(origin.x);
        dest.writeInt(origin.y);
        dest.writeInt(enabled ? 1 : 0);
    }
    // endregion
}
