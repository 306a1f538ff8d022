/*
 * Holds one selectable profile avatar as a value: equals and hashCode cover id, url and selected,
 * while toString shows only id and url.
 */
package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Profile avatar image; an id of Integer.MAX_VALUE means no avatar, and a null url becomes an
 * empty string.
 */
public class AvatarDataModel implements DataModel {
    public String url = "";
    public int id = Integer.MAX_VALUE;
    public boolean selected = false;

    public AvatarDataModel(String url, int id, boolean selected) {
        // Null becomes empty here, so every constructed model starts with a non-null url.
        this.url = url != null ? url : "";
        this.id = id;
        this.selected = selected;
    }

    public AvatarDataModel() {
        this(null, Integer.MAX_VALUE, false);
    }

    /**
     * A null src gives the "no avatar" model.
     */
    public AvatarDataModel(AvatarDataModel src) {
        // Each argument checks src on its own; the && short-circuits, so src.selected is never
        // read when src is null.
        this(src != null ? src.url : null, src != null ? src.id : Integer.MAX_VALUE, src != null && src.selected);
    }

    @Override
    public final long getId() {
        // The int id widens to long unchanged; the no-avatar id gives 2147483647.
        return id;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o)
            return true;

        if(!(o instanceof AvatarDataModel))
            return false;

        AvatarDataModel src = (AvatarDataModel) o;

        // selected takes part in equality, so the same avatar selected and unselected compares
        // unequal.
        return id == src.id && selected == src.selected && Objects.equals(url, src.url);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, url, selected);
    }

    @Override
    public final String toString() {
        return "[Id => " + id + " | Url => " + url + "]";
    }
}
