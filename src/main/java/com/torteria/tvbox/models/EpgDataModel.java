package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One programme of a channel. Times are epoch milliseconds, Long.MIN_VALUE marking an unknown
 * time; playPositionMillis is the bookmarked position, Long.MIN_VALUE when there is none.
 * archiveAvailable tells that the programme can be played from the archive (catch-up) once it has
 * started. A null metadata becomes an empty one; webViews stays null when there are none.
 */
public class EpgDataModel implements DataModel, Parcelable {
    public long id = Long.MIN_VALUE;
    public long channelId = Long.MIN_VALUE;
    public long startTime = Long.MIN_VALUE;
    public long endTime = Long.MIN_VALUE;
    public long playPositionMillis = Long.MIN_VALUE;
    public boolean archiveAvailable = false;
    public ItemMetadataData metadata = null;
    public boolean recordable = false;
    public List<WebViewDataModel> webViews = null;

    /**
     * Set by the player's event line for the programme at the playback position; not part of
     * equality and not parcelled.
     */
    public boolean nowPlaying = false;

    public EpgDataModel() {
        this(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, false, null, false, null);
    }

    public EpgDataModel(long id, long channelId, long startTime, long endTime, long playPositionMillis, boolean archiveAvailable, ItemMetadataData metadata, boolean recordable, List<WebViewDataModel> webViews) {
        this.id = id;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.playPositionMillis = playPositionMillis;
        this.archiveAvailable = archiveAvailable;
        // metadata is never null after construction; toString and the copy constructor rely on
        // that.
        this.metadata = metadata != null ? metadata : new ItemMetadataData();
        this.recordable = recordable;
        // The list is kept as given; null stays null.
        this.webViews = webViews;
    }

    /**
     * Copies the metadata and the web view list; the web view entries themselves are shared.
     */
    public EpgDataModel(EpgDataModel src) {
        // src must be non-null. The web view list is new, but its entries are shared.
        this(src.id, src.channelId, src.startTime, src.endTime, src.playPositionMillis, src.archiveAvailable, new ItemMetadataData(src.metadata), src.recordable, src.webViews != null ? new ArrayList<>(src.webViews) : null);
    }

    @Override
    public final long getId() {
        return id;
    }

    /**
     * Compares every constructor field; nowPlaying is left out, as in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof EpgDataModel))
            return false;

        EpgDataModel src = (EpgDataModel) o;

        return id == src.id &&
                channelId == src.channelId &&
                startTime == src.startTime &&
                endTime == src.endTime &&
                playPositionMillis == src.playPositionMillis &&
                archiveAvailable == src.archiveAvailable &&
                recordable == src.recordable &&
                Objects.equals(metadata, src.metadata) &&
                Objects.equals(webViews, src.webViews);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, channelId, startTime, endTime, playPositionMillis, archiveAvailable, recordable, metadata, webViews);
    }

    @Override
    public String toString() {
        // metadata.getTitle() relies on metadata never being null, which every constructor
        // ensures.
        return "[Id => " + id + " | Channel => " + channelId + " | " + startTime + " - " + endTime + " | Title => " + metadata.getTitle() + "]";
    }

    // region Parcelable
    public static final Creator<EpgDataModel> CREATOR = new Creator<>() {
        @Override
        public EpgDataModel createFromParcel(Parcel in) {
            return new EpgDataModel(in);
        }

        @Override
        public EpgDataModel[] newArray(int size) {
            return new EpgDataModel[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; subclasses reuse it.
     */
    public EpgDataModel(Parcel in) {
        // Field initialisers still run here, so nowPlaying starts false and webViews stays null
        // unless the marker says a list follows.
        id = in.readLong();
        channelId = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        playPositionMillis = in.readLong();
        archiveAvailable = in.readByte() != 0;
        metadata = in.readTypedObject(ItemMetadataData.CREATOR);
        recordable = in.readByte() != 0;

        // readTypedList would turn a null list into an empty one, so null travels as a marker.
        if(in.readByte() != 0) {
            webViews = new ArrayList<>();
            in.readTypedList(webViews, WebViewDataModel.CREATOR);
        }

        // Keeps the same non-null metadata rule as the other constructors.
        if(metadata == null)
            metadata = new ItemMetadataData();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A subclass adding fields writes them after these, in the order its Parcel constructor reads
     * them after calling this one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(channelId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(playPositionMillis);
        dest.writeByte((byte) (archiveAvailable ? 1 : 0));
        dest.writeTypedObject(metadata, 0);
        dest.writeByte((byte) (recordable ? 1 : 0));
        // One byte tells whether a list follows, 1 for a list and 0 for null. The Parcel
        // constructor reads it before the list.
        dest.writeByte((byte) (webViews != null ? 1 : 0));
        if(webViews != null)
            dest.writeTypedList(webViews);
    }
    // endregion
}
