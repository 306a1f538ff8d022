/*
 * Recording entry that reuses EpgDataModel for all of its data and parceling: each constructor
 * forwards to the matching superclass constructor, and CREATOR builds instances through the Parcel
 * constructor. RecordingState lists the recording phases, but no field in this class holds one.
 * describeContents returns 0 because no file descriptors are written.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NpvrDataModel extends EpgDataModel implements Parcelable
{
    public static final Creator<NpvrDataModel> CREATOR = new Creator<NpvrDataModel>()
    {
        @Override
        public final NpvrDataModel createFromParcel(Parcel source) {return new NpvrDataModel(source);}

        @Override
        public final NpvrDataModel[] newArray(int size) {return new NpvrDataModel[size];}
    };

    public enum RecordingState
    {
        COMPLETED,
        SCHEDULED,
        CAPTURING,
        NONE
    }

    public NpvrDataModel(EpgDataModel epg)
    {
        super(epg);
    }

    public NpvrDataModel(Parcel source)
    {
        super(source);
    }

    public NpvrDataModel(long epgId, long channelId, long epgStartTime, long epgEndTime, long epgDuration, boolean pastTime, ItemMetadataData itemMetadata, boolean isRestricted, List parameters)
    {
        super(epgId, channelId, epgStartTime, epgEndTime, epgDuration, pastTime, itemMetadata, isRestricted, parameters);
    }

    @Override
    public final int describeContents() {return 0;}
}
