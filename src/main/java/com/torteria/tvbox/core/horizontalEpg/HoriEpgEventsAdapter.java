/*
 * Binds one channel's EPG events as tiles in a row's nested grid. Each tile is sized to the
 * event's pixel width and shows a title and a status icon worked out from the current time,
 * archive access and bookmarks. Each tile holder bolds its title while focused. On click it starts
 * playback through the application, either of the event from the archive or of the channel live.
 * Clicks reach the fragment through channelHolder, which the owning channel row sets, so clicks do
 * nothing until that link exists.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import util.support.ViewInflater;

import java.util.List;

import mv.medianet.app.androidtv.R;

public class HoriEpgEventsAdapter extends ListAdapter<HoriEpgDataModel, RecyclerView.ViewHolder> {

    public HoriEpgChannelsAdapter.ChannelRowViewHolder channelHolder = null;

    public HoriEpgEventsAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position) {
        EpgDataModel event = null;
        try {
            event = getItem(position);
        } catch (IndexOutOfBoundsException e) {/* NOP */}

        return (event == null) ? -1 : event.id;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CoreHoriEpgEventsViewHolder viewHolder = (CoreHoriEpgEventsViewHolder) holder;
        final TextView eventTitle = viewHolder.titleView;
        final ImageView statusIcon = viewHolder.statusIcon;
        HoriEpgDataModel event = null;
        try {
            event = getItem(position);
        } catch (IndexOutOfBoundsException e) {/* NOP */}

        View itemView = viewHolder.itemView;
        //data2view binding
        viewHolder.boundModel = event;
        // A position outside the list clears the title and icon and stops there, leaving the width
        // and activated state as they were.
        if (event == null) {
            if (eventTitle != null) eventTitle.setText(null);
            if (statusIcon != null) statusIcon.setImageDrawable(null);
            return;
        }

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The tile takes the event's precomputed pixel width, the same widths that alignToPosition
        // adds up in the channel row.
        layoutParams.width = event.width;
        itemView.setLayoutParams(layoutParams);
        viewHolder.boundModel.width = event.width;

        TileData tileData = new TileData(viewHolder.boundModel, itemView.getContext());
        if (eventTitle != null) eventTitle.setText(tileData.title);
        //bind status
        if (statusIcon != null) {
            // The first matching case wins. An event airing now shows live, a future event shows
            // nothing, and an event without archive access shows no recording. Otherwise, a latest
            // bookmark for which isBookmarkInEpg holds shows completed, any other latest bookmark
            // shows watching, and the rest show recordable. Example: an event that ended an hour
            // ago, is in the archive and has no bookmark gets the recordable icon.
            CoreApplication application = CoreApplication.instance;
            long currentTime = System.currentTimeMillis();
            boolean eventIsNow = (currentTime >= viewHolder.boundModel.startTime) && (currentTime < viewHolder.boundModel.endTime);
            boolean isRecordable = application.contentAccessControl.isEpgArchiveAvailable(viewHolder.boundModel);
            // Bookmarks are narrowed to the TVRADIO ones of this event's channel before the latest
            // one for this event is looked up.
            List<BookmarkDataModel> allTVEpgBookmarks = Bookmarks.filterBookmarks((List) application.bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, viewHolder.boundModel.channelId);
            BookmarkDataModel epgBookmark = Bookmarks.findLatestEpgBookmark(allTVEpgBookmarks, viewHolder.boundModel);
            //
            int imageResourceId = 0;
            if (eventIsNow) {
                imageResourceId = R.drawable.ref_icon_epg_event_status_live; //event now
            }
            else if (viewHolder.boundModel.startTime > currentTime) {
                imageResourceId = 0;    //0==transparent
            }
            else if (! isRecordable) {
                imageResourceId = R.drawable.ref_icon_epg_event_status_no_recording;
            }
            else if (Bookmarks.isBookmarkInEpg(epgBookmark, viewHolder.boundModel)) {
                imageResourceId = R.drawable.ref_icon_epg_event_status_completed;
            }
            else if (epgBookmark != null) {
                imageResourceId = R.drawable.ref_icon_epg_event_status_watching;
            }
            else {
                imageResourceId = R.drawable.ref_icon_epg_event_status_recordable;
            }
            //
            if (imageResourceId != 0) statusIcon.setImageResource(imageResourceId);
            else statusIcon.setImageDrawable(null);
        }

        //state modifier
        long currentTime = System.currentTimeMillis();
        // Activated uses strict bounds, so at exactly startTime the icon already shows live while
        // the tile is not yet activated.
        itemView.setActivated((viewHolder.boundModel.startTime < currentTime) && (viewHolder.boundModel.endTime > currentTime));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = ViewInflater.inflateLayout(parent, R.layout.adapter_item_hori_epg_grid_channel_event, parent, false);
        return new CoreHoriEpgEventsViewHolder(layoutView);
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        CoreHoriEpgEventsViewHolder holder = (CoreHoriEpgEventsViewHolder) viewHolder;
        int defaultIndex = CoreHoriEpgEventsViewHolder.initialIndex;
        TextView eventTitle = holder.titleView;
        // Clearing the text and icon keeps a reused tile from showing the previous event before it
        // is bound again.
        if (eventTitle != null) eventTitle.setText(null);
        ImageView statusIcon = holder.statusIcon;
        if (statusIcon != null) statusIcon.setImageDrawable(null);
    }

    public class CoreHoriEpgEventsViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener {
        public final TextView titleView;
        public final ImageView statusIcon;
        public static final int initialIndex = 0;
        /**
         * Event last bound to this holder, or null; the click handler uses it, and the channel
         * row's selection listener reports it.
         */
        public HoriEpgDataModel boundModel = null;

        public CoreHoriEpgEventsViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.epgGridChannelEventTitle);
            statusIcon = itemView.findViewById(R.id.epgGridChannelEventStatusIcon);
            itemView.setOnFocusChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (titleView != null) {
                if (hasFocus) {
                    // Bold is applied on focus. On losing focus, a normal-style typeface is
                    // created from the current one, because passing NORMAL together with the bold
                    // typeface would leave it bold.
                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                } else { //not hasFocus()
                    titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                }
            }
        }

        @Override
        public final void onClick(View view) {
            //...init check
            if (channelHolder == null) return;
            final EpgDataModel event = boundModel;
            final CoreHoriEpgFragment fragment = channelHolder.getAdapter().clickFragment;
            if (fragment == null) return;
            if (fragment.selectedHolder == null) return;

            CoreApplication application = CoreApplication.instance;
            ChannelDataModel channel = application.findChannel((fragment.selectedHolder.channel == null) ? Long.MIN_VALUE : fragment.selectedHolder.channel.id);
            PlayableItemDataModel playableItem;
            if (channel == null) return;
            //...action processing
            if (application.isDemoUser()) {
                // Demo users only get the event list reloaded; nothing is played.
                fragment.loadEpgEvents();
                return;
            }
            else if (event != null) {
                long currentMillis = System.currentTimeMillis();
                // Playing the event needs all four conditions: it began in the past, its archive
                // is available, it began within the channel's timeshift window, and it is not
                // airing now. Example: at 10:00 with a three-hour window, a finished archived 8:00
                // event plays from the archive, while a 9:30 to 10:30 event plays the channel
                // live.
                boolean isPlayback = (event.startTime < currentMillis) && event.archiveAvailable
                        && (event.startTime >= currentMillis - channel.timeshiftWindow)
                        && (!DateUtils.isInRange(currentMillis, event.startTime, event.endTime));
                if (isPlayback) {   //playback mode
                    playableItem = new PlayableItemDataModel(event);
                    application.resumeBookmark(playableItem, false);
                } else {
                    playableItem = new PlayableItemDataModel(channel);
                    application.resumeBookmark(playableItem, false);
                }
            }
            else {
                playableItem = new PlayableItemDataModel(channel);  //select current channel when no epg data
                application.resumeBookmark(playableItem, false);
            }
            // Channels are reloaded only when the application reports something playable after
            // resumeBookmark.
            if (application.hasPlayable()) {
                fragment.loadChannels();
            }
        } //public void onClick(View v)

    }
}
