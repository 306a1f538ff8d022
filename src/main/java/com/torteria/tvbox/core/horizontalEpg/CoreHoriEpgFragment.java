/*
 * Lays out a horizontal EPG grid in which each channel is a row of programme blocks whose pixel
 * widths come from their air time at pixelsPerSecond, with filler blocks closing gaps and aligning
 * rows to a shared start and end time. updateChannels builds the rows from CoreApplication's EPG
 * and bookmark data and builds the 30 minute timeline. It then computes the initial horizontal
 * scroll for the selected channel and hands the rows to HoriEpgChannelsAdapter. onCreate must run
 * first, since it sets the viewport width and scale that all width maths uses; onResume attaches
 * adapters, listeners and observers and onPause detaches them. The timeline scroll listener keeps
 * a now marker in place, and setCurrentEvent fills the detail views and applies the initial scroll
 * once.
 */
package com.torteria.tvbox.core.horizontalEpg;

import app.epg.callbacks.EpgObserver;
import app.tvbox.ui.FragmentActionRunnable;
import player.tracks.MultiComparator;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import mv.medianet.app.androidtv.R;

public abstract class CoreHoriEpgFragment
  extends Fragment
{

  // Calculated

  public int gridWidth = 0;

  /**
   * Pixels per second of air time; set to 0.2 in onCreate, so a 30 minute step (1800 s) is 360 px wide.
   */
  public float pixelsPerSecond = 0.0f;

  /**
   * Width of one timeline column in minutes; the timeline's start and end columns are cut so the
   * others begin on multiples of it within the hour.
   */
  public final int timelineStepMinutes = 30;

  /**
   * Horizontal scroll in pixels that updateChannels computes for the selected channel's target
   * block; it is given to the channels adapter and applied to the timeline once by
   * setCurrentEvent.
   */
  public int initialScrollOffset = 0;

  /**
   * Start safe-area inset in pixels, read from resources; it is taken off the viewport width in
   * onCreate and added to the end-aligned scroll offset.
   */
  public int safeAreaStart = 0;

  /**
   * Id of the row that last gained selection, with Long.MIN_VALUE meaning none yet; updateChannels
   * looks this id up to pick which row to scroll for.
   */
  public long selectedChannelId = Long.MIN_VALUE;

  /**
   * Row holder currently marked selected, kept so the next selection can unmark it.
   */
  public HoriEpgChannelsAdapter.ChannelRowViewHolder selectedHolder;
  
  /**
   * Event last passed to setCurrentEvent; when set, updateChannels targets the block with the same
   * id instead of the one airing now.
   */
  public HoriEpgDataModel currentEvent = null;


  /**
   * Earliest event start and latest event end across all channels, in epoch ms. They begin at the
   * opposite extremes so the first Math.min and Math.max take the real values, and updateChannels
   * puts them back to these extremes when there are no channels.
   */
  public long epgStartTime = Long.MAX_VALUE, epgEndTime = Long.MIN_VALUE;

  /**
   * Direction, +1 or -1, in which getEventWidth rounds the next odd width; it flips after each odd
   * width and is reset to 1 for each row.
   */
  public int paddingSign = 1;


  /**
   * Registered on CoreApplication.filteredChannels in onResume and removed in onPause.
   */
  public final EpgObserver epgObserver = new EpgObserver(this, 1);

  /**
   * Registered on CoreApplication.lastChannelId in onResume and removed in onPause.
   */
  public final EpgObserver bookmarksObserver = new EpgObserver(this, 0);

  /**
   * Given to the channels adapter as updateSubject while resumed and cleared from it on pause.
   */
  public final PublishSubject eventSubject = PublishSubject.create();


  // Views

  public TextView titleView = null;

  /**
   * Detail views filled by setCurrentEvent; each may be null before onCreateView, so every use is
   * null-checked.
   */
  public TextView infoLineView = null;

  public TextView descriptionView = null;

  public ImageView screenshotView = null;

  /**
   * Now marker over the grid; onScrolled places it through its left margin and shows it,
   * hideNowIndicator hides it.
   */
  public View nowIndicatorView = null;

  // Listeners

  public final OnChildViewHolderSelectedListener channelSelectedListener = new OnChildViewHolderSelectedListener() {
    // Moves the selection mark from the previous holder to the new one and records the new channel
    // id in the fragment and the adapter. The adapter's pendingPosition takes the holder's
    // getCenter() value, or Integer.MIN_VALUE when no holder is selected, while the fragment's
    // selectedChannelId is left as it was when the new holder is null.
    @Override
    public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder view, int position, int subposition) {
      if (selectedHolder != null) selectedHolder.setSelectedState(false);
      selectedHolder = (HoriEpgChannelsAdapter.ChannelRowViewHolder) view;
      if (selectedHolder != null) {
        selectedHolder.setSelectedState(true);
        selectedChannelId = selectedHolder.channel == null ? Long.MIN_VALUE : selectedHolder.channel.id;
      }
      channelsAdapter.selectedChannelId = selectedHolder == null || selectedHolder.channel == null ? Long.MIN_VALUE : selectedHolder.channel.id;
      channelsAdapter.pendingPosition = selectedHolder == null ? Integer.MIN_VALUE : selectedHolder.getCenter();
    }
  };


  /**
   * Registered on timelineView in onResume and removed in onPause.
   */
  public final RecyclerView.OnScrollListener timelineScrollListener = new RecyclerView.OnScrollListener() {
    // Works out which time span the timeline shows and places the now marker inside it, hiding the
    // marker whenever the view, the items, the layout manager or a visible holder is missing.
    // Example: the first visible column starts at 10:00 with its left edge at -120 px, and 120 px
    // / 0.2 px per s = 600 s, so the view starts at 10:10. A 1440 px grid then spans 7200 s, up to
    // 12:10.
    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, final int dx, final int dy) {
      if (timelineView == null) {
        hideNowIndicator();
        return;
      }

      final List<TimelineDataModel> timestamps = timelineAdapter.getCurrentList();

      if (timestamps.isEmpty()) {
        hideNowIndicator();
        return;
      }

      final LinearLayoutManager layoutManager = (LinearLayoutManager) timelineView.getLayoutManager();
      if (layoutManager == null) {
        hideNowIndicator();
        return;
      }

      int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
      if (firstVisibleItemPos == RecyclerView.NO_POSITION) {
        hideNowIndicator();
        return;
      }

      RecyclerView.ViewHolder fvih = timelineView.findViewHolderForAdapterPosition(firstVisibleItemPos);
      if (fvih == null) {
        hideNowIndicator();
        return;
      }

      final TimelineDataModel dm;
      try {
        // A position past the end of the current list hides the marker rather than throwing.
        dm = timestamps.get(firstVisibleItemPos);
      } catch (IndexOutOfBoundsException ignored) {
        hideNowIndicator();
        return;
      }

      long from = dm.time;

      // First item on the screen is partially visible, and has an offset.
      // Convert pixels back to ms, and add them to the time
      final int fvihLeft = fvih.itemView.getLeft();
      if (fvihLeft < 0) {
        from += (long) ((int) ((float) (fvihLeft * -1) * 1000 / pixelsPerSecond));
      }

      final long to = from + (long) ((int) ((float) gridWidth * 1000 / pixelsPerSecond));

      // The span is clamped to the EPG bounds, so the marker shows only while now lies inside both
      // the viewport and the loaded data.
      from = Math.max(from, epgStartTime);
      final long visibleEnd = Math.min(to, epgEndTime);

      final long now = System.currentTimeMillis();
      if (now > from && now < visibleEnd) {
        // Now is within bounds. Show the indicator
        if (nowIndicatorView != null) {
          // Distance from the clamped start time in pixels; now 25 min after from gives 1500 s *
          // 0.2 = 300 px.
          final int offset = timeToPixels(from, now);
          final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) nowIndicatorView.getLayoutParams();
          lp.leftMargin = offset;
          nowIndicatorView.setLayoutParams(lp);
          nowIndicatorView.setVisibility(View.VISIBLE);
        }
      } else {
        hideNowIndicator();
      }
    }
  };


  // Views/Adapters

  public RecyclerView timelineView = null;

  /**
   * Timeline columns, each built from a pixel width and the time it is labelled with.
   */
  public TimelineAdapter timelineAdapter;

  public VerticalGridView channelsGrid = null;

  /**
   * Created in onCreate; updateChannels gives it the built rows together with the scroll and
   * selection state.
   */
  public HoriEpgChannelsAdapter channelsAdapter;


  // Helpers

  public final MultiComparator channelComparator = new MultiComparator(9);

  @NonNull
  public final HoriEpgDataModel createPaddingEvent(final long channelId, final long fromDate, final long toDate) {
    final long id = UUID.randomUUID().getMostSignificantBits();

    final ArrayList<String> genres = new ArrayList<>();
    genres.add(getString(R.string.hori_epg_grid_padding_between_events));

    final ItemMetadataData metadataData = new ItemMetadataData();
    metadataData.title = getString(R.string.hori_epg_grid_padding_between_events);
    metadataData.genres = genres;

    final EpgDataModel dm = new EpgDataModel(
      id, channelId, fromDate, toDate, Long.MIN_VALUE,
      false, metadataData, false, null
    );

    final HoriEpgDataModel hds = new HoriEpgDataModel(dm);

    hds.width = 0;

    return hds;
  }

  /**
   * Time to width
   */

  public final int timeToPixels(final long epgAbsStartTime, final long epgAbsEndTime) {
    // Converts a span in ms to pixels as ms / 1000 * pixelsPerSecond, truncated to int; 30 min =
    // 1800 s * 0.2 = 360 px, and a negative span gives a negative width.
    return (int) ((float) (epgAbsEndTime - epgAbsStartTime) / 1000 * pixelsPerSecond);
  }

  /**
   * Mutates paddingSign as a side effect, so the same event can get a different width depending on
   * earlier calls. Example: two 35 s events are 7 px each; the first becomes 8 and the second 6,
   * summing to 14 as the exact widths do. updateChannels resets paddingSign per row to keep each
   * row's rounding independent.
   */
  public final int getEventWidth(@NonNull final EpgDataModel event) {
    int offset = timeToPixels(event.startTime, event.endTime);

    // Odd width: round alternately up and down so the widths still add up
    if (offset % 2 != 0) {
      offset += paddingSign;
      paddingSign = paddingSign * -1;
    }

    return offset;
  }

  /**
   * Acts only when the marker is not already GONE, so repeated calls from onScrolled do not
   * reapply its layout params.
   */
  public final void hideNowIndicator() {
    if (nowIndicatorView != null && nowIndicatorView.getVisibility() != View.GONE) {
      // Reset the margin, and hide
      nowIndicatorView.setVisibility(View.GONE);
      final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) nowIndicatorView.getLayoutParams();
      lp.rightMargin = 0;
      nowIndicatorView.setLayoutParams(lp);
    }
  }

  /**
   * Rebuilds the whole grid from channels and needs onCreate to have run, since it uses the
   * adapters and pixel scale set there. It wraps each channel, lays out its events with gap
   * fillers, sorts the rows and pads each row to the common bounds. It then rebuilds the timeline
   * if its bounds moved, computes the scroll for the selected channel and submits the rows. A null
   * or empty list resets the bounds and clears the rows but leaves the timeline as it is.
   */
  public final void updateChannels(@Nullable final List<ChannelDataModel> channels) {
    // No channels: reset the bounds and clear the grid
    if (channels == null || channels.isEmpty()) {
      epgStartTime = Long.MAX_VALUE;
      epgEndTime = Long.MIN_VALUE;
      channelsAdapter.submitList(null);
      return;
    }

    /* ****************
     * List and check channels/events
     * ****************
     */

    // Make this list to proceed
    ArrayList<HoriEpgChannelDataModel> grid = new ArrayList<>();
    // Each row starts with no events and zero width, so a channel without EPG stays an empty row.
    for (final ChannelDataModel dm : channels) {
      HoriEpgChannelDataModel grm = new HoriEpgChannelDataModel(dm);
      grm.totalGridWidth = 0;
      grm.events = new ArrayList<>();
      grid.add(grm);
    }

    // No grid channels: reset the bounds and clear the grid
    if (grid.isEmpty()) {
      epgStartTime = Long.MAX_VALUE;
      epgEndTime = Long.MIN_VALUE;
      channelsAdapter.submitList(null);
      return;
    }

    /* ****************
     * Prepare EPGs, verify, fill gap
     * ****************
     */

    // Start the bounds from the extremes so only the current events set them
    epgStartTime = Long.MAX_VALUE;
    epgEndTime = Long.MIN_VALUE;

    // Look up epg
    for (HoriEpgChannelDataModel grm : grid) {
      // Reset per row so a row's rounding does not depend on the rows laid out before it.
      paddingSign = 1;
      final long channelId = grm.id;

      final ArrayList<HoriEpgDataModel> grmEpg = new ArrayList<>();
      Pair<ArrayList<HoriEpgDataModel>, Integer> pair = null;

      CoreApplication a = CoreApplication.instance;

      // The channel's EPG from CoreApplication.epgByChannel, merged with this channel's TVRADIO
      // bookmarks; an empty list stands in for the bookmarks when none are present.
      final List<EpgDataModel> epg = Bookmarks.attachEpgBookmarks(
        a.epgByChannel.get(channelId),
        a.bookmarks.getValue() == null
          ? new ArrayList<>()
          : Bookmarks.filterBookmarks((List) a.bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, channelId)
      );

      final List<EpgDataModel> unmodifiableEpg = epg == null ? null : Collections.unmodifiableList(epg);

      if (unmodifiableEpg != null && !unmodifiableEpg.isEmpty()) {
        // The first and last entries are taken as the channel's earliest start and latest end, so
        // the list is expected in air-time order.
        final EpgDataModel startEvent = unmodifiableEpg.get(0);
        final EpgDataModel endEvent = unmodifiableEpg.get(unmodifiableEpg.size() - 1);

        epgStartTime = Math.min(startEvent.startTime, epgStartTime);
        epgEndTime = Math.max(endEvent.endTime, epgEndTime);

        int grmTotalWidth = 0, offset;
        for (int i = 0; i < unmodifiableEpg.size(); i++) {
          final EpgDataModel event = unmodifiableEpg.get(i);

          // Add real event
          HoriEpgDataModel hds = new HoriEpgDataModel(event);

          hds.width = 0;

          offset = getEventWidth(event);

          hds.width = offset;

          grmEpg.add(hds);

          grmTotalWidth += offset;

          // This event here was the last one from the given event list
          if (i == unmodifiableEpg.size() - 1) break;

          // Initialize next event
          final EpgDataModel nextEvent = unmodifiableEpg.get(i + 1);

          // Check if there is a gap here
          if (event.endTime != nextEvent.startTime) {
            // Create padding event and add
            final HoriEpgDataModel p = createPaddingEvent(channelId, event.endTime, nextEvent.startTime);
            // A gap from 10:50 to 11:00 becomes a 600 s * 0.2 = 120 px filler, and its width
            // counts toward the row total like a real event.
            offset = getEventWidth(p);
            hds = new HoriEpgDataModel(p);
            hds.width = offset;
            grmEpg.add(hds);
            grmTotalWidth += offset;
          }
        }

        // The row width here is the sum of rounded block widths, which can differ by a few pixels
        // from the span's exact width; the second pass corrects this.
        pair = new Pair<>(grmEpg, grmTotalWidth);
      }

      if (pair != null) {
        grm.events = pair.first;
        grm.totalGridWidth = pair.second;
      }
    }

    /* ****************
     * Resort list
     * ****************
     */

    // Resort list
    grid.sort(channelComparator);

    /* ****************
     * Add paddings at start and to the end of the epg list
     * ****************
     *
     * Make each channel's totalGridWidth match the whole grid width
     */
    final int totalGridWidth = (int) ((epgEndTime - epgStartTime) / 1000 * pixelsPerSecond);
    // Second pass, stretching each row to the common span. Example: bounds of 10:00 to 14:00 give
    // 14400 s * 0.2 = 2880 px, so a row covering 10:30 to 13:00 (1800 px) gets a 360 px filler at
    // the start and a 720 px one at the end.
    for (HoriEpgChannelDataModel grm : grid) {
      // Already fills the whole grid
      if (grm.totalGridWidth == totalGridWidth) continue;

      long channelId = grm.id;

      int paddingsWidth = 0;

      boolean endPaddingAdded = false;

      Pair<List<HoriEpgDataModel>, Integer> pair = null;

      final List<HoriEpgDataModel> events = grm.events;
      if (events != null && !events.isEmpty()) {
        final HoriEpgDataModel firstEvent = events.get(0);
        final HoriEpgDataModel lastEvent = events.get(events.size() - 1);

        final int gridEventsWidth = (int) ((epgEndTime - epgStartTime) / 1000 * pixelsPerSecond);

        // If this list starts after the grid start time - prepend it with padding
        if (firstEvent.startTime > epgStartTime) {
          // Create padding event and add
          final HoriEpgDataModel p = createPaddingEvent(channelId, epgStartTime, firstEvent.startTime);
          p.width = getEventWidth(p);
          // Inserted at index 0; lastEvent still refers to the last real block.
          events.add(0, p);
          // Add padding width to total grid width
          paddingsWidth += p.width;
        }

        // If this list ends before the grid end time - add padding
        if (lastEvent.endTime < epgEndTime) {
          // Create padding event and add
          final HoriEpgDataModel p = createPaddingEvent(channelId, lastEvent.endTime, epgEndTime);
          p.width = getEventWidth(p);
          events.add(p);
          // Add padding width to total grid width
          paddingsWidth += p.width;
          endPaddingAdded = true;
        }

        /* ****************
         * Verify and fix
         * ****************
         */

        // Do we need to adjust for a rounding problem?
        final int expectedTotalWidth = grm.totalGridWidth + paddingsWidth;

        // Any remaining rounding difference goes into the end filler so the row sums exactly to
        // gridEventsWidth; without an end filler the row keeps its rounded width.
        if (expectedTotalWidth != gridEventsWidth) {
          final int diff = gridEventsWidth - grm.totalGridWidth - paddingsWidth;

          // Calculate new total events grid width
          paddingsWidth += diff;

          if (diff < 0) Log.e("DEBUG", "adjustStartAndEndPaddings: How did this get negative?");

          // Apply the difference to the end padding, if one was added
          if (endPaddingAdded) {
            final HoriEpgDataModel event = events.get(events.size() - 1);
            event.width += diff;
          } else {
            Log.e("DEBUG", "adjustStartAndEndPaddings: Do not have where to add adjustment...");
          }
        }

        pair = new Pair<>(events, paddingsWidth);
      }

      if (pair != null) {
        // pair.second holds the fillers' width plus any correction, added on top of the real
        // blocks' width.
        grm.totalGridWidth += pair.second;
        grm.events = pair.first;
      }
    }

    /* ****************
     * Get timeline and refresh
     * ****************
     */
    final List<TimelineDataModel> existing = timelineAdapter.getCurrentList();
    // The timeline is rebuilt only when it is empty or its first or last item time differs from
    // the current bounds.
    if (existing.isEmpty() ||
      existing.get(0).time != epgStartTime || existing.get(existing.size() - 1).time != epgEndTime) {

      final long start = epgStartTime;
      final long end = epgEndTime;

      // Calculate minutes to prepend at start and to the end
      final Calendar cal = Calendar.getInstance(Locale.getDefault());

      cal.setTime(new Date(epgStartTime));
      // Only the minute within the hour is used, in the default time zone, to find how far each
      // bound lies from a :00 or :30 mark.
      final int startPaddingMinutes = cal.get(Calendar.MINUTE);

      cal.setTime(new Date(epgEndTime));
      final int endingPaddingMinutes = cal.get(Calendar.MINUTE);

      final int startPadding, endPadding;

      // Minutes up to the next :00 or :30 mark: a 10:10 start gives 20, a 10:45 start gives 15,
      // and a start on a mark gives 0.
      if (startPaddingMinutes % timelineStepMinutes != 0) {
        if (startPaddingMinutes < timelineStepMinutes) {
          startPadding = timelineStepMinutes - startPaddingMinutes;
        } else {
          startPadding = 60 - (startPaddingMinutes);
        }
      } else {
        startPadding = 0;
      }

      // Minutes since the last :00 or :30 mark: a 14:50 end gives 20, a 14:20 end gives 20, and an
      // end on a mark gives 0.
      if (endingPaddingMinutes % timelineStepMinutes != 0) {
        if (endingPaddingMinutes < timelineStepMinutes) {
          endPadding = endingPaddingMinutes;
        } else {
          endPadding = endingPaddingMinutes - timelineStepMinutes;
        }
      } else {
        endPadding = 0;
      }

      final ArrayList<TimelineDataModel> timestamps = new ArrayList<>();

      final long periodDivider = TimeUnit.MINUTES.toMillis(timelineStepMinutes);
      int itemOffset;
      long currentTime = start;
      // The first column is the partial span up to the first mark, labelled with the exact start
      // time; a 10:10 start gives 20 min, or 1200 s * 0.2 = 240 px.
      if (startPadding != 0) {
        currentTime += TimeUnit.MINUTES.toMillis(startPadding);
        itemOffset = timeToPixels(start, currentTime);
        timestamps.add(new TimelineDataModel(itemOffset, start));
      }

      // Add all steps in middle
      final long now = currentTime;
      // Whole 30 minute steps from the first mark to the end, with the remainder left to the end
      // column; 10:30 to 14:50 is 260 min, giving 8 steps up to 14:30.
      final int count = (int) (TimeUnit.MILLISECONDS.toMinutes(end - now) / timelineStepMinutes);
      long nextTime;

      for (int i = 0; i < count; i++, currentTime = nextTime) {
        nextTime = currentTime + periodDivider;
        itemOffset = timeToPixels(currentTime, nextTime);
        timestamps.add(new TimelineDataModel(itemOffset, currentTime));
      }

      // Add padding at end, if needed
      if (endPadding != 0) {
        // The last column covers the final partial span, 14:30 to 14:50 in the example, and is
        // labelled with the end time.
        currentTime = end - TimeUnit.MINUTES.toMillis(endPadding);
        itemOffset = timeToPixels(currentTime, end);
        timestamps.add(new TimelineDataModel(itemOffset, end));
      }

      timelineAdapter.submitList(timestamps);
    }

    /* ****************
     * Scroll to Epg
     * ****************
     */

    // Nothing to scroll without the events grid width. Do not block, just report
    if (gridWidth <= 0) {
      Log.e("DEBUG", "updateChannels: Do not have events grid width");
      return;
    }

    if (grid.isEmpty()) {
      // Broken channels list
      Log.e("DEBUG", "updateChannels: Broken channels");
      return;
    }

    /* ****************
     * Find target channel and it's selected position for later offset
     * ****************
     */

    int selectedChannelIndex = 0;
    // Find given channel index. If none provided or not found - scroll to first channel
    if (selectedChannelId != Integer.MIN_VALUE) {
      for (int i = 0; i < grid.size(); i++) {
        if (grid.get(i).id == selectedChannelId) {
          selectedChannelIndex = i;
          break;
        }
      }
    }

    // Channel not found?
    final HoriEpgChannelDataModel channelDm = grid.get(selectedChannelIndex);

    if (channelDm == null) {
      Log.e("DEBUG", "updateChannels: No target channel");
      // Broken channel
      return;
    }

    final List<HoriEpgDataModel> hdms = channelDm.events;

    if (hdms == null || hdms.isEmpty()) {
      // Broken channel, or empty epg list
      Log.e("DEBUG", "updateChannels: Broken events");
      return;
    }

    final long now = System.currentTimeMillis();

    // Find target position in this event list
    int position = 0;
    boolean found = false;

    // With no current event the target is the block airing now, using strict bounds; if none is
    // airing, position stays 0.
    if (currentEvent == null) {
      for (int i = 0; i < hdms.size(); i++) {
        final HoriEpgDataModel hdm = hdms.get(i);
        // Look for current event
        if (hdm.startTime < now && hdm.endTime > now) {
          position = i;
          found = true;
          break;
        }
      }
    }

    // With a current event the target is the block with its id; fillers get new ids on each
    // rebuild, so a filler as current event falls back to position 0.
    if (!found && currentEvent != null) {
      for (int i = 0; i < hdms.size(); i++) {
        final HoriEpgDataModel item = hdms.get(i);
        if (item.id == currentEvent.id) {
          position = i;
          break;
        }
      }
    }

    /* ****************
     * Calculate position offset
     * ****************
     */

    int firstEventPixelsOffset = 0;

    int maxGridWidth = channelDm.totalGridWidth;

    // Half the viewport; the scroll aims to put the target block's center at the viewport's
    // middle.
    int adjustedGridWidth = gridWidth / 2;

    int lastEventPixelsOffset = 0;

    int marginEventPixelsCenter = 0;

    // Walks the blocks up to the target, with firstEventPixelsOffset as the current block's start
    // and lastEventPixelsOffset as the scroll so far. Example: a 1440 px grid (half 720) with 600
    // px blocks. Block 1's center at 900 passes 720, so the scroll is 180. Block 2's center at
    // 1500 passes 900, adding 600 for a scroll of 780, which puts 1500 at 780 + 720.
    for (int i = 0; i <= position; i++) {
      final HoriEpgDataModel event = hdms.get(i);

      // Center of this event, from the grid start
      final int eventCenter = event.width / 2 + firstEventPixelsOffset;

      // Less than half a grid of events remains to the end: align to the end of the grid
      if (eventCenter + adjustedGridWidth >= maxGridWidth) {
        // Near the row end the scroll grows by the row width less the previous block's center and
        // half the viewport, plus safeAreaStart, and the walk stops.
        lastEventPixelsOffset += maxGridWidth - marginEventPixelsCenter - adjustedGridWidth + safeAreaStart;
        marginEventPixelsCenter = eventCenter;
        break;
      }

      firstEventPixelsOffset += event.width;

      // Scroll further when the event center passes the middle of the viewport
      final int viewportCenter = adjustedGridWidth + lastEventPixelsOffset;
      if (eventCenter >= viewportCenter) {
        lastEventPixelsOffset += eventCenter - viewportCenter;
      }

      marginEventPixelsCenter = eventCenter;
    }

    // Clamped at 0 so the scroll does not go left of the grid start.
    initialScrollOffset = Math.max(0, lastEventPixelsOffset);

    // The adapter gets the scroll, the target row id, the target block index and its center, then
    // the sorted rows; the FragmentActionRunnable built with the row index runs once the list is
    // committed.
    channelsAdapter.scrollOffset = initialScrollOffset;
    channelsAdapter.selectedChannelId = channelDm.id;
    channelsAdapter.minPosition = position;
    channelsAdapter.pendingPosition = marginEventPixelsCenter;

    channelsAdapter.submitList(grid, new FragmentActionRunnable(selectedChannelIndex, 3, this));
  }

  /**
   * Set current event
   */

  public final void setCurrentEvent(HoriEpgDataModel p) {
    // Stored so the next updateChannels keeps this event in view.
    currentEvent = p;

    // The offset from updateChannels is applied to the timeline only on the first call.
    if (firstScroll) {
      firstScroll = false;
      timelineView.scrollBy(initialScrollOffset, 0);
    }

    // Null clears the texts and shows the missing-logo image.
    if (p == null) {
      if (titleView != null) titleView.setText(null);

      if (infoLineView != null) infoLineView.setText(null);

      if (descriptionView != null) descriptionView.setText(null);

      if (screenshotView != null) screenshotView.setImageResource(R.drawable.ic_missing_channel_logo);

      return;
    }

    final TileData tileData = new TileData(p, getContext());

    if (titleView != null) titleView.setText(tileData.title);

    if (descriptionView != null) descriptionView.setText(tileData.description);

    if (infoLineView != null) infoLineView.setText(tileData.getInfoLine(false, true));

    if (screenshotView != null) {
      String screenshot = tileData.screenshotUrl;
      // With an empty URL the image view keeps whatever it showed before.
      if (!TextUtils.isEmpty(screenshot)) {
        Picasso.get()
          .load(screenshot)
          .into(screenshotView);
      }
    }
  }

  /**
   * Abstract methods
   */

  public abstract void loadChannels();

  public abstract void loadEpgEvents();


  /**
   * Fragment lifecycle
   */

  @Override
  public final void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Resources r = this.getResources();

    final int totalWidth = UiUtils.getScreenDimension(getActivity(), false);

    int safeAreaStart = r.getDimensionPixelOffset(R.dimen.global_safe_area_start_end);

    // Events viewport width: the screen dimension from UiUtils minus the start safe area and the
    // channel info column.
    float gridWidth = totalWidth - safeAreaStart - r.getDimensionPixelOffset(R.dimen.hori_epg_grid_channel_info_container_width);

    this.safeAreaStart = safeAreaStart;
    this.gridWidth = (int) gridWidth;

    this.pixelsPerSecond = 0.2f;  //  72 pixel represent 6 Min or 360 sec

    this.timelineAdapter = new TimelineAdapter();

    this.channelsAdapter = new HoriEpgChannelsAdapter();
    // The adapter's viewport width matches the grid width used in the scroll maths.
    this.channelsAdapter.viewportWidth = this.gridWidth;

    new Handler(Looper.getMainLooper());
  }

  @Nullable
  @Override
  public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only looks up views; adapters and listeners are attached in onResume.
    View v = inflater.inflate(R.layout.fragment_hori_epg_grid, container, false);

    this.timelineView = (RecyclerView) v.findViewById(R.id.epgGridTimeline);
    this.nowIndicatorView = v.findViewById(R.id.epgGridTimelineNow);
    this.channelsGrid = (VerticalGridView) v.findViewById(R.id.horiChannelsGrid);
    this.titleView = (TextView) v.findViewById(R.id.epgGridEpgTitle);
    this.infoLineView = (TextView) v.findViewById(R.id.epgGridEpgInfoLine);
    this.descriptionView = (TextView) v.findViewById(R.id.epgGridEpgDescription);
    this.screenshotView = (ImageView) v.findViewById(R.id.epgGridEpgScreenshot);

    return v;
  }

  @Override
  public final void onPause() {
    super.onPause();

    if (this.timelineView != null) {
      this.timelineView.setAdapter(null);
      // Detach the adapters, listeners and observers that onResume attached, so a paused fragment gets
      // no callbacks.
      this.timelineView.removeOnScrollListener(timelineScrollListener);
    }

    if (this.channelsGrid != null) {
      this.channelsGrid.setAdapter(null);
      this.channelsGrid.setOnChildViewHolderSelectedListener(null);

      this.channelsAdapter.clickFragment = null;
      this.channelsAdapter.selectionFragment = null;
      this.channelsAdapter.updateSubject = null;
    }

    CoreApplication a = CoreApplication.instance;

    // observeForever registrations are not bound to a lifecycle, so they are removed here to pair
    // with onResume.
    a.filteredChannels.removeObserver(this.epgObserver);

    a.lastChannelId.removeObserver(this.bookmarksObserver);
  }

  /**
   * True until setCurrentEvent has applied initialScrollOffset once.
   */
  public boolean firstScroll = true;

  @Override
  public final void onResume() {

    super.onResume();

    if (this.timelineView != null) {
      this.timelineView.setAdapter(this.timelineAdapter);
      this.timelineView.addOnScrollListener(this.timelineScrollListener);
      // The timeline only follows scrolling, so it takes no focus or clicks and D-pad focus stays
      // on the channels grid.
      this.timelineView.setFocusable(false);
      this.timelineView.setFocusableInTouchMode(false);
      this.timelineView.setClickable(false);
    }

    // Init grid adapters
    if (this.channelsGrid != null) {
      this.channelsGrid.setAdapter(this.channelsAdapter);
      this.channelsGrid.setOnChildViewHolderSelectedListener(channelSelectedListener);

      this.channelsAdapter.clickFragment = this;
      this.channelsAdapter.selectionFragment = this;
      this.channelsAdapter.scrollFragment = this;
      // The adapter holds references back to this fragment while it is resumed.
      this.channelsAdapter.updateSubject = this.eventSubject;

      this.channelsGrid.requestFocus();
    }

    CoreApplication a = CoreApplication.instance;

    // Make sure to get notified about channels change
    a.filteredChannels.observeForever(this.epgObserver);

    a.lastChannelId.observeForever(this.bookmarksObserver);
  }
}
