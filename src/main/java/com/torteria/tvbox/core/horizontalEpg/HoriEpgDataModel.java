package com.torteria.tvbox.core.horizontalEpg;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.Objects;

/**
 * A programme, or a gap filler, laid out in a horizontal EPG row: the event with its width in pixels
 * on the shared time axis.
 */
public class HoriEpgDataModel extends EpgDataModel {

  /**
   * Starts at 0; the copy constructor takes no width from the event.
   */
  public int width = 0;

  public HoriEpgDataModel(EpgDataModel event) {
    super(event);
  }

  /**
   * The width counts in equality, so DiffUtil rebinds an event whose width changed.
   */
  @Override
  public boolean equals(Object o) {
    // Base fields are compared first, and a plain EpgDataModel with the same data is never equal
    // to this.
    return super.equals(o) && o instanceof HoriEpgDataModel && width == ((HoriEpgDataModel) o).width;
  }

  @Override
  public int hashCode() {
    // Hashes the width too, so objects that equals() matches keep equal hash codes.
    return Objects.hash(super.hashCode(), width);
  }

  // region Parcelable
  public static final Creator<HoriEpgDataModel> CREATOR = new Creator<>() {
    @Override
    public HoriEpgDataModel createFromParcel(Parcel in) {
      return new HoriEpgDataModel(in);
    }

    @Override
    public HoriEpgDataModel[] newArray(int size) {
      return new HoriEpgDataModel[size];
    }
  };

  /**
   * Reads the width after the base fields, in the order writeToParcel writes them.
   */
  public HoriEpgDataModel(Parcel in) {
    super(in);
    width = in.readInt();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(width);
  }
  // endregion
}
