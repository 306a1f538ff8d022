package com.torteria.tvbox.core.horizontalEpg;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Immutable point on the EPG timeline; two instances are equal only when both time and widthPx
 * match, so it is safe as a map or set key.
 */
public class TimelineDataModel implements DataModel {

    public final long time;
    public final int widthPx;

    public TimelineDataModel(final int widthPx, final long time) {
        this.time = time;
        this.widthPx = widthPx;
    }

    @Override
    public final long getId() {
        return time;
    }

    @Override
    public final boolean equals(final Object otherObj) {
        if (this == otherObj)
            return true;
        if (!(otherObj instanceof TimelineDataModel))
            return false;
        final TimelineDataModel other = (TimelineDataModel)otherObj;
        return time == other.time && widthPx == other.widthPx;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, keeping the equals/hashCode contract.
        return Objects.hash(time, widthPx);
    }

}
