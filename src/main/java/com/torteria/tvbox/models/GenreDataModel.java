package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Genre entry; name and logoUrl are never null after construction, because the full
 * constructor maps null to an empty string.
 */
public class GenreDataModel implements DataModel
{
    public final long id;

    public final String name;

    public final String logoUrl;

    public boolean selected = false;

    public int iconResId = 0;

    public int color = 0;

    /**
     * Takes iconResId first and leaves logoUrl empty and selected false.
     */
    public GenreDataModel(int iconResId, long id, String name, int color)
    {
        this(id, name, null, false, iconResId, color);
    }

    public GenreDataModel(long id, String name, String logoUrl, boolean selected, int iconResId, int color)
    {
        this.id = id;
        this.name = (name != null) ? name : "";
        this.logoUrl = (logoUrl != null) ? logoUrl : "";
        this.selected = selected;
        this.iconResId = iconResId;
        this.color = color;
    }

    public GenreDataModel(GenreDataModel model)
    {
        this(model.id, model.name, model.logoUrl, model.selected, model.iconResId, model.color);
    }

    @Override
    public final long getId()
    {
        return id;
    }

    /**
     * Compares every field except color, so two genres that differ only in color are equal;
     * hashCode leaves color out to match.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof GenreDataModel))
            return false;

        GenreDataModel ptr = (GenreDataModel) obj;

        if (id != ptr.id) return false;
        if (!Objects.equals(name, ptr.name)) return false;
        if (!Objects.equals(logoUrl, ptr.logoUrl)) return false;
        if (selected != ptr.selected) return false;
        //noinspection RedundantIfStatement
        if (iconResId != ptr.iconResId) return false;

        return true;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(id, name, logoUrl, selected, iconResId);
    }
}
