/*
 * Carries one channel's listing, playback and DRM data together with per-list state (playing,
 * selected, position, epgCount, refreshDelay). The copy constructor builds a new model whose lists
 * are fresh instances, and equals and hashCode compare every field except genreNames,
 * ottGroupNames and refreshDelay, so an edited copy differs from its source. Parceling writes the
 * fields in a fixed sequence that the Parcel constructor reads back in the same sequence. That
 * constructor starts from the default constructor, so the lists exist before they are filled.
 * LcnComparator orders channels by number, with the id as tie-breaker.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A TV or radio channel. Constructors replace null strings with empty strings and null lists with
 * empty lists. timeshiftWindow is the archive window in milliseconds; lcn -1 means the channel has
 * no number. alwaysVisible keeps the channel listed while it is not accessible.
 */
public class ChannelDataModel implements DataModel, Parcelable {
    /**
     * The type travels through a Parcel by ordinal, so writer and reader must share the same
     * constant order; adding constants at the end keeps the existing ordinals.
     */
    public enum ChannelTypes {
        CHANNEL_TV,
        CHANNEL_RADIO
    }

    /**
     * Orders channels by number, then by id, so equal numbers keep a stable order.
     */
    public static class LcnComparator implements Comparator<ChannelDataModel> {
        @Override
        public final int compare(ChannelDataModel a, ChannelDataModel b) {
            // Integer.compare avoids the overflow a subtraction could hit; lcn -1 sorts before lcn
            // 1, so channels without a number come first.
            final int byLcn = Integer.compare(a.lcn, b.lcn);
            // With equal numbers, for example two channels at lcn 5 with ids 12 and 7, id 7 comes
            // first.
            return byLcn != 0 ? byLcn : Integer.compare(a.id, b.id);
        }
    }

    /**
     * The no-argument constructor keeps this Integer.MAX_VALUE default.
     */
    public int id = Integer.MAX_VALUE;
    public int lcn = -1;
    public String name = "";
    public String logoUrl = "";
    public int ageRating = 0;
    public long timeshiftWindow = 0L;
    public int genreId = 0;
    /**
     * Never null after a constructor; writeToParcel unboxes each element, so a null element inside
     * the list throws NullPointerException there.
     */
    public List<Long> groupIds;
    public boolean subscribed = false;
    public boolean alwaysVisible = false;
    public ChannelTypes type = ChannelTypes.CHANNEL_TV;
    public String streamUrl = "";
    public String catchupUrl = "";
    public String timeshiftUrl = "";
    public String drmUrl = "";
    public String drmType = "";
    public String licenseUrl = "";
    public List<String> screenshots;
    public List<String> posters;
    public boolean playing = false;

    /**
     * selected and position are not constructor parameters; only the copy and Parcel constructors
     * set them.
     */
    public boolean selected = false;
    public int position = 0;
    public List<String> genreNames;
    public List<String> ottGroupNames;
    /**
     * Number of EPG entries known for the channel; the player's event line stays hidden while it
     * is zero.
     */
    public int epgCount = 0;
    /**
     * Delay in milliseconds before a locked mosaic tile of this channel is checked again.
     */
    public long refreshDelay = 60 * 1000L;

    /**
     * Passing nulls lets the main constructor supply the empty strings, the empty lists and
     * CHANNEL_TV.
     */
    public ChannelDataModel() {
        this(Integer.MAX_VALUE, -1, null, null, 0, 0, 0, null, false, false, ChannelTypes.CHANNEL_TV, null, null, null, null, null, null, null, null, false);
    }

