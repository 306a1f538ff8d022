package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Trailer entry that points back to a VOD item through id.
 */
public class TrailerDataModel implements DataModel, Parcelable {
    public int id = Integer.MAX_VALUE; //reference to the original VOD item
    public int position = -1;
    public String name = null;
    public ItemMetadataData metadata = null;

    /**
     * Leaves name and metadata null; only the parcel creator uses it and fills them in.
     */
    public TrailerDataModel() {
    }

    /**
     * The VOD's providerId is passed as the position and its first trailer URL as the name.
     */
    public TrailerDataModel(VodItemDataModel src) {
        this(src.id, src.providerId, src.getFirstTrailerUrl(), src.metadata);
    }

    /**
     * Null name and metadata become an empty string and an empty ItemMetadataData, so toString can
     * call getTitle.
     */
    public TrailerDataModel(int id, int position, String name, ItemMetadataData metadata) {
        this.id = id;
        this.position = position;
        this.name = name != null ? name : "";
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

        if(position != src.position)
            return false;

        if(!Objects.equals(name, src.name))
            return false;

        if(!Objects.equals(metadata, src.metadata))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, position, name, metadata);
    }

    /**
     * Calls metadata.getTitle(), so metadata must not be null here.
     */
    @Override
    public final String toString() {
        return "[RefId => " + id + " | Title => " + metadata.getTitle() + "]";
    }

    // region Parcelable
    public static final Creator<TrailerDataModel> CREATOR = new Creator<>() {
        @Override
        public TrailerDataModel createFromParcel(Parcel in) {
            TrailerDataModel customModel = new TrailerDataModel();
            customModel.id = in.readInt();
            customModel.position = in.readInt();
            customModel.name = in.readString();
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

    /**
     * Write order must match createFromParcel.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(position);
        dest.writeString(name);
        dest.writeTypedObject(metadata, 0);
    }
    // endregion
}
