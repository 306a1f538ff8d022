/*
 * Shows the time slots of the EPG timeline. Each item's time is formatted as a clock label, and
 * the label's width is set from the item's widthPx. Items are diffed with DiffItemCallback and
 * identified by their time.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.DiffItemCallback;

import util.support.ViewInflater;

import java.util.Date;

import mv.medianet.app.androidtv.R;

public class TimelineAdapter extends ListAdapter<TimelineDataModel, RecyclerView.ViewHolder> {

    public TimelineAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position) {
        TimelineDataModel timelineDataModel = null;
        try {
            timelineDataModel = getItem(position);
        } catch (IndexOutOfBoundsException e) {/* NOP */}

        // The slot time doubles as the item id, with -1 for a position outside the list.
        return (timelineDataModel == null) ? -1 : timelineDataModel.time;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TimelineViewHolder viewHolder = (TimelineViewHolder)holder;
        TimelineDataModel timelineDataModel = null;
        try {
            timelineDataModel = getItem(position);
        } catch (IndexOutOfBoundsException e) {/* NOP */}

        TextView timeView = viewHolder.timeView;

        viewHolder.boundModel = timelineDataModel;
        // A missing item clears the label and keeps the previous width.
        if (viewHolder.boundModel == null) {
            if (timeView != null) timeView.setText(null);
            return;
        }

        // The label is as wide in pixels as the stretch of time it covers in the event grid.
        int tileWidth = timelineDataModel.widthPx;
        //UI refresh point
        if (timeView != null) {
            // The width goes on the label view itself, which inflation returned inside itemView.
            ViewGroup.LayoutParams layoutParams = timeView.getLayoutParams();
            layoutParams.width = tileWidth;
            timeView.setLayoutParams(layoutParams);
        }
        // The millisecond time is wrapped in a Date because formatClock takes one.
        if (timeView != null) timeView.setText(DateUtils.formatClock(new Date(viewHolder.boundModel.time), false));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = ViewInflater.inflateLayout(parent, R.layout.adapter_item_hori_epg_timeline, parent, false);
        return new TimelineViewHolder(layoutView);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        TimelineViewHolder holder = (TimelineViewHolder) viewHolder;
        int defaultIndex = TimelineViewHolder.defaultIndex;
        TextView eventTitle = holder.timeView;
        // Clearing the label keeps a reused view from showing an old time until it is bound again.
        if (eventTitle != null) eventTitle.setText(null);
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeView;
        public static final int defaultIndex = 0;
        /**
         * Item last bound, or null when its position was outside the list.
         */
        public TimelineDataModel boundModel;

        public TimelineViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.timelineItemTime);
        }
    }

}
