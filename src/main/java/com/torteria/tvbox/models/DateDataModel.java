/*
 * Pairs a day offset with a selected flag for the date strip. getId returns only the offset, while
 * equals and hashCode also include selected, so DiffItemCallback sees a selection change as the
 * same item with new contents.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * One day of the EPG date strip, given as an offset in days from today (0 = today, -1 =
 * yesterday).
 */
public class DateDataModel implements DataModel {
    public int dayOffset = 0;
    public boolean selected = false;

    public DateDataModel() {
    }

    public DateDataModel(int dayOffset, boolean selected) {
        this.dayOffset = dayOffset;
        this.selected = selected;
    }

    @Override
    public final long getId() {
        // The int offset widens to long, so negative offsets give negative ids.
        return dayOffset;
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof DateDataModel))
            return false;

        DateDataModel src = (DateDataModel) o;

        return dayOffset == src.dayOffset && selected == src.selected;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(dayOffset, selected);
    }
}