    /**
     * Lists passed in are stored as given, not copied, so caller and model share them; only the
     * copy constructor copies them first.
     */
    public ChannelDataModel(int id, int lcn, String name, String logoUrl, int ageRating, long timeshiftWindow, int genreId, List<Long> groupIds, boolean subscribed, boolean alwaysVisible, ChannelTypes type, String streamUrl, String catchupUrl, String timeshiftUrl, String drmUrl, String drmType, String licenseUrl, List<String> screenshots, List<String> posters, boolean playing) {
        this.id = id;
        this.lcn = lcn;
        this.name = name != null ? name : "";
        this.logoUrl = logoUrl != null ? logoUrl : "";
        this.ageRating = ageRating;
        this.timeshiftWindow = timeshiftWindow;
        this.genreId = genreId;
        this.groupIds = groupIds != null ? groupIds : new ArrayList<>();
        this.subscribed = subscribed;
        this.alwaysVisible = alwaysVisible;
        this.type = type != null ? type : ChannelTypes.CHANNEL_TV;
        this.streamUrl = streamUrl != null ? streamUrl : "";
        this.catchupUrl = catchupUrl != null ? catchupUrl : "";
        this.timeshiftUrl = timeshiftUrl != null ? timeshiftUrl : "";
        this.drmUrl = drmUrl != null ? drmUrl : "";
        this.drmType = drmType != null ? drmType : "";
        this.licenseUrl = licenseUrl != null ? licenseUrl : "";
        this.screenshots = screenshots != null ? screenshots : new ArrayList<>();
        this.posters = posters != null ? posters : new ArrayList<>();
        this.playing = playing;
        // genreNames and ottGroupNames are not parameters; they always start empty here and are
        // filled only by the copy or Parcel constructor.
        this.genreNames = new ArrayList<>();
        this.ottGroupNames = new ArrayList<>();
    }

    /**
     * Copies every field, the lists included, so the copy can be changed and diffed against src.
     */
    public ChannelDataModel(ChannelDataModel src) {
        // src and its four lists must be non-null, because new ArrayList<>(null) throws
        // NullPointerException; copying before the call keeps the main constructor from sharing
        // src's lists.
        this(src.id, src.lcn, src.name, src.logoUrl, src.ageRating, src.timeshiftWindow, src.genreId, new ArrayList<>(src.groupIds), src.subscribed, src.alwaysVisible, src.type, src.streamUrl, src.catchupUrl, src.timeshiftUrl, src.drmUrl, src.drmType, src.licenseUrl, new ArrayList<>(src.screenshots), new ArrayList<>(src.posters), src.playing);
        // The fields outside the main constructor's parameters are copied one by one after it
        // runs.
        selected = src.selected;
        position = src.position;
        genreNames = new ArrayList<>(src.genreNames);
        ottGroupNames = new ArrayList<>(src.ottGroupNames);
        epgCount = src.epgCount;
        refreshDelay = src.refreshDelay;
    }

    @Override
    public final long getId() {
        // The int id widens to long unchanged.
        return id;
    }

