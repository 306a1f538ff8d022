/*
 * Pairs a reminder title with the guide entry it refers to, and can be passed through a Parcel.
 * The id is derived from the title rather than carried. Equal titles give equal ids, and an empty
 * title gets a random one. Only title and epg are parceled, so the constructor rebuilds the id on
 * every read, and an empty-title reminder comes back with a new random id.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;
import java.util.Random;

public class ReminderDataModel implements Parcelable, DataModel {
    public String title = "";
    public int id = 0;
    public EpgDataModel epg = null;

    public ReminderDataModel(String title, EpgDataModel epg) {
        this.title = title != null ? title : "";

        // For example, the title "a" gives id 97, its String hash; an empty or null title draws a
        // fresh random int instead.
        if(TextUtils.isEmpty(this.title))
            id = new Random().nextInt();
        else
            id = this.title.hashCode();

        this.epg = epg != null ? epg : new EpgDataModel();
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        if(o == null)
            return false;

        if(!(o instanceof ReminderDataModel))
            return false;

        ReminderDataModel src = (ReminderDataModel) o;

        // id is not compared, so two reminders with the same title and epg are equal even when
        // their ids differ.
        if(!Objects.equals(title, src.title))
            return false;

        if(!Objects.equals(epg, src.epg))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(title, epg);
    }

    // region Parcelable
    public static final Creator<ReminderDataModel> CREATOR = new Creator<ReminderDataModel>() {
        @Override
        public ReminderDataModel createFromParcel(Parcel in) {
            return new ReminderDataModel(in.readString(), in.readTypedObject(EpgDataModel.CREATOR));
        }

        @Override
        public ReminderDataModel[] newArray(int size) {
            return new ReminderDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedObject(epg, 0);
    }
    // endregion
}
