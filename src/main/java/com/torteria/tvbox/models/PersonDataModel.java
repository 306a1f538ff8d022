/*
 * Immutable person credit with an id, a name and a role, which can be copied and parceled. The
 * main constructor maps a negative id to Integer.MAX_VALUE and null strings to empty ones, while
 * the Parcel constructor takes the values exactly as read. Both parcel directions use the order
 * id, name, role.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class PersonDataModel implements DataModel, Parcelable
{
    public static final Creator<PersonDataModel> CREATOR = new Creator<PersonDataModel>()
    {
        @Override
        public final PersonDataModel createFromParcel(Parcel source) {return new PersonDataModel(source);}

        @Override
        public final PersonDataModel[] newArray(int size) {return new PersonDataModel[size];}
    };

    public PersonDataModel(PersonDataModel model)
    {
        // Goes through the main constructor, so a copy of a parcel-built person with null strings
        // gets empty strings instead.
        this(model.id, model.name, model.role);
    }
    
    public PersonDataModel(int aId, String aName, String aRole)
    {
        // A negative id becomes Integer.MAX_VALUE, for example -1 becomes 2147483647, so every
        // negative input ends up with the same id.
        id = (aId >= 0) ? aId : Integer.MAX_VALUE;
        name = (aName != null) ? aName : "";
        role = (aRole != null) ? aRole : "";
    }

    public PersonDataModel(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        role = in.readString();
    }

    public final int id;

    public final String name;

    public final String role;

    @Override
    public final long getId() {return id;}

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof PersonDataModel))
            return false;

        PersonDataModel ptr = (PersonDataModel) obj;

        if (id != ptr.id) return false;
        if (!Objects.equals(name, ptr.name)) return false;
        if (!Objects.equals(role, ptr.role)) return false;

        return true;
    }

    /**
     * Role is left out of the hash but compared in equals; equal persons still hash alike, and
     * persons differing only in role share a hash.
     */
    @Override
    public final int hashCode() {return Objects.hash(id, name);}

    @Override
    public final int describeContents() {return 0;}

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(role);
    }
}
