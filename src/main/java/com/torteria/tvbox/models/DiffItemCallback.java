package com.torteria.tvbox.models;

import androidx.recyclerview.widget.DiffUtil;

import com.torteria.tvbox.common.DataModel;

/**
 * Diffs list items by id for identity and by equals for contents.
 */
public class DiffItemCallback<T extends DataModel> extends DiffUtil.ItemCallback<T> {
    @Override
    public final boolean areItemsTheSame(T oldItem, T newItem) {
        // getId returns a primitive long, so == compares values. Ids must be unique within one
        // list for the diff to pair items correctly.
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public final boolean areContentsTheSame(T oldItem, T newItem) {
        // Content changes are seen only for fields the model's equals compares.
        return oldItem.equals(newItem);
    }
}
