package com.torteria.tvbox.models;

import android.text.TextUtils;

/**
 * Content item included in a product, shown as a tile on the product screens.
 */
public class ProductItemDataModel extends ProductBaseDataModel {
    public ProductItemDataModel(long id, String name, String description, String screenshot, String poster, String cover) {
        // The content id is the item id. The image falls back from screenshot to poster to cover.
        super(id, name, description, id, !TextUtils.isEmpty(screenshot) ? screenshot : !TextUtils.isEmpty(poster) ? poster : cover);
    }
}
