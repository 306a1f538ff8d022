/*
 * Holds the playable trailer of a VOD item: a reference id, the provider, one URL and the item's
 * metadata. It is built from a VodItemDataModel or from explicit values, and is parceled in the
 * order id, providerId, url, metadata. Equality and hashing cover all four fields.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class TrailerDataModel implements DataModel, Parcelable {
    public int id = Integer.MAX_VALUE; //reference to the original VOD item
    public int providerId = -1;
    public String url = null;
    public ItemMetadataData metadata = null;

    /**
     * Leaves url and metadata null; only the parcel creator uses it and fills them in.
     */
    public TrailerDataModel() {
    }

    /**
     * Takes the VOD's providerId and its first trailer URL.
     */
    public TrailerDataModel(VodItemDataModel src) {
        // A VOD with no usable trailer passes a null URL, which the next constructor turns into an
        // empty string; the metadata instance is shared with the VOD, not copied.
        this(src.id, src.providerId, src.getFirstTrailerUrl(), src.metadata);
    }

    /**
     * Null url and metadata become an empty string and an empty ItemMetadataData, so toString can
     * call getTitle.
     */
    public TrailerDataModel(int id, int providerId, String url, ItemMetadataData metadata) {
        this.id = id;
        this.providerId = providerId;
        this.url = url != null ? url : "";
        this.metadata = metadata != null ? metadata : new ItemMetadataData();
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        if(o == null)
            return false;

        if(!(o instanceof TrailerDataModel))
            return false;

        TrailerDataModel src = (TrailerDataModel) o;

        if(id != src.id)
            return false;

        if(providerId != src.providerId)
            return false;

        if(!Objects.equals(url, src.url))
            return false;

        if(!Objects.equals(metadata, src.metadata))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, providerId, url, metadata);
    }

    @Override
    public final String toString() {
        return "[RefId => " + id + " | Title => " + metadata.getTitle() + "]";
    }

    // region Parcelable
    public static final Creator<TrailerDataModel> CREATOR = new Creator<>() {
        @Override
        public TrailerDataModel createFromParcel(Parcel in) {
            // Starts from the empty constructor, so url and metadata come only from the parcel,
            // without the null replacement the four-argument constructor applies; readTypedObject
            // returns null where null was written.
            TrailerDataModel customModel = new TrailerDataModel();
            customModel.id = in.readInt();
            customModel.providerId = in.readInt();
            customModel.url = in.readString();
            customModel.metadata = in.readTypedObject(ItemMetadataData.CREATOR);
            return customModel;
        }

        @Override
        public TrailerDataModel[] newArray(int size) {
            return new TrailerDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly.
        dest.writeInt(id);
        dest.writeInt(providerId);
        dest.writeString(url);
        dest.writeTypedObject(metadata, 0);
    }
    // endregion
}
