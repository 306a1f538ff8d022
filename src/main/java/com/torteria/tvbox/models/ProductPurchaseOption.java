/*
 * Holds one purchase option, an id and its price text, compares options by both values, and writes
 * them to a Parcel as a long then a string, the order CREATOR reads back.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One way to buy a product, with its price text.
 */
public class ProductPurchaseOption implements Parcelable {
    public final long id;
    public final String price;

    public ProductPurchaseOption(long id, String price) {
        this.id = id;
        // A null price becomes "", so equals and writeToParcel always see a string.
        this.price = price != null ? price : "";
    }

    @Override
    public final boolean equals(Object o) {
        // instanceof also returns false for null, so a null argument never reaches the cast.
        if(!(o instanceof ProductPurchaseOption))
            return false;

        ProductPurchaseOption src = (ProductPurchaseOption) o;

        return id == src.id && Objects.equals(price, src.price);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, price);
    }

    // region Parcelable
    public static final Creator<ProductPurchaseOption> CREATOR = new Creator<>() {
        @Override
        public ProductPurchaseOption createFromParcel(Parcel in) {
            return new ProductPurchaseOption(in.readLong(), in.readString());
        }

        @Override
        public ProductPurchaseOption[] newArray(int size) {
            return new ProductPurchaseOption[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(price);
    }
    // endregion
}
