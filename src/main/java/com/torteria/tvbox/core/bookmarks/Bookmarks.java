/*
 * Static helpers that select and judge playback bookmarks. They filter bookmarks by type and item
 * id, pick the most recently modified bookmark for a VOD item or for an EPG programme's time span,
 * and test whether a bookmark sits near the end of a programme or of a VOD item. They also copy an
 * EPG list with each entry's bookmark position attached. findLatestVodBookmark builds on
 * filterBookmarks, and attachEpgBookmarks calls findLatestEpgBookmark once for each entry.
 */
package com.torteria.tvbox.core.bookmarks;

import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.VodItemDataModel;

import java.util.ArrayList;
import java.util.List;

public abstract class Bookmarks
{
    /**
     * Returns a new list holding the matches in input order; empty input gives an empty list.
     * Elements are cast to BookmarkDataModel, so any other element type throws ClassCastException.
     */
    public static ArrayList filterBookmarks(List allBookmarks, BookmarkDataModel.Type type, long id)
    {
        ArrayList result = new ArrayList();
        for(BookmarkDataModel bookmark : (List<BookmarkDataModel>) allBookmarks)
        {
            if(bookmark.type == type && bookmark.itemId == id)
                result.add(bookmark);
        }
        return result;
    }

    public static BookmarkDataModel findLatestVodBookmark(List allBookmarks, VodItemDataModel itemData)
    {
        BookmarkDataModel result = null;

        if(itemData == null) return null;

        long itemId = itemData.id;

        ArrayList filteredBookmarks = filterBookmarks(allBookmarks, BookmarkDataModel.Type.VOD, itemId);
        for(BookmarkDataModel bookmark : (ArrayList<BookmarkDataModel>) filteredBookmarks)
        {
            // The strict less-than keeps the earliest-listed bookmark when several share the same
            // lastModified.
            if(result == null || result.lastModified < bookmark.lastModified)
                result = bookmark;
        }

        return result;
    }

    public static BookmarkDataModel findLatestEpgBookmark(List allBookmarks, EpgDataModel epg)
    {
        BookmarkDataModel result = null;

        if(epg != null)
        {
            ArrayList fileredBookmarks = new ArrayList();
            if(allBookmarks.size() > 0)
            {
                long epgStart = epg.startTime;
                long epgEnd = epg.endTime;
                // Long.MIN_VALUE marks an unknown programme time, so no bookmark can be matched.
                // This check runs only when the list is non-empty; an empty list falls through and
                // yields null anyway.
                if(epgStart == Long.MIN_VALUE || epgEnd == Long.MIN_VALUE) return null;
                for(BookmarkDataModel bookmark : (ArrayList<BookmarkDataModel>) allBookmarks)
                {
                    // Bookmarks of any type or item match here, by position alone, in the
                    // half-open span [start, end). For example, with start 1000 and end 2000,
                    // position 1999 matches but 2000 does not.
                    if(bookmark.position >= epgStart && bookmark.position < epgEnd)
                        fileredBookmarks.add(bookmark);
                }
            }

            for(BookmarkDataModel bookmark : (ArrayList<BookmarkDataModel>) fileredBookmarks)
            {
                if(result == null || result.lastModified < bookmark.lastModified)
                    result = bookmark;
            }
        }

        return result;
    }

    public static boolean isBookmarkInEpg(BookmarkDataModel bookmark, EpgDataModel epg)
    {
        if(bookmark != null && epg != null)
        {
            final long bookmarkPosition = bookmark.position;
            final long epgStart = epg.startTime;
            final long epgEnd = epg.endTime;

            // True only for a positive span with the position inside [start, end] inclusive. The
            // position must also either fall within the programme's last 60 seconds or belong to a
            // programme shorter than a minute. For example, with start 0 and end 600000, position
            // 550000 gives true and 500000 gives false.
            return (bookmarkPosition >= epgStart && bookmarkPosition <= epgEnd && epgStart < epgEnd &&
                    (epgEnd - epgStart < 60000L || (bookmarkPosition >= epgStart && bookmarkPosition <= epgEnd && bookmarkPosition >= (epgEnd - 60000L))));
        }

        return false;
    }

    public static boolean isBookmarkOutdated(BookmarkDataModel bookmark, VodItemDataModel itemData)
    {
        if(bookmark == null) return false;

        // A position below 1 means no progress was stored, and this counts as outdated even
        // without item data.
        if(bookmark.position < 1L) return true;

        // Needs a known duration of at least 1 ms; a null item gives false. For example, with
        // duration 3600000, position 3550000 lies in the last minute and gives true, while 3500000
        // gives false.
        return((itemData != null) && (itemData.duration >= 1L)) &&
                (itemData != null && bookmark.position >= (itemData.duration - 60000L));
    }

    /**
     * A null or empty list is returned as the same object. Otherwise each entry is rebuilt with
     * its latest bookmark position, or Long.MIN_VALUE when there is none. Only the metadata is
     * wrapped in a new ItemMetadataData; the other fields are passed through.
     */
    public static List attachEpgBookmarks(List epgList, ArrayList allBookmarks)
    {
        if(epgList != null && epgList.size() >= 1)
        {
            final int epgCount = epgList.size();
            final List result = new ArrayList<>(epgCount);

            for(EpgDataModel epg : (List<EpgDataModel>) epgList)
            {
                final BookmarkDataModel bookmark = findLatestEpgBookmark(allBookmarks, epg);
                final long bookmarkPosition = (bookmark != null) ? bookmark.position : Long.MIN_VALUE;

                final EpgDataModel epgCopy = new EpgDataModel(
                        epg.id,
                        epg.channelId,
                        epg.startTime,
                        epg.endTime,
                        bookmarkPosition,
                        epg.archiveAvailable,
                        new ItemMetadataData(epg.metadata),
                        epg.recordable,
                        epg.webViews);

                result.add(epgCopy);
            }

            return result;
        }
        else return epgList;
    }
}
