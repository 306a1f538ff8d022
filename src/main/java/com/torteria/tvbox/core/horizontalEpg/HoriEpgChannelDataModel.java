/*
 * Channel row model for the horizontal EPG: a channel plus its laid-out blocks and total row width
 * in pixels. A DiffUtil callback matches rows by channel id and reports changed events or width as
 * a Bundle payload.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.torteria.tvbox.models.ChannelDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HoriEpgChannelDataModel
  extends ChannelDataModel {

  // HoriEpgDataModel items
  public List events;

  /**
   * Sum of the row's block widths in pixels, filled in by the fragment's layout pass.
   */
  public int totalGridWidth;

  public HoriEpgChannelDataModel(ChannelDataModel data) {
    super(data);
  }

  /**
   * Events and width count toward equality, so a re-laid-out row is seen as changed content.
   */
  @Override
  public final boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof HoriEpgChannelDataModel)) return false;
    if (!super.equals(o)) return false;
    HoriEpgChannelDataModel that = (HoriEpgChannelDataModel) o;
    return Objects.equals(this.events, that.events) && this.totalGridWidth == that.totalGridWidth;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(super.hashCode(), this.events, this.totalGridWidth);
  }

  public static class CoreHoriEpgChannelDataModelCallback
    extends DiffUtil.ItemCallback<HoriEpgChannelDataModel> {
    @Override
    public final boolean areContentsTheSame(@NonNull final HoriEpgChannelDataModel oldItem, @NonNull final HoriEpgChannelDataModel newItem) {
      return Objects.equals(oldItem, newItem);
    }

    @Override
    public final boolean areItemsTheSame(@NonNull final HoriEpgChannelDataModel oldItem, @NonNull final HoriEpgChannelDataModel newItem) {
      // Rows are the same item when their channel ids match.
      return oldItem.id == newItem.id;
    }

    @Override
    public final Object getChangePayload(@NonNull final HoriEpgChannelDataModel oldItem, @NonNull final HoriEpgChannelDataModel newItem) {
      // The payload holds only the parts that changed, under the keys events and total_grid_width;
      // events are cast to an ArrayList of HoriEpgDataModel.
      Bundle diffBundle = new Bundle();

      // Compare EPGs
      if (!Objects.equals(oldItem.events, newItem.events)) {
//noinspection unchecked
        diffBundle.putParcelableArrayList("events", (ArrayList<HoriEpgDataModel>) newItem.events);
      }

      // Compare grids widths
      if (oldItem.totalGridWidth != newItem.totalGridWidth) {
        diffBundle.putInt("total_grid_width", newItem.totalGridWidth);
      }

      // When neither part changed, newItem itself is returned instead of an empty Bundle.
      return diffBundle.isEmpty() ? newItem : diffBundle;
    }
  }
}
