package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Genre entry; name and description are never null after construction, because the full
 * constructor maps null to an empty string.
 */
public class GenreDataModel implements DataModel
{
    public final long id;

    public final String name;

    public final String description;

    public boolean selected = false;

    public int count = 0;

    public int position = 0;

    /**
     * Takes count first and leaves description empty and selected false.
     */
    public GenreDataModel(int count, long id, String name, int position)
    {
        this(id, name, null, false, count, position);
    }

    public GenreDataModel(long id, String name, String description, boolean selected, int count, int position)
    {
        this.id = id;
        this.name = (name != null) ? name : "";
        this.description = (description != null) ? description : "";
        this.selected = selected;
        this.count = count;
        this.position = position;
    }

    public GenreDataModel(GenreDataModel model)
    {
        this(model.id, model.name, model.description, model.selected, model.count, model.position);
    }

    @Override
    public final long getId()
    {
        return id;
    }

    /**
     * Compares every field except position, so two genres that differ only in order are equal;
     * hashCode leaves position out to match.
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
        if (!Objects.equals(description, ptr.description)) return false;
        if (selected != ptr.selected) return false;
        //noinspection RedundantIfStatement
        if (count != ptr.count) return false;

        return true;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(id, name, description, selected, count);
    }
}
