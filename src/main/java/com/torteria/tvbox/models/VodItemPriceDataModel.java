/*
 * Holds one price of a VOD item as an amount string and a currency string, with no parsing or null
 * replacement. Equality and hashing use both fields, while getId uses only the amount. The parcel
 * carries amount, then currency.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class VodItemPriceDataModel implements DataModel, Parcelable {
    public String amount = null;
    public String currency = null;

    public VodItemPriceDataModel() {
    }

    public VodItemPriceDataModel(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    public final long getId() {
        // amount must be non-null here, and the default constructor leaves it null; an amount of
        // "5" gives id 53, and prices with the same amount in different currencies share an id.
        return amount.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof VodItemPriceDataModel))
            return false;

        VodItemPriceDataModel src = (VodItemPriceDataModel) o;

        return Objects.equals(amount, src.amount) && Objects.equals(currency, src.currency);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(amount, currency);
    }

    // region Parcelable
    public static final Parcelable.Creator<VodItemPriceDataModel> CREATOR = new Parcelable.Creator<>() {
        @Override
        public VodItemPriceDataModel createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel writes them; a string written as null
            // reads back as null.
            VodItemPriceDataModel customModel = new VodItemPriceDataModel();
            customModel.amount = in.readString();
            customModel.currency = in.readString();
            return customModel;
        }

        @Override
        public VodItemPriceDataModel[] newArray(int size) {
            return new VodItemPriceDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(currency);
    }
    // endregion
}
