/*
 * Holds one suggestion as an id and its text; with no constructor, the fields start at 0 and null,
 * and equality and hashing use both, so a null text matches only another null text.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class SuggestionDataModel implements DataModel {
    public long id;
    public String text;

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        if(o == null)
            return false;

        if(!(o instanceof SuggestionDataModel))
            return false;

        SuggestionDataModel src = (SuggestionDataModel) o;

        if(id != src.id)
            return false;

        if(!Objects.equals(text, src.text))
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, text);
    }
}