    /**
     * Includes the playing and selected flags, so a copy with a changed flag is rebound by the
     * list adapters.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof ChannelDataModel))
            return false;

        ChannelDataModel src = (ChannelDataModel) o;

        // genreNames, ottGroupNames and refreshDelay are left out, so models that differ only
        // there compare equal.
        return id == src.id &&
                lcn == src.lcn &&
                Objects.equals(name, src.name) &&
                Objects.equals(logoUrl, src.logoUrl) &&
                ageRating == src.ageRating &&
                timeshiftWindow == src.timeshiftWindow &&
                genreId == src.genreId &&
                Objects.equals(groupIds, src.groupIds) &&
                subscribed == src.subscribed &&
                alwaysVisible == src.alwaysVisible &&
                type == src.type &&
                Objects.equals(streamUrl, src.streamUrl) &&
                Objects.equals(catchupUrl, src.catchupUrl) &&
                Objects.equals(timeshiftUrl, src.timeshiftUrl) &&
                Objects.equals(drmUrl, src.drmUrl) &&
                Objects.equals(drmType, src.drmType) &&
                Objects.equals(licenseUrl, src.licenseUrl) &&
                Objects.equals(screenshots, src.screenshots) &&
                Objects.equals(posters, src.posters) &&
                playing == src.playing &&
                selected == src.selected &&
                position == src.position &&
                epgCount == src.epgCount;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal models get equal hashes; a field
        // added to one of the two methods needs the same change in the other.
        return Objects.hash(id, lcn, name, logoUrl, ageRating, timeshiftWindow, genreId, groupIds, subscribed, alwaysVisible, type, streamUrl, catchupUrl, timeshiftUrl, drmUrl, drmType, licenseUrl, screenshots, posters, playing, selected, position, epgCount);
    }

    @Override
    public final String toString() {
        // Shows only id, number and name; for example, id 7, lcn 12 and name News print [Id => 7 |
        // Lcn => 12 | Name => News].
        return "[Id => " + id + " | Lcn => " + lcn + " | Name => " + name + "]";
    }

    // region Parcelable
    protected ChannelDataModel(Parcel in) {
        // this() runs first to set the defaults and create the empty lists that the reads below
        // fill.
        this();
        id = in.readInt();
        lcn = in.readInt();
        // readString returns null when null was written, so a string field set to null after
        // construction comes back null, outside the constructors' null-to-empty rule.
        name = in.readString();
        logoUrl = in.readString();
        ageRating = in.readInt();
        timeshiftWindow = in.readLong();
        genreId = in.readInt();
        // createLongArray reads the array written by writeLongArray; each long is boxed into the
        // groupIds list made by this().
        final long[] groups = in.createLongArray();
        for(long group : groups)
            groupIds.add(group);
        // Booleans travel as one byte, and any non-zero byte reads as true.
        subscribed = in.readByte() != 0;
        alwaysVisible = in.readByte() != 0;
        // The ordinal indexes values(); a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        type = ChannelTypes.values()[in.readInt()];
        streamUrl = in.readString();
        catchupUrl = in.readString();
        timeshiftUrl = in.readString();
        drmUrl = in.readString();
        drmType = in.readString();
        licenseUrl = in.readString();
        // readStringList fills the list objects created by this(), in the order they were written.
        in.readStringList(screenshots);
        in.readStringList(posters);
        playing = in.readByte() != 0;
        selected = in.readByte() != 0;
        position = in.readInt();
        in.readStringList(genreNames);
        in.readStringList(ottGroupNames);
        epgCount = in.readInt();
        refreshDelay = in.readLong();
    }

    /**
     * Parcelable needs this public static field named CREATOR, which Android uses to rebuild
     * models from a Parcel.
     */
    public static final Creator<ChannelDataModel> CREATOR = new Creator<>() {
        @Override
        public ChannelDataModel createFromParcel(Parcel in) {
            return new ChannelDataModel(in);
        }

        @Override
        public ChannelDataModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a Parcel reads a typed
            // array of channels.
            return new ChannelDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        // 0, since the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; the type travels as its ordinal.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(lcn);
        dest.writeString(name);
        dest.writeString(logoUrl);
        dest.writeInt(ageRating);
        dest.writeLong(timeshiftWindow);
        dest.writeInt(genreId);
        // groupIds is unboxed into a primitive array so writeLongArray can write it; for example,
        // [3, 9] becomes long[]{3, 9}.
        final long[] groups = new long[groupIds.size()];
        for(int i = 0; i < groups.length; i++)
            groups[i] = groupIds.get(i);
        dest.writeLongArray(groups);
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeByte((byte) (alwaysVisible ? 1 : 0));
        dest.writeInt(type.ordinal());
        dest.writeString(streamUrl);
        dest.writeString(catchupUrl);
        dest.writeString(timeshiftUrl);
        dest.writeString(drmUrl);
        dest.writeString(drmType);
        dest.writeString(licenseUrl);
        dest.writeStringList(screenshots);
        dest.writeStringList(posters);
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(position);
        dest.writeStringList(genreNames);
        dest.writeStringList(ottGroupNames);
        dest.writeInt(epgCount);
        // refreshDelay goes last, matching its read as the last step of the Parcel constructor.
        dest.writeLong(refreshDelay);
    }
    // endregion
}
