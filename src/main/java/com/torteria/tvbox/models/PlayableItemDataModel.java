package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Something the user can open or play; exactly one payload is set, or none for the empty item.
 * Channel and EPG items play from the channel's live stream (isLive), timeshift and NPVR items
 * from its timeshift or archive stream, with positions relative to the programme start. isTv
 * covers all four. getId gives the channel id for these and the payload id for the others; key
 * tells the items themselves apart, and mediaTrackId is the base of the player's track ids for
 * the item.
 */
public class PlayableItemDataModel implements DataModel, Parcelable {
    public ChannelDataModel channel = null;
    public EpgDataModel epg = null;
    public TimeshiftDataModel timeshift = null;
    public NpvrDataModel npvr = null;
    public VodItemDataModel vod = null;
    public TrailerDataModel trailer = null;
    public GroupDataModel group = null;

    public long key = 0;
    public long mediaTrackId = 0;

    public PlayableItemDataModel() {
    }

    /**
     * Copies the payload references, so the copy and src share the same payload objects; key and
     * mediaTrackId are taken as they are.
     */
    public PlayableItemDataModel(PlayableItemDataModel src) {
        channel = src.channel;
        epg = src.epg;
        timeshift = src.timeshift;
        npvr = src.npvr;
        vod = src.vod;
        trailer = src.trailer;
        group = src.group;
        key = src.key;
        mediaTrackId = src.mediaTrackId;
    }

    /**
     * Each payload constructor sets exactly one payload and a key of its own kind, 1 to 7. A null
     * payload throws NullPointerException.
     */
    public PlayableItemDataModel(ChannelDataModel channel) {
        this.channel = channel;
        setKey(1, channel.id);
    }

    public PlayableItemDataModel(EpgDataModel epg) {
        this.epg = epg;
        setKey(2, epg.id);
    }

    public PlayableItemDataModel(TimeshiftDataModel timeshift) {
        this.timeshift = timeshift;
        setKey(3, timeshift.id);
    }

    public PlayableItemDataModel(NpvrDataModel npvr) {
        this.npvr = npvr;
        setKey(4, npvr.id);
    }

    public PlayableItemDataModel(VodItemDataModel vod) {
        this.vod = vod;
        setKey(5, vod.id);
    }

    public PlayableItemDataModel(TrailerDataModel trailer) {
        this.trailer = trailer;
        setKey(6, trailer.id);
    }

    public PlayableItemDataModel(GroupDataModel group) {
        this.group = group;
        setKey(7, group.id);
    }

    /**
     * The key mixes the payload kind into its id, so a channel and a VOD item with the same id
     * still differ. Track ids start at key * 1000, leaving room for 1000 tracks per item.
     */
    private void setKey(int kind, long payloadId) {
        // The kind takes the low three bits, so kinds 1 to 7 fit and 0 is left to the empty item.
        // Example: VOD id 10 gives key (10 << 3) | 5 = 85 and mediaTrackId 85000. Ids must stay
        // below 2^60 for the shift to keep them apart.
        key = (payloadId << 3) | kind;
        mediaTrackId = key * 1000L;
    }

    public final boolean isChannel() {
        return channel != null;
    }

    public final boolean isEpg() {
        return epg != null;
    }

    public final boolean isTimeshift() {
        return timeshift != null;
    }

    public final boolean isNpvr() {
        return npvr != null;
    }

    public final boolean isVod() {
        return vod != null;
    }

    public final boolean isTrailer() {
        return trailer != null;
    }

    public final boolean isGroup() {
        return group != null;
    }

    /**
     * Channel and EPG items, which play from the live stream of their channel.
     */
    public final boolean isLive() {
        return isChannel() || isEpg();
    }

    /**
     * Items that can fall back to the live stream of their channel.
     */
    public final boolean isTimeshiftable() {
        return isLive() || isTimeshift();
    }

    /**
     * Every item that belongs to a channel.
     */
    public final boolean isTv() {
        return isTimeshiftable() || isNpvr();
    }

