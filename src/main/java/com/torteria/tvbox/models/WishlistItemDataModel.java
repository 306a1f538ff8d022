/*
 * Models one wishlist entry that points at either a VOD item or a group by a stable id. The entry
 * compares by value and can pass through an Android Parcel. The outer type and both nested types
 * write their fields in a fixed order, and each CREATOR reads them back in that same order. The
 * outer type hands its two items to the nested CREATORs as typed objects, so either item may be
 * null.
 */
package com.torteria.tvbox.models;

import app.util.CommonUtils;

import android.os.Parcel;
import android.os.Parcelable;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class WishlistItemDataModel implements DataModel, Parcelable {
  /**
   * Returns stableId widened to long, so an id of 42 is reported as 42L.
   */
  @Override public final long getId() { return stableId; }

  public int stableId;
  /**
   * toString checks vodItem before groupItem, so an entry with both set is shown as VOD.
   */
  public WishlistVodItemDataModel vodItem;
  public WishlistGroupDataModel groupItem;

  public WishlistItemDataModel(int stableId, WishlistVodItemDataModel vodItem, WishlistGroupDataModel groupItem) {
    this.stableId = stableId;
    this.vodItem = vodItem;
    this.groupItem = groupItem;
  }

  /**
   * Integer.MAX_VALUE with no items is the starting state here; createFromParcel starts from it
   * and then overwrites every field.
   */
  public WishlistItemDataModel() { this(Integer.MAX_VALUE, null, null); }

  // Leaves every field at its default value
  public WishlistItemDataModel(int unused) { }

  /**
   * Two entries are equal when the ids match and each item is equal by value; Objects.equals
   * treats two null items as equal.
   */
  @Override public final boolean equals(final Object o) {
    if (o == null) return false;
    if (!(o instanceof final WishlistItemDataModel other)) return false;
    if (stableId != other.stableId) return false;
    if (!Objects.equals(vodItem, other.vodItem)) return false;
    if (!Objects.equals(groupItem, other.groupItem)) return false;
    return true;
  }

  /**
   * Hashes the same three fields that equals compares, so equal entries get equal hashes.
   */
  @Override public final int hashCode() { return Objects.hash(stableId, vodItem, groupItem); }

  @Override public final String toString() {
    final var stableId = this.stableId;
    // The GROUP form is used only when vodItem is null, and the NONE form only when both items are
    // null.
    if (vodItem != null) return "[Type: VOD     | StableId: " + stableId + " | Item: " + vodItem.toString() + "]";
    else if (groupItem != null) return "[Type: GROUP   | StableId: " + stableId + " | Item: " + groupItem.toString() + "]";
    else return CommonUtils.appendLongToBuilder(new StringBuilder("[Type: ???     | StableId: "), stableId, " | Item: NONE]");
  }

  @Override public final int describeContents() { return 0; }
  /**
   * Writes the int, then vodItem, then groupItem; createFromParcel must read in exactly this order
   * or the fields shift. writeTypedObject also writes a null item, so empty entries survive the
   * round trip.
   */
  @Override public final void writeToParcel(final Parcel dest, final int flags) {
    dest.writeInt(stableId);
    dest.writeTypedObject(vodItem, 0);
    dest.writeTypedObject(groupItem, 0);
  }

  public static final Parcelable.Creator<WishlistItemDataModel> CREATOR = new Parcelable.Creator<>() {
    @Override public WishlistItemDataModel createFromParcel(final Parcel source) {
      // All three fields are replaced below, so the defaults from the no-argument constructor
      // never leak out.
      final var result = new WishlistItemDataModel();
      result.stableId = source.readInt();
      result.vodItem = source.readTypedObject(WishlistVodItemDataModel.CREATOR);
      result.groupItem = source.readTypedObject(WishlistGroupDataModel.CREATOR);

      return result;
    }

    @Override public WishlistItemDataModel[] newArray(final int size) { return new WishlistItemDataModel[size]; }
  };

  /**
   * Names a VOD item by three ints, and all three must match for equality.
   */
  public static class WishlistVodItemDataModel implements Parcelable {
    public int id;
    public int providerId;
    public int dramaId;

    public WishlistVodItemDataModel() { }

    public WishlistVodItemDataModel(int id, int providerId, int dramaId) {
      this.id = id;
      this.providerId = providerId;
      this.dramaId = dramaId;
    }

    @Override public final boolean equals(final Object o) {
      if (o == null) return false;
      if (!(o instanceof final WishlistVodItemDataModel other)) return false;
      if (id != other.id) return false;
      if (providerId != other.providerId) return false;
      if (dramaId != other.dramaId) return false;
      return true;
    }

    @Override public final int hashCode() { return Objects.hash(id, providerId, dramaId); }

    @Override public final String toString() { return "Id: " + id + ", prividerId: " + providerId + ", dramaId:" + dramaId; }

    @Override public final int describeContents() { return 0; }
    /**
     * The order id, providerId, dramaId must match the reads in createFromParcel below.
     */
    @Override public final void writeToParcel(final Parcel dest, final int flags) {
      dest.writeInt(id);
      dest.writeInt(providerId);
      dest.writeInt(dramaId);
    }

    public static final Parcelable.Creator<WishlistVodItemDataModel> CREATOR = new Parcelable.Creator<>() {
      @Override public WishlistVodItemDataModel createFromParcel(final Parcel source) {
        final var result = new WishlistVodItemDataModel();
        result.id = source.readInt();
        result.providerId = source.readInt();
        result.dramaId = source.readInt();

        return result;
      }

      @Override public WishlistVodItemDataModel[] newArray(final int size) { return new WishlistVodItemDataModel[size]; }
    };
  }

  /**
   * Names a group by a single string id, which may be null.
   */
  public static class WishlistGroupDataModel implements Parcelable {
    public String id;

    public WishlistGroupDataModel() { }

    public WishlistGroupDataModel(String id) { this.id = id; }

    @Override public final boolean equals(final Object o) {
      if (o == null) return false;
      if (!(o instanceof final WishlistGroupDataModel other)) return false;
      // Objects.equals makes two groups with null ids equal.
      if (!Objects.equals(id, other.id)) return false;
      return true;
    }

    @Override public final int hashCode() { return Objects.hash(id); }

    @Override public final String toString() { return "Id: " + id; }

    @Override public final int describeContents() { return 0; }
    /**
     * writeString and readString keep a null id as null across the Parcel.
     */
    @Override public final void writeToParcel(final Parcel dest, final int flags) { dest.writeString(id); }

    public static final Parcelable.Creator<WishlistGroupDataModel> CREATOR = new Parcelable.Creator<>() {
      @Override public WishlistGroupDataModel createFromParcel(final Parcel source) {
        final var result = new WishlistGroupDataModel();
        result.id = source.readString();

        return result;
      }

      @Override public WishlistGroupDataModel[] newArray(final int size) { return new WishlistGroupDataModel[size]; }
    };
  }
}
