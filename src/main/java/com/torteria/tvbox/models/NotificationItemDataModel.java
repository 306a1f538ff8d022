/*
 * Immutable notification with a type, a timestamp, a title, a message and an icon; the timestamp
 * doubles as the id, so two notifications with the same time share getId while equals still
 * compares every field. Parceling writes the type's code, not its ordinal, and the Parcel
 * constructor maps codes 0 and 1 back to TOAST and DIALOG and any other value to UNKNOWN. The
 * public constructor turns null strings into empty ones; the Parcel constructor keeps what
 * readString returns.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class NotificationItemDataModel implements Parcelable, DataModel
{
    public enum Type
    {
        TOAST(0),
        DIALOG(1),
        UNKNOWN(Integer.MAX_VALUE);

        public final int code;

        /**
         * Any code below 0 or above 4 is stored as Integer.MAX_VALUE; TOAST 0 and DIALOG 1 pass
         * through, and UNKNOWN already passes MAX_VALUE.
         */
        Type(int aCode)
        {
            if ((aCode < 0) || (aCode > 4))
                aCode = Integer.MAX_VALUE;
            code = aCode;
        }
    }

    public NotificationItemDataModel(Type aType, long aTime, String aTitle, String aMsg, String aIcon)
    {
        time = aTime;

        type = aType;
        title = aTitle != null ? aTitle : "";
        msg = aMsg != null ? aMsg : "";
        icon = aIcon != null ? aIcon : "";
    }

    public final Type type;

    public final long time;

    public final String title;

    public final String msg;

    public final String icon;

    @Override
    public final long getId() {return time;}

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof NotificationItemDataModel))
            return false;

        NotificationItemDataModel ptr = (NotificationItemDataModel) obj;

        if (type != ptr.type) return false;
        if (time != ptr.time) return false;
        if (!Objects.equals(title, ptr.title)) return false;
        if (!Objects.equals(msg, ptr.msg)) return false;
        if (!Objects.equals(icon, ptr.icon)) return false;

        return true;
    }

    @Override
    public final int hashCode() {return Objects.hash(type, time, title, msg, icon);}

    @Override
    public final String toString()
    {
        return "NotificationItemDataModel{"
            + "mType=" + type
            + ", mTime=" + time
            + ", mTitle=" + title
            + ", mMsg=" + msg
            + ", mIcon=" + icon
            + '}';
    }

    @Override
    public final int describeContents() {return 0;}

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // The code is written, so UNKNOWN goes out as Integer.MAX_VALUE and comes back as UNKNOWN
        // through the fallback in the Parcel constructor.
        dest.writeInt(type.code);
        dest.writeLong(time);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeString(icon);
    }

    public static final Creator<NotificationItemDataModel> CREATOR = new Creator<NotificationItemDataModel>()
    {
        @Override
        public final NotificationItemDataModel createFromParcel(Parcel in) {return new NotificationItemDataModel(in);}

        @Override
        public final NotificationItemDataModel[] newArray(int size) {return new NotificationItemDataModel[size];}
    };

    public NotificationItemDataModel(Parcel in)
    {
        int ordinal = in.readInt();
        // The value read is the type code; for TOAST and DIALOG it matches the ordinal, and any
        // other value, such as MAX_VALUE, maps to UNKNOWN.
        type = (ordinal == 0) ? Type.TOAST : ((ordinal == 1) ? Type.DIALOG : Type.UNKNOWN);
        time = in.readLong();
        title = in.readString();
        msg = in.readString();
        icon = in.readString();
    }
}
