/*
 * Describes one video-on-demand catalog item: texts, logo, trailer URLs, duration, metadata,
 * provider, kind and price list. The public constructors all lead to the eleven-argument one,
 * which replaces each null reference and a negative duration with a default, so an item built that
 * way has no null fields. The Parcel constructor instead assigns fields straight from the parcel,
 * in the order writeToParcel wrote them, without that replacement. Equality and hashing cover
 * every field, including the price list element by element.
 */
package com.torteria.tvbox.models;

import compat.ParcelLists;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VodItemDataModel implements DataModel, Parcelable {
    public int id = Integer.MAX_VALUE;
    public String logoUrl = null, originalTitle = null;
    public String description = null;
    public List<String> trailerUrls;
    public long duration = 0;
    public ItemMetadataData metadata = null;
    public boolean purchasable = false;
    public int providerId = -1;
    public Type type = null;
    public List<VodItemPriceDataModel> prices;
    public enum Type { S_VOD, T_VOD, NONE }

    public VodItemDataModel() {
        // Yields an item with empty strings, new empty lists, a blank ItemMetadataData, duration 0
        // and type S_VOD.
        this(Integer.MAX_VALUE, null, null, null, null, 0, null, false, -1, null, null);
    }

    public VodItemDataModel(int id, String logoUrl, String originalTitle, String description, List<String> trailerUrls, long duration, ItemMetadataData metadata, boolean purchasable, int providerId, Type type, List<VodItemPriceDataModel> prices) {
        this.id = id;
        this.logoUrl = logoUrl != null ? logoUrl : "";
        this.originalTitle = originalTitle != null ? originalTitle : "";
        this.description = description != null ? description : "";
        // The trailerUrls and prices lists are stored as passed, not copied, so a caller who keeps
        // a reference shares the list with this item.
        this.trailerUrls = trailerUrls != null ? trailerUrls : new ArrayList<>();
        // A negative duration such as -30 is stored as 0; zero and positive values are kept
        // unchanged.
        this.duration = duration >= 0 ? duration : 0;
        this.metadata = metadata != null ? metadata : new ItemMetadataData();
        this.purchasable = purchasable;
        this.providerId = providerId;
        // A null type becomes S_VOD, not NONE.
        this.type = type != null ? type : Type.S_VOD;
        this.prices = prices != null ? prices : new ArrayList<>();
    }

    @Override
    public final long getId() {
        return id;
    }

    /**
     * Copies trailerUrls and metadata but keeps the prices list shared with src.
     */
    public VodItemDataModel(VodItemDataModel src, String originalTitle, String description) {
        this(src.id, src.logoUrl, originalTitle, description, new ArrayList<>(src.trailerUrls), src.duration, new ItemMetadataData(src.metadata), src.purchasable, src.providerId, src.type, src.prices);
    }

    /**
     * Returns null when there are no trailer URLs or the first one is empty, so callers must
     * handle null.
     */
    public final String getFirstTrailerUrl() {
        return trailerUrls.size() > 0 && !TextUtils.isEmpty(trailerUrls.get(0)) ? trailerUrls.get(0) : null;
    }

    @Override
    public final boolean equals(Object o) {
        if(o == null)
            return false;

        if(!(o instanceof VodItemDataModel))
            return false;

        VodItemDataModel src = (VodItemDataModel) o;

        if(id != src.id)
            return false;

        if(!Objects.equals(logoUrl, src.logoUrl))
            return false;

        if(!Objects.equals(originalTitle, src.originalTitle))
            return false;

        if(!Objects.equals(description, src.description))
            return false;

        if(!Objects.equals(trailerUrls, src.trailerUrls))
            return false;

        if(duration != src.duration)
            return false;

        if(!Objects.equals(metadata, src.metadata))
            return false;

        if(purchasable != src.purchasable)
            return false;

        if(providerId != src.providerId)
            return false;

        if(type != src.type)
            return false;

        // List equality compares prices pairwise in order, using VodItemPriceDataModel.equals on
        // amount and currency.
        if(!Objects.equals(prices, src.prices))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, logoUrl, originalTitle, description, trailerUrls, duration, metadata, purchasable, providerId, type, prices);
    }

    @Override
    public final String toString() {
        return "[RefId => " + id + " | Title => " + metadata.getTitle() + "]";
    }

    // region Parcelable
    protected VodItemDataModel(Parcel in) {
        id = in.readInt();
        logoUrl = in.readString();
        originalTitle = in.readString();
        description = in.readString();
        trailerUrls = new ArrayList<>();
        // readStringList fills the new list with the strings that writeStringList wrote.
        in.readStringList(trailerUrls);
        duration = in.readLong();
        metadata = in.readTypedObject(ItemMetadataData.CREATOR);
        purchasable = in.readByte() > 0;
        providerId = in.readInt();
        // The type is carried as its enum name; valueOf turns it back and throws
        // IllegalArgumentException for any name other than S_VOD, T_VOD or NONE.
        type = Type.valueOf(in.readString());
        prices = new ArrayList<>();
        // On API 33 (TIRAMISU) and later the read goes through ParcelLists; older releases use
        // Parcel.readList, with the price class's loader so each element can be rebuilt as a
        // VodItemPriceDataModel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ParcelLists.readList(in, prices, VodItemPriceDataModel.class.getClassLoader());
        else
            in.readList(prices, VodItemPriceDataModel.class.getClassLoader());
    }

    public static final Creator<VodItemDataModel> CREATOR = new Creator<>() {
        @Override
        public VodItemDataModel createFromParcel(Parcel in) {
            return new VodItemDataModel(in);
        }

        @Override
        public VodItemDataModel[] newArray(int size) {
            return new VodItemDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(logoUrl);
        dest.writeString(originalTitle);
        dest.writeString(description);
        dest.writeStringList(trailerUrls);
        dest.writeLong(duration);
        dest.writeTypedObject(metadata, 0);
        dest.writeByte((byte) (purchasable ? 1 : 0));
        dest.writeInt(providerId);
        // type must be non-null here; the public constructors ensure that by defaulting to S_VOD.
        dest.writeString(type.name());
        // writeList writes each price through Parcel's value encoding, which records the
        // Parcelable class so the reader above can rebuild it.
        dest.writeList(prices);
    }
    // endregion
}
