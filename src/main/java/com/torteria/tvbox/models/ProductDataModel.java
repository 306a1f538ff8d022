/*
 * Carries a subscribable product's tile data and turns it into what the product screens need: the
 * tile and cover images fall back through screenshot, poster and cover, and the purchase action
 * comes from validUntil and subscribed. Instances travel between components as a Parcel, with
 * writeToParcel and CREATOR keeping one field order.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A product that can be subscribed to. validUntil is the end of a time-limited purchase in epoch
 * milliseconds, 0 when there is none.
 */
public class ProductDataModel extends ProductBaseDataModel implements Parcelable {
    /**
     * The action the purchase screen offers: NONE while a time-limited purchase is still valid.
     */
    public enum PurchaseButton {
        SUBSCRIBE,
        UNSUBSCRIBE,
        NONE
    }

    public final String screenshot;
    public final String poster;
    public final String cover;
    public final String price;
    public final List<ProductPurchaseOption> purchaseOptions;
    /**
     * The only product field that is not final, so it can change after construction; equals and
     * hashCode include it.
     */
    public boolean subscribed;
    public final long validUntil;

    public ProductDataModel(long id, String name, String description, String screenshot, String poster, String cover, String price, List<ProductPurchaseOption> purchaseOptions, boolean subscribed, long validUntil) {
        // The tile image is the screenshot unless it is null or empty, then the poster: screenshot
        // "" and poster "p.jpg" give "p.jpg". contentId is -1 because a product entry stands for
        // no single content.
        super(id, name, description, -1, !TextUtils.isEmpty(screenshot) ? screenshot : poster);
        this.screenshot = screenshot != null ? screenshot : "";
        this.poster = poster != null ? poster : "";
        this.cover = cover != null ? cover : "";
        this.price = price != null ? price : "";
        // A null options list becomes an empty one, so callers can iterate without a null check.
        this.purchaseOptions = purchaseOptions != null ? purchaseOptions : new ArrayList<>();
        this.subscribed = subscribed;
        this.validUntil = validUntil;
    }

    /**
     * The cover, or the tile image when the product has no cover.
     */
    public final String getCoverUrl() {
        return !TextUtils.isEmpty(cover) ? cover : getImageUrl();
    }

    public final PurchaseButton getPurchaseButton() {
        // Strictly later than now: validUntil 0 or any past time falls through to the subscribed
        // check, while now plus one minute gives NONE whatever subscribed says.
        if(validUntil > System.currentTimeMillis())
            return PurchaseButton.NONE;

        return subscribed ? PurchaseButton.UNSUBSCRIBE : PurchaseButton.SUBSCRIBE;
    }

    @Override
    public final boolean equals(Object o) {
        if(!super.equals(o))
            return false;

        // The cast cannot fail, since the base equals already required the exact same class.
        ProductDataModel src = (ProductDataModel) o;

        return subscribed == src.subscribed && validUntil == src.validUntil && Objects.equals(screenshot, src.screenshot) && Objects.equals(poster, src.poster) && Objects.equals(cover, src.cover) && Objects.equals(price, src.price) && Objects.equals(purchaseOptions, src.purchaseOptions);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), screenshot, poster, cover, price, purchaseOptions, subscribed, validUntil);
    }

    // region Parcelable
    public static final Creator<ProductDataModel> CREATOR = new Creator<>() {
        @Override
        public ProductDataModel createFromParcel(Parcel in) {
            // Fields are read in the exact order writeToParcel wrote them; reordering either side
            // shifts every later value.
            final long id = in.readLong();
            final String name = in.readString();
            final String description = in.readString();
            final String screenshot = in.readString();
            final String poster = in.readString();
            final String cover = in.readString();
            final String price = in.readString();
            final List<ProductPurchaseOption> options = in.createTypedArrayList(ProductPurchaseOption.CREATOR);
            final boolean subscribed = in.readByte() != 0;
            final long validUntil = in.readLong();

            return new ProductDataModel(id, name, description, screenshot, poster, cover, price, options, subscribed, validUntil);
        }

        @Override
        public ProductDataModel[] newArray(int size) {
            return new ProductDataModel[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(screenshot);
        dest.writeString(poster);
        dest.writeString(cover);
        dest.writeString(price);
        // contentId and imageUrl are left out because the constructor rebuilds them on reading.
        // The list is read back with createTypedArrayList and the option CREATOR.
        dest.writeTypedList(purchaseOptions);
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeLong(validUntil);
    }
    // endregion
}
