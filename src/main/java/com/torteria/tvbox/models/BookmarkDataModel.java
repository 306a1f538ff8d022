package com.torteria.tvbox.models;

import java.util.Objects;

/**
 * Saved playback position of a VOD item or of a TV/radio channel. position and lastModified are
 * epoch milliseconds for TV items and position is an offset for VOD items; Long.MIN_VALUE marks
 * an unknown value.
 */
public class BookmarkDataModel {
    public enum Type {
        VOD,
        TVRADIO
    }

    public final long itemId;
    public final long position;
    public final long lastModified;
    public final Type type;

    /**
     * type may be null; equals, hashCode and toString all accept it.
     */
    public BookmarkDataModel(long itemId, long position, long lastModified, Type type) {
        this.itemId = itemId;
        this.position = position;
        this.lastModified = lastModified;
        this.type = type;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof BookmarkDataModel))
            return false;

        BookmarkDataModel src = (BookmarkDataModel) o;

        // All four fields count, so two bookmarks of one item at different positions are not
        // equal.
        return itemId == src.itemId && position == src.position && lastModified == src.lastModified && type == src.type;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(itemId, position, lastModified, type);
    }

    @Override
    public final String toString() {
        return "[" + type + " " + itemId + " at " + position + ", modified " + lastModified + "]";
    }
}