    /**
     * An EPG item whose programme has not started yet.
     */
    public final boolean isUpcoming() {
        // Compares with the device clock on every call, so the answer changes as time passes.
        return isEpg() && epg.startTime > System.currentTimeMillis();
    }

    /**
     * The channel id of a channel-based item, Long.MAX_VALUE for any other item.
     */
    public final long getChannelId() {
        if(isChannel())
            return channel.id;
        else if(isEpg())
            return epg.channelId;
        else if(isTimeshift())
            return timeshift.channelId;
        else if(isNpvr())
            return npvr.channelId;

        return Long.MAX_VALUE;
    }

    public final int getVodId() {
        return isVod() ? vod.id : Integer.MAX_VALUE;
    }

    @Override
    public final long getId() {
        // Non-channel payloads give their own id. Channel-based items and the empty item give
        // getChannelId, so two EPG items of one channel share an id; key tells them apart.
        if(isVod())
            return vod.id;
        else if(isTrailer())
            return trailer.id;
        else if(isGroup())
            return group.id;

        return getChannelId();
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof PlayableItemDataModel))
            return false;

        PlayableItemDataModel src = (PlayableItemDataModel) o;

        // key is the cheap first test, then every payload is compared. mediaTrackId is left out,
        // so items that differ only in it are equal.
        return key == src.key &&
                Objects.equals(channel, src.channel) &&
                Objects.equals(epg, src.epg) &&
                Objects.equals(timeshift, src.timeshift) &&
                Objects.equals(npvr, src.npvr) &&
                Objects.equals(vod, src.vod) &&
                Objects.equals(trailer, src.trailer) &&
                Objects.equals(group, src.group);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals and likewise leaves out mediaTrackId.
        return Objects.hash(key, channel, epg, timeshift, npvr, vod, trailer, group);
    }

    @Override
    public final String toString() {
        if(isChannel()) return "[Channel " + channel + "]";
        if(isEpg()) return "[Epg " + epg + "]";
        if(isTimeshift()) return "[Timeshift " + timeshift + "]";
        if(isNpvr()) return "[Npvr " + npvr + "]";
        if(isVod()) return "[Vod " + vod + "]";
        if(isTrailer()) return "[Trailer " + trailer + "]";
        if(isGroup()) return "[Group " + group.key + "]";
        return "[Empty]";
    }

    // region Parcelable
    protected PlayableItemDataModel(Parcel in) {
        // Reads in the order writeToParcel writes. key and mediaTrackId are read back, not
        // recomputed from the payload.
        channel = in.readTypedObject(ChannelDataModel.CREATOR);
        epg = in.readTypedObject(EpgDataModel.CREATOR);
        timeshift = in.readTypedObject(TimeshiftDataModel.CREATOR);
        npvr = in.readTypedObject(NpvrDataModel.CREATOR);
        vod = in.readTypedObject(VodItemDataModel.CREATOR);
        trailer = in.readTypedObject(TrailerDataModel.CREATOR);
        group = in.readTypedObject(GroupDataModel.CREATOR);
        key = in.readLong();
        mediaTrackId = in.readLong();
    }

    public static final Creator<PlayableItemDataModel> CREATOR = new Creator<>() {
        @Override
        public PlayableItemDataModel createFromParcel(Parcel in) {
            return new PlayableItemDataModel(in);
        }

        @Override
        public PlayableItemDataModel[] newArray(int size) {
            return new PlayableItemDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    /**
     * Write order must match the Parcel constructor; absent payloads travel as typed nulls.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(channel, flags);
        dest.writeTypedObject(epg, flags);
        dest.writeTypedObject(timeshift, flags);
        dest.writeTypedObject(npvr, flags);
        dest.writeTypedObject(vod, flags);
        dest.writeTypedObject(trailer, flags);
        dest.writeTypedObject(group, flags);
        dest.writeLong(key);
        dest.writeLong(mediaTrackId);
    }
    // endregion
}
