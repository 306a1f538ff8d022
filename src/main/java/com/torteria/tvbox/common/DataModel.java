package com.torteria.tvbox.common;

/**
 * Item that list adapters can diff: getId tells whether two items are the same entry, equals
 * whether its contents changed.
 */
public interface DataModel {
    /**
     * Items with the same id count as the same entry even when their contents differ.
     */
    long getId();
}
