/*
 * Static helpers for the programme guide. They copy a day list with one day marked selected, turn
 * an event's start into a day offset from today, find the neighbouring day, and find the event
 * about one day away from a given one. They also build display tiles and action menus from raw
 * guide events. The tile and menu builders read shared state from CoreApplication.instance:
 * content access control, bookmarks, reminders and network recordings. Their results therefore
 * change with that state and with the clock. Position results use Integer.MIN_VALUE, or -1 in
 * buildEpgTiles, to mean none.
 */
package com.torteria.tvbox.core.guide;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import util.support.ViewInflater;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public abstract class EpgUtils {

    /**
     * Returns a Pair of new day copies and the index of the first day whose dayOffset equals
     * selectedDay. Only that copy is selected. The index stays Integer.MIN_VALUE for a null or
     * empty list or when no day matches. For example, offsets [-1, 0, 1] with selectedDay 1 give
     * flags [false, false, true] and index 2.
     */
    public static Pair copyDatesWithSelection(int selectedDay, List<DateDataModel> oldDates) {

        boolean positionFound = false;
        int selectedDateIndex = Integer.MIN_VALUE;

        ArrayList<DateDataModel> newDates = new ArrayList<>();

        if (oldDates != null && !oldDates.isEmpty()) {
            for (int i = 0; i < oldDates.size(); i++) {
                DateDataModel date = oldDates.get(i);
                DateDataModel newDate = new DateDataModel();
                newDate.selected = false;

                newDate.dayOffset = date.dayOffset;
                // The copied flag is always replaced in the branch below, so the result depends
                // only on selectedDay.
                newDate.selected = date.selected;
                // positionFound keeps only the first match when an offset appears twice.
                if (!positionFound && newDate.dayOffset == selectedDay) {
                    positionFound = true;
                    newDate.selected = true;
                    selectedDateIndex = i;
                } else {
                    newDate.selected = false;
                }
                newDates.add(newDate);
            }
        }

        return new Pair<>(newDates, selectedDateIndex);
    }

    /**
     * Counts calendar days in the device time zone, not 24-hour periods. An event at 00:30
     * tomorrow gives 1 even when it is an hour away, one earlier today gives 0, and past days are
     * negative.
     */
    public static int daysUntil(@NonNull EpgDataModel epgModel)
    {
        LocalDate d2 = Instant.ofEpochMilli(epgModel.startTime).atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) ChronoUnit.DAYS.between( LocalDate.now() , d2 );
    }

    /**
     * Builds the action items for one event; a null event gives an empty list. Blocked content
     * also gives an empty list, and content needing a PIN or confirmation gives only Unlock.
     * Otherwise items follow this order: watch or continue, watch from start, reminder, show
     * similar, then record or delete. hasSelection keeps the reminder and show-similar items
     * unselected once an earlier item was marked selected.
     */
    public static ArrayList<MenuItemDataModel> buildActionMenu(EpgDataModel event, boolean isPlaying) {

        MenuItemDataModel.ViewTypes viewType;

        // TV mode uses the EPG action style and other devices plain buttons; every item in the
        // list shares this type.
        if (CoreUtils.isTvMode())
            viewType = MenuItemDataModel.ViewTypes.EPG_CONTENT_ACTION;
        else
            viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;

        ArrayList<MenuItemDataModel> actions = new ArrayList<>();

        if (event != null) {

            long eventId = event.id;
            long start = event.startTime;
            ContentAccessControl.LockStatus lockStatus = CoreApplication.instance.contentAccessControl.getLockStatus(new PlayableItemDataModel(event));

            if (lockStatus == ContentAccessControl.LockStatus.BLOCKED)
                return actions;

            // A locked event offers only Unlock, returned before any time-based checks.
            if (lockStatus == ContentAccessControl.LockStatus.NEEDS_PIN || lockStatus == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION) {

                MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                builder.titleId = R.string.action_unlock;
                builder.iconId = R.drawable.ic_unlock;
                builder.selected = true;
                builder.viewType = viewType;
                ViewInflater.addMenuItem(builder, actions);

                return actions;
            }

            long currentTime = System.currentTimeMillis();
            boolean hasSelection = false;
            boolean isArchiveAvailable = CoreApplication.instance.contentAccessControl.isEpgArchiveAvailable(event);

            // The event counts as started 30 ms after its start time
            if (30 + start <= currentTime) {

                // While now lies between the event's start and end, the menu offers live watching,
                // plus watch from start when the archive covers the event.
                if (DateUtils.isInRange(currentTime, event.startTime, event.endTime)) {

                    MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                    builder.titleId = R.string.action_watch;
                    builder.iconId = R.drawable.ic_updated_play;
                    builder.selected = true;
                    builder.viewType = viewType;
                    ViewInflater.addMenuItem(builder, actions);
                    hasSelection = true;

                    if (isArchiveAvailable) {
                        builder = new MenuItemDataModel.Builder();

                        builder.titleId = R.string.action_watch_from_start;
                        builder.iconId = R.drawable.ic_updated_continue_watching;
                        builder.viewType = viewType;
                        ViewInflater.addMenuItem(builder, actions);
                    }
                } else if (isArchiveAvailable) {

                    // Otherwise, with an archive, the latest bookmark for this event on its
                    // channel decides the items. With no bookmark, or one that isBookmarkInEpg
                    // accepts, only Watch is shown; other bookmarks give Continue watching and
                    // Watch from start.
                    BookmarkDataModel bookmarkLatest = Bookmarks.findLatestEpgBookmark(Bookmarks.filterBookmarks((List<BookmarkDataModel>) CoreApplication.instance.bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, event.channelId), event);

                    if (bookmarkLatest != null) {
                        if (Bookmarks.isBookmarkInEpg(bookmarkLatest, event)) {
                            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                            builder.titleId = R.string.action_watch;
                            builder.iconId = R.drawable.ic_updated_play;
                            builder.selected = true;
                            builder.viewType = viewType;
                            ViewInflater.addMenuItem(builder, actions);
                        } else {
                            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                            builder.titleId = R.string.action_continue_watching;
                            builder.iconId = R.drawable.ic_updated_play;
                            builder.selected = true;
                            builder.viewType = viewType;

                            // Adds the continue item and returns the builder to fill for the next
                            // item.
                            builder = ViewInflater.addMenuItemAndNewBuilder(builder, actions);

                            builder.titleId = R.string.action_watch_from_start;
                            builder.iconId = R.drawable.ic_updated_continue_watching;
                            builder.viewType = viewType;
                            ViewInflater.addMenuItem(builder, actions);
                        }
                    } else {
                        MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                        builder.titleId = R.string.action_watch;
                        builder.iconId = R.drawable.ic_updated_play;
                        builder.selected = true;
                        builder.viewType = viewType;
                        ViewInflater.addMenuItem(builder, actions);
                    }
                    // Every archive branch above added a selected item, so later items stay
                    // unselected.
                    hasSelection = true;
                }
            }

            // Reminders are offered only for future events while isPlaying is true. The item
            // removes an existing reminder, found by channel and event id, or else adds one.
            if (isPlaying && start > currentTime) {

                if (CoreApplication.instance.findReminder(event.channelId, eventId) != null) {
                    MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                    builder.titleId = R.string.action_rm_reminder;
                    builder.iconId = R.drawable.ic_updated_del_reminder;
                    builder.selected = !hasSelection;
                    builder.viewType = viewType;
                    ViewInflater.addMenuItem(builder, actions);
                } else {
                    MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();

                    builder.titleId = R.string.action_add_reminder;
                    builder.iconId = R.drawable.ic_updated_add_reminder;
                    builder.selected = !hasSelection;
                    builder.viewType = viewType;
                    ViewInflater.addMenuItem(builder, actions);
                }
                hasSelection = true;
            }

            // Show similar is added for every non-null unlocked event, and it is the default
            // selection when no earlier item was selected.
            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.titleId = R.string.action_show_similar;
            builder.iconId = R.drawable.ic_updated_show_similar;
            builder.selected = !hasSelection;
            builder.viewType = viewType;
            actions.add(new MenuItemDataModel(builder));
            CoreUtils.isTvMode();

            // A programme the server lets record (its archive flag) offers Record, a recorded one Delete.
            boolean recorded = false;
            List<NpvrDataModel> recordings = CoreApplication.instance.npvrItems.getValue();
            // Stops at the first recording whose id equals the event id; a null recordings list
            // counts as no recording.
            for (int i = 0; recordings != null && i < recordings.size() && !recorded; i++)
                recorded = recordings.get(i).id == eventId;
            // Without a matching recording and without the archive flag, neither item is added.
            if (recorded || event.archiveAvailable) {
                builder = new MenuItemDataModel.Builder();
                builder.titleId = recorded ? R.string.action_delete : R.string.action_record;
                builder.iconId = recorded ? R.drawable.ic_recorded : R.drawable.ic_circle_record;
                builder.viewType = viewType;
                ViewInflater.addMenuItem(builder, actions);
            }
        }

        return actions;
    }

    /**
     * Returns the index of the day whose offset is one above the selected offset, or one below
     * when previous is true. With offsets [-2, -1, 0, 1] and selected 0, the result is 3 going
     * forward and 1 going back. Integer.MIN_VALUE means no such day, or a null or empty list.
     */
    public static int findAdjacentDateIndex(List<DateDataModel> dateItems, boolean previous, int selected) {
        if (dateItems != null && !dateItems.isEmpty()) {
            int shift = 1;
            if (previous)
                shift = -1;
            int desired = selected + shift;
            for (int i = 0; i < dateItems.size(); i++) {
                DateDataModel item = dateItems.get(i);
                if (item.dayOffset == desired)
                    return i;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Walks from origPosition through the events and returns the index of the one whose start is
     * nearest to 24 hours from the original's start. When toDate's offset is greater than
     * fromDate's, the walk goes towards lower indexes; otherwise it goes towards higher ones.
     * original must be non-null once the argument checks pass. Equal offsets return
     * Integer.MIN_VALUE.
     */
    public static int findNearestDayIndex(List<? extends EpgDataModel> events, EpgDataModel original, int origPosition, DateDataModel fromDate, DateDataModel toDate) {
        if (events != null && !events.isEmpty() && origPosition >= 0 && fromDate != null && toDate != null) {
            if (fromDate.dayOffset == toDate.dayOffset)
                return Integer.MIN_VALUE;
            long origStart = original.startTime;
            int sign = 1;
            if (fromDate.dayOffset < toDate.dayOffset)
                sign = -1;
            int length = events.size();
            long eventDuration = 0L;
            // Walk towards the target day and stop at the event closest to one day (86400000 ms) away
            for (int index = origPosition + sign; index >= 0 && index < length; index += sign) {
                EpgDataModel event = events.get(index);
                // Null events are skipped without updating the previous distance.
                if (event != null) {
                    long duration = Math.abs(event.startTime - origStart);
                    // An event exactly 24 hours away is returned at once.
                    if (duration == 86400000L)
                        return index;
                    if (duration > 86400000L) {
                        // The first event beyond 24 hours is compared with the previous one, which
                        // wins on a tie. Example: at 12 h then 26 h, the gaps to a day are 12 h
                        // and 2 h, so the 26 h index is returned. eventDuration starts at 0, so if
                        // the first neighbour is over 48 hours away, origPosition itself is
                        // returned.
                        if (Math.abs(duration - 86400000L) >= Math.abs(eventDuration - 86400000L))
                            return index - sign;
                        return index;
                    } else if (sign != -1 || index != 0) {
                        if (sign == 1 && index == length - 1)
                            return index;
                        eventDuration = duration;
                    } else
                        return index;
                }
            }
        }

        // Also the result when a walk starts outside the list, for example when origPosition is
        // the last index and the walk goes up.
        return Integer.MIN_VALUE;
    }

    /**
     * Turns events into EpgCacDataModel tiles and returns a Pair of the tiles and the index to
     * select, -1 if none. newFocusedEventStart selects the tile whose time range contains it, and
     * newSelectedEventId selects by id; -1 disables either check. The id check runs second and
     * resets every tile's flag. selectAt follows the last tile matched by either check.
     */
    public static Pair buildEpgTiles(List<? extends EpgDataModel> epgList, Context context, boolean isPlaying, long newFocusedEventStart, long newSelectedEventId) {

        ArrayList<EpgCacDataModel> items = new ArrayList<>();
        int selectAt = -1;

        if (epgList != null && !epgList.isEmpty()) {

            for (int i = 0; i < epgList.size(); i++) {

                EpgDataModel modelItem = epgList.get(i);
                boolean hasReminder = false;

                // Reminder marks apply only to future events while isPlaying is true.
                if (isPlaying && modelItem.startTime > System.currentTimeMillis() && CoreApplication.instance.findReminder(modelItem.channelId, modelItem.id) != null)
                    hasReminder = true;

                CoreUtils.isTvMode();

                EpgCacDataModel item = new EpgCacDataModel(modelItem);

                // Display fields are cleared before TileData is built from the tile, and the tile
                // is then filled from TileData's results.
                item.title = null;
                item.statusTextId = 0;
                item.subtitle = null;
                item.description = null;
                item.timeText = null;
                item.statusIconId = 0;
                item.recordingIconId = 0;
                item.hasReminder = false;
                item.alternateClickAction = EpgCacDataModel.ClickAction.NONE;
                item.clickAction = EpgCacDataModel.ClickAction.NONE;
                item.imageUrl = null;
                item.logoUrl = null;
                item.extraText = null;
                item.badgeText = null;
                item.progress = 0;
                item.progressColor = 0;
                item.placeholderId = 0;

                TileData tileData = new TileData(item, context);

                item.title = tileData.title;
                item.subtitle = tileData.subtitle;
                item.description = tileData.description;
                item.timeText = tileData.timeText;
                item.imageUrl = tileData.imageUrl;
                item.logoUrl = tileData.logoUrl;
                item.extraText = tileData.genre;
                item.badgeText = tileData.badgeText;
                item.progress = tileData.progress;
                item.progressColor = tileData.progressColor;
                item.placeholderId = tileData.placeholderId;
                item.startTimeText = tileData.startTime;
                item.startDateText = tileData.dateText;
                item.screenshotUrl = tileData.screenshotUrl;
                item.seasonEpisode = tileData.getSeasonEpisodeText();
                item.releaseYear = tileData.year;
                item.imdbRating = tileData.rating;
                item.secondaryProgress = tileData.secondaryProgress;

                boolean isLiveEvent = false;
                long currentTime = System.currentTimeMillis();
                // Live means now lies in the half-open range from start to end, so the end instant
                // already counts as past.
                if (currentTime >= modelItem.startTime && currentTime < modelItem.endTime)
                    isLiveEvent = true;

                boolean isArchiveAvailable = CoreApplication.instance.contentAccessControl.isEpgArchiveAvailable(modelItem);
                BookmarkDataModel latestBookmark = Bookmarks.findLatestEpgBookmark(Bookmarks.filterBookmarks((List<BookmarkDataModel>) CoreApplication.instance.bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, modelItem.channelId), modelItem);
                boolean hasBookmark = latestBookmark != null;
                boolean isWatched = Bookmarks.isBookmarkInEpg(latestBookmark, modelItem);

                NpvrDataModel npvrItem = null;
                List<NpvrDataModel> recordings = (List<NpvrDataModel>) CoreApplication.instance.npvrItems.getValue();
                if (recordings != null) {
                    for (NpvrDataModel recording : recordings) {
                        if (recording.id == modelItem.id) {
                            npvrItem = recording;
                            break;
                        }
                    }
                }

                if (isLiveEvent) {
                    item.statusIconId = R.drawable.ref_icon_epg_event_status_live;
                    item.statusTextId = R.string.now;
                    item.alternateClickAction = EpgCacDataModel.ClickAction.PLAY_FROM_START;
                    item.clickAction = EpgCacDataModel.ClickAction.PLAY_LIVE;
                } else if (modelItem.startTime > currentTime) {
                    item.alternateClickAction = item.clickAction = EpgCacDataModel.ClickAction.GO_TO_DETAILS;
                } else {
                    // For past events the checks run in order. Without an archive the tile has no
                    // action. A bookmark accepted by isBookmarkInEpg replays from the start, any
                    // other bookmark continues, and with no bookmark the tile plays from the
                    // start.
                    if (!isArchiveAvailable) {
                        item.statusIconId = R.drawable.ref_icon_epg_event_status_no_recording;
                        item.clickAction = EpgCacDataModel.ClickAction.NONE;
                        item.alternateClickAction = EpgCacDataModel.ClickAction.NONE;
                    } else if (isWatched) {
                        item.statusIconId = R.drawable.ref_icon_epg_event_status_completed;
                        item.clickAction = EpgCacDataModel.ClickAction.PLAY_FROM_START;
                        item.alternateClickAction = EpgCacDataModel.ClickAction.PLAY_FROM_START;
                    } else if (hasBookmark) {
                        item.statusIconId = R.drawable.ref_icon_epg_event_status_watching;
                        item.alternateClickAction =
                        item.clickAction = EpgCacDataModel.ClickAction.CONTINUE_BOOKMARK;
                    } else {
                        item.statusIconId = R.drawable.ref_icon_epg_event_status_recordable;
                        item.clickAction = EpgCacDataModel.ClickAction.PLAY_FROM_START;
                        item.alternateClickAction = EpgCacDataModel.ClickAction.PLAY_FROM_START;
                    }
                }

                if (npvrItem != null) {
                    NpvrDataModel.RecordingState recordingState;

                    currentTime = System.currentTimeMillis();
                    // The state comes from the recording's own times, not the event's. It is
                    // completed at or after the recording's end, capturing at or after its start,
                    // and scheduled otherwise.
                    if (currentTime >= npvrItem.endTime)
                        recordingState = NpvrDataModel.RecordingState.COMPLETED;
                    else if (currentTime >= npvrItem.startTime)
                        recordingState = NpvrDataModel.RecordingState.CAPTURING;
                    else
                        recordingState = NpvrDataModel.RecordingState.SCHEDULED;

                    if (recordingState == NpvrDataModel.RecordingState.COMPLETED)
                        item.recordingIconId = R.drawable.ic_recorded;
                    else if (recordingState == NpvrDataModel.RecordingState.CAPTURING)
                        item.recordingIconId = R.drawable.ic_play;
                    else if (recordingState == NpvrDataModel.RecordingState.SCHEDULED)
                        item.recordingIconId = R.drawable.ic_epg_scheduled;
                }

                item.hasReminder = hasReminder;

                // With -1, this check leaves the tile's selected flag as the constructor set it.
                if (newFocusedEventStart != -1) {
                    if (DateUtils.isInRange(newFocusedEventStart, modelItem.startTime, modelItem.endTime)) {
                        item.selected = true;
                        selectAt = i;
                    } else {
                        item.selected = false;
                    }
                }

                if (newSelectedEventId != -1) {
                    if (item.id == newSelectedEventId) {
                        item.selected = true;
                        selectAt = i;
                    } else {
                        item.selected = false;
                    }
                }

                items.add(item);
            }

        }

        return new Pair<>(items, selectAt);
    }
}
