/*
 * Builds the horizontal EPG grid. Each channel row shows its number, a logo and a nested
 * HorizontalGridView of events fed by the row's own HoriEpgEventsAdapter. Rows are bound either in
 * full from the current list or partially from Bundle payloads that replace the events list or the
 * stored grid width. Only the row put in the selected state carries the scroll, child-selection
 * and key listeners, so its horizontal scrolling is what moves the timeline and is reported to the
 * fragments held in the public fields. The shared scrollOffset and viewportWidth feed
 * alignToPosition, and each bound row stays subscribed to updateSubject until it is rebound or
 * recycled.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.UiUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

import app.epg.callbacks.EpgHolderRunnable;
import app.epg.callbacks.EpgKeyConsumer;

public class HoriEpgChannelsAdapter extends ListAdapter<HoriEpgChannelDataModel, RecyclerView.ViewHolder> {
    /**
     * Fragment told about scrolling of the selected row's events; scrollListener drives its
     * initialScrollOffset, eventSubject and timelineView.
     */
    public CoreHoriEpgFragment scrollFragment = null;
    /**
     * Fragment that receives the current event when the selected row's focused event changes or
     * the row itself becomes selected.
     */
    public CoreHoriEpgFragment selectionFragment = null;
    /**
     * Fragment that event clicks are routed to by HoriEpgEventsAdapter; while it is null, clicks
     * do nothing.
     */
    public CoreHoriEpgFragment clickFragment = null;
    /**
     * Horizontal scroll position in pixels that alignToPosition subtracts from event offsets; it
     * is copied from the scroll fragment's initialScrollOffset when scrolling stops.
     */
    public int scrollOffset = 0;
    /**
     * Visible width in pixels of an events grid; alignToPosition stops at the first event starting
     * beyond it and clips the last event to it.
     */
    public int viewportWidth = 0;
    /**
     * Stream that each bound row subscribes to on the main thread; while it is null, rows get no
     * updates.
     */
    public PublishSubject updateSubject;
    /**
     * Id of the row whose nested grid keeps its alignment settings when bound; other rows have
     * percentage alignment switched off. The value also chooses the callback mode used when events
     * are submitted.
     */
    public long selectedChannelId = Long.MIN_VALUE;
    public int minPosition = Integer.MIN_VALUE;
    /**
     * A non-negative value chooses mode 0 rather than 1 for the EpgHolderRunnable of rows that are
     * not selected.
     */
    public int pendingPosition = Integer.MIN_VALUE;

    public HoriEpgChannelsAdapter() {
        super(new HoriEpgChannelDataModel.CoreHoriEpgChannelDataModelCallback());   //set DiffUtil callback
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelRowViewHolder viewHolder = (ChannelRowViewHolder)holder;
        HoriEpgChannelDataModel channelDataModel = null;
        try {
            // A position outside the current list leaves the model null, and bindModel then only
            // clears the holder's channel reference, leaving the views as they were.
            channelDataModel = getCurrentList().get(position);
        } catch (IndexOutOfBoundsException e) {/* NOP */}

        ChannelRowViewHolder.bindModel(viewHolder, channelDataModel);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        ChannelRowViewHolder viewHolder = (ChannelRowViewHolder)holder;
        // Only the first payload is used; a payload that is neither a channel model nor a Bundle
        // leaves the row untouched.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (payload instanceof HoriEpgChannelDataModel) {
                ChannelRowViewHolder.bindModel(viewHolder, (HoriEpgChannelDataModel)payload);
                return;
            } else if (payload instanceof Bundle) {
                Bundle payloadBundle = (Bundle)payload;

                for (String key : payloadBundle.keySet()) {
                    if (key.equals("events")) { //update events list
                        // The model and the nested adapter both receive this list, so
                        // channel.events matches what the row shows.
                        List<HoriEpgDataModel> events = payloadBundle.getParcelableArrayList(key);
                        //tune placeholder
                        View placeholder = viewHolder.noEventsView;
                        //tune model data
                        HoriEpgChannelDataModel channelDataModel = viewHolder.channel;
                        if (channelDataModel != null) channelDataModel.events = events;
                        //update placeholder
                        if (placeholder != null) {
                            // A null or empty list shows the no-events placeholder, the same rule
                            // bindModel uses.
                            int visibility = ((events == null) || events.isEmpty()) ? View.VISIBLE : View.GONE;
                            placeholder.setVisibility(visibility);
                        }
                        //update adapter
                        (viewHolder.eventsAdapter).submitList(events);
                    }
                    if (key.equals("total_grid_width")) {   //update total grid width
                        int totalGridWidth = payloadBundle.getInt(key);
                        //tune channel data model
                        HoriEpgChannelDataModel channelDataModel = viewHolder.channel;
                        // Only the stored width changes here; no view is laid out again for this
                        // key.
                        if (channelDataModel != null) channelDataModel.totalGridWidth = totalGridWidth;
                    }
                } //for
            } //else
        } //if
        else {
            // With no payloads the row is bound in full, exactly as the two-argument overload
            // does.
            HoriEpgChannelDataModel channelDataModel = null;
            try {
                channelDataModel = getCurrentList().get(position);
            } catch (IndexOutOfBoundsException e) {/* NOP */}

            ChannelRowViewHolder.bindModel(viewHolder, channelDataModel);
        } //else
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ChannelRowViewHolder viewHolder = (ChannelRowViewHolder)holder;
        //unbind image view
        ImageView imageView = viewHolder.channelImage;
        // Disposing the update subscription stops a recycled holder from reacting to updates meant
        // for the row it used to show.
        if (viewHolder.updateSubscription != null) {
            DisposableHelper.dispose(viewHolder.updateSubscription);
        }
        // Cancelling the Picasso request keeps a late logo load from landing in the reused image
        // view.
        if (imageView != null) Picasso.get().cancelRequest(imageView);
        //unbind events adapter
        if (viewHolder.eventsGrid != null) {
            // Detaching and emptying the nested adapter drops the old channel's events; bindModel
            // attaches the adapter again on the next bind.
            viewHolder.eventsGrid.setAdapter(null);
            viewHolder.eventsAdapter.submitList(null);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = ViewInflater.inflateLayout(parent, R.layout.adapter_item_hori_epg_grid_channel, parent, false);
        // Each row holder creates its own events adapter, so nested grids never share an adapter.
        return new ChannelRowViewHolder(layoutView);
    }

    /**
     * Holds one channel row's views, its events adapter and its selection state, plus the
     * listeners that setSelectedState attaches to the nested grid.
     */
    public class ChannelRowViewHolder extends RecyclerView.ViewHolder {
        public HoriEpgChannelDataModel channel;
        public final TextView lcnView, noEventsView;
        public final ImageView channelImage;
        public final HorizontalGridView eventsGrid;
        public final HoriEpgEventsAdapter eventsAdapter;
        /**
         * Event holder currently marked selected in the nested grid; getCenter measures this view.
         */
        public HoriEpgEventsAdapter.CoreHoriEpgEventsViewHolder selectedEventHolder;
        /**
         * Subscription to the adapter's updateSubject; it is replaced on every bind and disposed
         * on recycle.
         */
        public LambdaObserver updateSubscription;
        public final View debugLineWindow, debugItemLine;
        //
        public long channelId = Long.MIN_VALUE;
        /**
         * Both flags are set together by setSelectedState.
         */
        public boolean selectedFlag = false, focusedFlag = false;

        public ChannelRowViewHolder(View itemView) {
            super(itemView);

            lcnView = itemView.findViewById(R.id.epgGridChannelLCN);
            channelImage = itemView.findViewById(R.id.epgGridChannelImage);
            eventsGrid = itemView.findViewById(R.id.epgGridChannelEvents);
            noEventsView = itemView.findViewById(R.id.epgGridChannelNoEvents);
            debugLineWindow = itemView.findViewById(R.id.debugLineWindow);
            debugItemLine = itemView.findViewById(R.id.debugLineItem);

            //create events adapter
            eventsAdapter = new HoriEpgEventsAdapter();
            // Gives the event holders a way back to this row and, through getAdapter, to the click
            // fragment.
            eventsAdapter.channelHolder = this; //information parent inject
        }

        /**
         * Binds channel data into the row; with a null channel, only the channel reference is
         * cleared. It reads selectedChannelId and pendingPosition from the owning adapter to
         * decide which callback mode runs once the events are committed.
         */
        public static void bindModel(ChannelRowViewHolder viewHolder, HoriEpgChannelDataModel channel) {
            final ChannelRowViewHolder holder = viewHolder;
            final View noEventsView = viewHolder.noEventsView;
            final HoriEpgChannelsAdapter adapter = viewHolder.getAdapter();
            //
            final HorizontalGridView eventsGrid = viewHolder.eventsGrid;
            final ImageView channelImage = viewHolder.channelImage;
            final HoriEpgEventsAdapter eventsAdapter = viewHolder.eventsAdapter;

            viewHolder.channel = channel;

            if (channel != null) {
                if (holder.lcnView != null) holder.lcnView.setText(String.valueOf(channel.lcn));

                if (channelImage != null) {
                    //load real channel logo image if exist
                    if (! TextUtils.isEmpty(holder.channel.logoUrl)) {
                        // An empty logo url cancels any pending load before clearing the image, so
                        // an earlier load for a recycled row cannot fill it later.
                        Picasso.get().load(holder.channel.logoUrl).into(channelImage);
                    } else {
                        Picasso.get().cancelRequest(channelImage);
                        channelImage.setImageDrawable(null);
                    }
                    // Logos start out grayscale; setSelectedState(true) removes the filter for the
                    // selected row only.
                    UiUtils.applyGrayscale(channelImage);   //grayscale effects (channels)
                }

                if (eventsGrid != null) {
                    // A value of -1 disables the percentage alignment on every row except the
                    // selected one, leaving pixel offsets in charge; the selected row keeps the
                    // alignment it already has.
                    if (holder.channel.id != adapter.selectedChannelId)  {
                        eventsGrid.setWindowAlignmentOffsetPercent(-1f);
                        eventsGrid.setItemAlignmentOffsetPercent(-1f);
                    }
                    //
                    eventsGrid.setAdapter(eventsAdapter);

                    List<HoriEpgDataModel> events = holder.channel.events;
                    if ((events != null) && (!events.isEmpty())) {
                        //clear noEventsView for empty recyclerViews
                        if (noEventsView != null) noEventsView.setVisibility(View.GONE);
                        // The runnable runs after the nested list is committed. Mode 2 is used for
                        // the selected channel, mode 0 for other rows while pendingPosition is
                        // non-negative, and mode 1 otherwise.
                        if (holder.channel.id != adapter.selectedChannelId) {
                            if (adapter.pendingPosition >= 0) {
                                eventsAdapter.submitList(holder.channel.events, new EpgHolderRunnable(holder, 0));
                            } else {
                                eventsAdapter.submitList(holder.channel.events, new EpgHolderRunnable(holder, 1));
                            }
                        } else {
                            eventsAdapter.submitList(holder.channel.events, new EpgHolderRunnable(holder, 2));
                        }
                    }
                    else {  //no events
                        //set noEventsView for empty recyclerViews
                        if (noEventsView != null) noEventsView.setVisibility(View.VISIBLE);
                    }
                } //if (holder.eventsGrid != null)

                // Each bind disposes the subscription stored here and makes a new one; onViewRecycled
                // also disposes it.
                if (holder.updateSubscription != null) {
                    DisposableHelper.dispose(holder.updateSubscription);
                }
                // observeOn moves delivery to the main thread before EpgKeyConsumer handles each
                // item for this holder.
                if (adapter.updateSubject != null) {
                    //subscribe to updates
                    holder.updateSubscription = (LambdaObserver) adapter.updateSubject
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new EpgKeyConsumer(holder));
                }

                //hide debug lines
                if (holder.debugLineWindow != null) holder.debugLineWindow.setVisibility(View.GONE);
                if (holder.debugItemLine != null) holder.debugItemLine.setVisibility(View.GONE);
            } //if (viewHolder.channel != null)
        }

        /**
         * Marks the row as active or inactive. Selecting attaches the child-selection, scroll and
         * key listeners to the nested grid, reports the grid's selected event to the selection
         * fragment and shows the logo in full colour. Deselecting removes those listeners, unmarks
         * the selected event view and grays the logo again.
         */
        public final void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            selectedFlag = selected;
            focusedFlag = selected;

            final TextView channelLCN = this.lcnView;
            final ImageView channelImage = this.channelImage;
            final RecyclerView.OnScrollListener eventScrollListener = this.scrollListener;
            final HorizontalGridView eventGrid = this.eventsGrid;

            if (selected) {
                if (eventGrid != null) {
                    eventGrid.setOnChildViewHolderSelectedListener(childSelectedListener);
                    eventGrid.addOnScrollListener(eventScrollListener);
                    eventGrid.setOnKeyInterceptListener(keyInterceptor);
                    CoreHoriEpgFragment fragment = getAdapter().selectionFragment;
                    if (fragment != null) {
                        // No report is made while the nested grid has nothing selected; a position
                        // past the list reports a null event.
                        int position = eventGrid.getSelectedPosition();
                        if (position >= 0) {
                            final HoriEpgEventsAdapter adapter = ChannelRowViewHolder.this.eventsAdapter;
                            HoriEpgDataModel event = null;
                            try {
                                event = adapter.getCurrentList().get(position);
                            } catch (IndexOutOfBoundsException e) {/* NOP */}
                            fragment.setCurrentEvent(event);
                        }
                    }
                }
                if (channelImage != null) {
                    // Clearing the filter and restoring full alpha undoes the applyGrayscale done
                    // in bindModel.
                    channelImage.setColorFilter(null);
                    channelImage.setImageAlpha(255);
                }
                if (channelLCN != null) channelLCN.setSelected(true);
            } else {
                // Only the view is unmarked; the holder reference stays set, so getCenter can
                // still measure it.
                if (selectedEventHolder != null) selectedEventHolder.itemView.setSelected(false);
                if (eventGrid != null) {
                    eventGrid.setOnChildViewHolderSelectedListener(null);
                    eventGrid.removeOnScrollListener(eventScrollListener);
                    eventGrid.setOnKeyInterceptListener(null);
                }
                if (channelImage != null) {
                    UiUtils.applyGrayscale(channelImage);
                }
                if (channelLCN != null) channelLCN.setSelected(false);
            }
        }

        /**
         * Returns the pixel center of the selected event view within the nested grid. It returns
         * Integer.MIN_VALUE when no event is selected or when both edges are zero. Example: left
         * 100 and right 300 give (300 - 100) / 2 + 100 = 200.
         */
        public final int getCenter() {
            if (selectedEventHolder == null) return Integer.MIN_VALUE;
            //calculate current event center
            int currentCenter = Integer.MIN_VALUE;
            int eventLeft = (selectedEventHolder.itemView).getLeft();
            int eventRight = (selectedEventHolder.itemView).getRight();
            if ((eventLeft != 0) || (eventRight != 0)) currentCenter = ((eventRight - eventLeft) / 2) + eventLeft;

            return currentCenter;
        }

        public HoriEpgChannelsAdapter getAdapter() {
            return HoriEpgChannelsAdapter.this;
        }

        /**
         * This listener is attached only while the row is selected, so only the active row scrolls
         * the timeline.
         */
        public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //sync current horizontal position on scroll finish
                CoreHoriEpgFragment fragment = getAdapter().scrollFragment;
                if ((fragment != null) && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
                    // The offset built up during the scroll becomes the adapter's scrollOffset
                    // only once the grid settles, so alignToPosition works from the settled
                    // position.
                    fragment.channelsAdapter.scrollOffset = fragment.initialScrollOffset;
                    if (fragment.selectedHolder != null) {
                        // Sends an ADJUST_SELF update carrying the selected event's center, which
                        // can be Integer.MIN_VALUE.
                        fragment.eventSubject.onNext(new UpdateSubject(UpdateSubject.Type.ADJUST_SELF, 0, fragment.selectedHolder.getCenter()));
                    }
                }
            } //onScrollStateChanged(int newState)

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                CoreHoriEpgFragment fragment = getAdapter().scrollFragment;
                if (fragment != null) {
                    // dx is added on every scroll step, so initialScrollOffset tracks the total
                    // offset; for example, steps of 40 and -15 starting from 100 leave 125.
                    fragment.initialScrollOffset += dx;
                    fragment.eventSubject.onNext(new UpdateSubject(UpdateSubject.Type.SCROLL, dx, 0));

                    //sync the timeline recycler
                    if (fragment.timelineView != null) fragment.timelineView.scrollBy(dx, 0);
                } //if (fragment != null)
            } //public void onScrolled(RecyclerView recyclerView, int dx, int deltaY)
        }; //public final RecyclerView.OnScrollListener scrollListener

        /**
         * Moves the selected mark from the previous event view to the new one and reports the new
         * event, or null, to the selection fragment.
         */
        public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @NonNull RecyclerView.ViewHolder child, int position, int subposition) {
                //deselect old holder and select newOne !!
                if (selectedEventHolder != null) selectedEventHolder.itemView.setSelected(false);
                selectedEventHolder = (HoriEpgEventsAdapter.CoreHoriEpgEventsViewHolder)child;
                if (selectedEventHolder != null) selectedEventHolder.itemView.setSelected(true);
                //
                CoreHoriEpgFragment fragment = getAdapter().selectionFragment;
                if (fragment != null) {
                    fragment.setCurrentEvent((selectedEventHolder == null) ? null : selectedEventHolder.boundModel);
                }
            } /*** END OF onChildViewHolderSelected ***/
        }; //public final OnChildViewHolderSelectedListener childSelectedListener

        /**
         * Installed as the nested grid's key intercept listener only while the row is selected.
         */
        public final EpgKeyConsumer keyInterceptor = new EpgKeyConsumer(ChannelRowViewHolder.this);

        /**
         * Lines the nested grid up on the visible event whose visible center lies closest to
         * position, a pixel x within the viewport; with Integer.MIN_VALUE it picks the first
         * visible event. Each event's pixel span is rebuilt from the running sum of widths and
         * shifted by scrollOffset. For each event overlapping the viewport, a window offset is set
         * at the center of its visible part and an item offset at the matching point inside the
         * event. If no event is visible, nothing changes.
         */
        public final void alignToPosition(int position) {
            final HoriEpgChannelsAdapter adapter = HoriEpgChannelsAdapter.this;
            int scrollOffset = adapter.scrollOffset;
            int viewportWidth = adapter.viewportWidth;
            HoriEpgEventsAdapter eventsAdapter = this.eventsAdapter;
            Pair<Integer, Pair<Integer, Integer>> closestPair = null;
            //
            {
                if (eventsAdapter != null)
                {
                    List<HoriEpgDataModel> events = eventsAdapter.getCurrentList();
                    ArrayList<Pair<Integer, Pair<Integer, Integer>>> positions = new ArrayList<>();

                    if (!events.isEmpty()) {
                        int startOffset = 0, endOffset = 0;
                        for (int cyc = 0; cyc < events.size(); cyc++) {
                            HoriEpgDataModel event = events.get(cyc);
                            // Null events are skipped without advancing the offsets, so they take
                            // up no width.
                            if (event == null) continue;
                            //calculate true start
                            if (cyc == 0) { //first event
                                // The first event starts at 0 and ends at its own width.
                                endOffset += event.width + startOffset;
                            } else { //next
                                startOffset = endOffset;
                                endOffset += event.width;
                            }

                            //check for visibility and calculate window+item alignment
                            int offset1 = startOffset - scrollOffset;
                            int offset2 = endOffset - scrollOffset;
                            int windowAlignment, itemAlignment;
                            // Events ending left of the viewport are skipped, and the loop stops
                            // at the first event starting past its right edge, since every later
                            // one starts further right.
                            if (offset2 < 0) continue;
                            if (offset1 > viewportWidth) break;

                            // Example with widths 300, 200 and 400, scrollOffset 250 and
                            // viewportWidth 600. Event 0 spans -250..50, giving window 25 and item
                            // 275. Event 1 spans 50..250, giving window 150 and item 100. Event 2
                            // spans 250..650, giving window 250 + (600 - 250) / 2 = 425 and item
                            // 400 - 425 + 250 = 225, less the 50 overflow, which leaves 175.
                            int width = offset2 - offset1;  //full event width
                            windowAlignment = Math.max(0, offset1);
                            windowAlignment = windowAlignment + (Math.min(offset2, viewportWidth) - windowAlignment) / 2;
                            itemAlignment = width - windowAlignment + Math.max(0, offset1);
                            if (offset2 > viewportWidth) {
                                itemAlignment -= offset2 - viewportWidth;
                            }
                            //
                            Pair<Integer, Integer> alignmentPair = new Pair<>(windowAlignment, itemAlignment);
                            Pair<Integer, Pair<Integer, Integer>> positionPair = new Pair<>(cyc, alignmentPair);
                            positions.add(positionPair);
                        } //for
                    } //if (!events.isEmpty())

                    if (!positions.isEmpty()) {
                        // Integer.MIN_VALUE here means no target position was given.
                        if (position == Integer.MIN_VALUE) {
                            closestPair = positions.get(0); //by default pick the first visible event
                        } else {
                            // Integer.MIN_VALUE marks that no distance has been recorded yet, and
                            // ties keep the earlier event. With position 400 in the example above,
                            // the distances are 375, 250 and 25, so event 2 is chosen.
                            int distance = Integer.MIN_VALUE, nextDistance;
                            //find event that has the closest center
                            for (Pair<Integer, Pair<Integer, Integer>> pair : positions) {
                                nextDistance = Math.abs(position - pair.second.first);
                                if ((distance == Integer.MIN_VALUE) || (nextDistance < distance)) {
                                    distance = nextDistance;
                                    closestPair = pair;
                                }
                            }
                        }
                    } //if (!positions.isEmpty())

                } //if (eventsAdapter != null)
            }

            //...position pair found
            if (closestPair != null) {
                int windowAlignment = closestPair.second.first, itemAlignment = closestPair.second.second, index = closestPair.first;
                //update alignments and scroll into position
                HorizontalGridView eventsGrid = this.eventsGrid;
                // A value of -1 disables the percentage, so the pixel offsets below decide
                // placement: the chosen event's item offset point is put at the window offset.
                eventsGrid.setWindowAlignmentOffsetPercent(-1);
                eventsGrid.setWindowAlignmentOffset(windowAlignment);
                //
                eventsGrid.setItemAlignmentOffsetPercent(-1);
                eventsGrid.setItemAlignmentOffset(itemAlignment);
                //
                eventsGrid.setSelectedPosition(index);
            }
        }
    }
}
