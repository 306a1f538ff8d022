package com.torteria.tvbox.models;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

/**
 * Common part of the tiles on the product screens: products, product groups and channels.
 * contentId is the content the entry stands for (the channel id of a channel entry), -1 when
 * there is none.
 */
public abstract class ProductBaseDataModel implements DataModel {
    public final long id;
    public final String name;
    public final String description;
    public final long contentId;
    public final String imageUrl;

    protected ProductBaseDataModel(long id, String name, String description, long contentId, String imageUrl) {
        this.id = id;
        // Null texts become empty strings, so subclasses and views never see null here.
        this.name = name != null ? name : "";
        this.description = description != null ? description : "";
        this.contentId = contentId;
        this.imageUrl = imageUrl != null ? imageUrl : "";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        // Uses getClass, not instanceof, so a channel entry never equals a product with the same
        // base fields. Subclasses can also cast once super.equals returns true.
        if(o == null || getClass() != o.getClass())
            return false;

        ProductBaseDataModel src = (ProductBaseDataModel) o;

        return id == src.id && contentId == src.contentId && Objects.equals(name, src.name) && Objects.equals(description, src.description) && Objects.equals(imageUrl, src.imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, contentId, imageUrl);
    }
}
