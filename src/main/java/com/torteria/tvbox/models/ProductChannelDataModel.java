package com.torteria.tvbox.models;

import java.util.Objects;

/**
 * A channel shown among the products, so its products can be listed; contentId is the channel id.
 * position is the channel's position in the channel list.
 */
public class ProductChannelDataModel extends ProductBaseDataModel {
    public final String genreName;
    public final String ottGroupName;
    public int position = 0;

    public ProductChannelDataModel(long id, String name, String imageUrl, String genreName, String ottGroupName, String description) {
        // The channel id is also the content id.
        super(id, name, description, id, imageUrl);
        this.genreName = genreName;
        this.ottGroupName = ottGroupName;
    }

    @Override
    public final boolean equals(Object o) {
        if(!super.equals(o))
            return false;

        ProductChannelDataModel src = (ProductChannelDataModel) o;

        // position is mutable and part of equality and hashCode, so changing it while the entry
        // sits in a hash-based set or map changes its hash.
        return position == src.position && Objects.equals(genreName, src.genreName) && Objects.equals(ottGroupName, src.ottGroupName);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), genreName, ottGroupName, position);
    }
}
