package com.torteria.tvbox.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A named group of products, or of channels for the manual channel group.
 */
public class ProductGroupDataModel extends ProductBaseDataModel {
    public final List<ProductDataModel> products;
    public final List<ProductChannelDataModel> channels;

    public ProductGroupDataModel(long id, String name, List<ProductDataModel> products, List<ProductChannelDataModel> channels) {
        // Groups have no description, image or content, so they get empty strings and -1.
        super(id, name, null, -1, null);
        this.products = products != null ? products : new ArrayList<>();
        this.channels = channels != null ? channels : new ArrayList<>();
    }

    /**
     * The group's entries for the product list: its products followed by its channels.
     */
    public final List<ProductBaseDataModel> getProductsList() {
        // Builds a new list on each call; adding to it or removing from it leaves the group's own
        // lists as they are.
        final List<ProductBaseDataModel> list = new ArrayList<>(products);
        list.addAll(channels);
        return list;
    }

    @Override
    public final boolean equals(Object o) {
        if(!super.equals(o))
            return false;

        ProductGroupDataModel src = (ProductGroupDataModel) o;

        return Objects.equals(products, src.products) && Objects.equals(channels, src.channels);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), products, channels);
    }
}
