package compat;

import android.os.Parcel;

import java.util.List;

/**
 * Parcel calls that need API level 33 or later.
 */
public abstract class ParcelLists {
    /**
     * Fills list in place through the typed readList overload; any element class is accepted, as
     * with the older overload.
     */
    public static void readList(Parcel parcel, List list, ClassLoader loader) {
        // With Object.class as the bound, no element is rejected for its type; needs API 33.
        parcel.readList(list, loader, Object.class);
    }
}
