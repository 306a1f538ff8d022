/*
 * Gives an EpgDataModel a distinct type without adding fields. Both constructors defer to the
 * parent, and writeToParcel is inherited, so the parcel read must match what the parent writes.
 * CREATOR rebuilds this subclass.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeshiftDataModel extends EpgDataModel implements Parcelable {
    public TimeshiftDataModel(EpgDataModel src) {
        super(src);
    }

    //region Parcelable
    public static final Creator<TimeshiftDataModel> CREATOR = new Creator<>() {
        @Override
        public TimeshiftDataModel createFromParcel(Parcel in) {
            return new TimeshiftDataModel(in);
        }

        @Override
        public TimeshiftDataModel[] newArray(int size) {
            return new TimeshiftDataModel[size];
        }
    };

    public TimeshiftDataModel(Parcel in) {
        super(in);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    //endregion
}
