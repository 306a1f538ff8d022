/*
 * Holds one user profile and passes it between components as a Parcelable. The no-argument and
 * copy constructors both delegate to the ten-argument one, which replaces a null avatar, name or
 * pin and a negative customer id with defaults. Equality and hashing use the same seven fields,
 * leaving out avatar, timeStamp and customerId. The parcel carries eight fields in a fixed order.
 * The reader starts from the no-argument constructor, so any field the parcel does not carry keeps
 * its default.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Profile holder; id and customerId default to Integer.MAX_VALUE when unset, and a null pin or name
 * becomes an empty string.
 */
public class ProfileDataModel implements DataModel, Parcelable {
    public int  id = Integer.MAX_VALUE, age; //max value by default
    public String profileName = "", pin;
    public AvatarDataModel avatar;
    public boolean master = false, canBuy = false, pinRequired = false;
    public long timeStamp = 0;
    public int customerId = Integer.MAX_VALUE; //max value by default

    // region standard methods
    public ProfileDataModel(int id, boolean master, AvatarDataModel avatar, int age, String profileName, String pin, boolean canBuy, long timeStamp, int customerId, boolean pinRequired) {
        this.id = id;
        this.master = master;
        // Stores a new AvatarDataModel built from the given one rather than the passed instance,
        // so later changes to the caller's avatar do not reach this profile; toString relies on
        // this field not being null.
        this.avatar = avatar != null ? new AvatarDataModel(avatar) : new AvatarDataModel();
        this.age = age;
        this.profileName = profileName != null ? profileName : "";
        // TextUtils.isEmpty covers both null and empty, so pin is never null after this
        // constructor runs.
        this.pin = TextUtils.isEmpty(pin) ? "" : pin;
        this.canBuy = canBuy;
        this.timeStamp = timeStamp;
        // A negative customer id becomes Integer.MAX_VALUE, the same value as an unset one.
        this.customerId = customerId >= 0 ? customerId : Integer.MAX_VALUE;
        this.pinRequired = pinRequired;
    }

    public ProfileDataModel() {
        // Age starts at -1 here, because the constructor stores age unclamped; only setAge applies
        // limits.
        this(Integer.MAX_VALUE, false, null, -1, "", "", false, 0, Integer.MAX_VALUE, false);
    }

    public ProfileDataModel(ProfileDataModel src) {
        this(src.id, src.master, new AvatarDataModel(src.avatar), src.age, src.profileName, src.pin, src.canBuy, src.timeStamp, src.customerId, src.pinRequired);
    }

    @Override
    public final long getId() {
        return id;
    }

    public final void setAge(int age) {
        // Clamps into 0..150: -5 is stored as 0, 200 as 150, and 42 stays 42.
        if(age < 0) {
            this.age = 0;
            return;
        }

        this.age = Math.min(age, 150);
    }

    /**
     * Avatar, timeStamp and customerId are left out, so two profiles that differ only in those
     * compare equal.
     */
    @Override
    public final boolean equals(Object o) {
        if(o == null)
            return false;

        if(!(o instanceof ProfileDataModel))
            return false;

        ProfileDataModel src = (ProfileDataModel) o;

        if(id != src.id)
            return false;

        if(master != src.master)
            return false;

        if(age != src.age)
            return false;

        if(!Objects.equals(profileName, src.profileName))
            return false;

        if(!TextUtils.equals(pin, src.pin))
            return false;

        if(canBuy != src.canBuy)
            return false;

        return pinRequired == src.pinRequired;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields equals compares, so equal profiles hash alike.
        return Objects.hash(id, master, age, profileName, pin, canBuy, pinRequired);
    }

    @Override
    public final String toString() {
        return "[{ID: " + id + "} {IsMaster: " + master + "} {Avatar: " + avatar.toString() + "} {Age: " + age + "} {ProfileName: " + profileName + "} {PIN: " + pin + "} {NeedsPinToLogin: " + pinRequired + "} {CanBuy: " + canBuy + "}]";
    }
    // endregion

    // region Parcelable

    public static final Creator<ProfileDataModel> CREATOR = new Creator<>() {
        @Override
        public ProfileDataModel createFromParcel(Parcel in) {
            // Avatar and timeStamp are not in the parcel, so the rebuilt profile keeps the default
            // avatar and a timeStamp of 0; the reads below must keep the same order and types as
            // writeToParcel.
            ProfileDataModel customModel = new ProfileDataModel();
            customModel.id = in.readInt();
            customModel.master = in.readByte() != 0;
            customModel.age = in.readInt();
            customModel.profileName = in.readString();
            customModel.pin = in.readString();
            customModel.canBuy = in.readByte() != 0;
            customModel.customerId = in.readInt();
            customModel.pinRequired = in.readByte() > 0;
            return customModel;
        }

        @Override
        public ProfileDataModel[] newArray(int size) {
            return new ProfileDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: id, master, age, name, pin, canBuy, customerId,
        // pinRequired, with each boolean written as one byte, 1 or 0.
        dest.writeInt(id);
        dest.writeByte((byte) (master ? 1 : 0));
        dest.writeInt(age);
        dest.writeString(profileName);
        dest.writeString(pin);
        dest.writeByte((byte) (canBuy ? 1 : 0));
        dest.writeInt(customerId);
        dest.writeByte((byte) (pinRequired ? 1 : 0));
    }
    // endregion
}
