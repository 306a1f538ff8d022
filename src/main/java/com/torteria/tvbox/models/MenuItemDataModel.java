/*
 * Immutable menu or button entry built through the nested Builder, whose public mutable fields
 * build() copies into final fields. A new Builder draws a random UUID, while Builder(model) copies
 * a model's fields including its UUID, so an edited copy keeps the same identity. getId uses
 * titleId when it is nonzero and the UUID's hash otherwise. equals compares all fourteen fields;
 * hashCode hashes them too, plus two constant values that do not change which items hash alike.
 */
package com.torteria.tvbox.models;

import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;
import java.util.UUID;

public class MenuItemDataModel implements DataModel
{
    public enum ViewTypes
    {
        EPG_CONTENT_ACTION,
        DEFAULT_BUTTON,
        DEFAULT_BUTTON_MATCH_WIDTH,
        DEFAULT_BUTTON_TRANSPARENT,
        DEFAULT_BUTTON_TRANSPARENT_MATCH_WIDTH,
        MOBILE_SETTINGS,
        MOBILE_SETTINGS_SWITCH,
        TV_PROFILE_STEP,
        TV_PROFILE_STEP_EDIT,
        DEFAULT_BUTTON_COLOR,
        OVERRIDDEN
    }

    public enum Font
    {
        DEFAULT,
        MONTSERRAT_REGULAR,
        MONTSERRAT_BOLD,
        MONTSERRAT_ITALIC,
        MONTSERRAT_MEDIUM,
        ROBOTO_REGULAR,
        ROBOTO_BOLD,
        ROBOTO_ITALIC,
        ROBOTO_MEDIUM,
        AEROPORT_REGULAR,
        AEROPORT_BOLD,
        AEROPORT_MEDIUM,
        AEROPORT_ITALIC
    }

    /**
     * Copies each builder field unchanged; no null mapping or validation happens here.
     */
    public MenuItemDataModel(Builder aBuilder)
    {
        id = aBuilder.id;
        titleId = aBuilder.titleId;
        iconId = aBuilder.iconId;
        secondaryIconId = aBuilder.secondaryIconId;
        subTextId = aBuilder.subTextId;
        text = aBuilder.text;
        selected = aBuilder.selected;
        enabled = aBuilder.enabled;
        focusable = aBuilder.focusable;
        viewType = aBuilder.viewType;
        font = aBuilder.font;
        contentDescriptionId = aBuilder.contentDescriptionId;
        maxLines = aBuilder.maxLines;
        expanded = aBuilder.expanded;
    }

    /*
     * Fields
     */
    public final UUID id;

    public final int titleId;

    public final int iconId;

    public final int secondaryIconId;

    public final int subTextId;

    public final String text;

    public final boolean selected;

    public final boolean enabled;

    public final boolean focusable;

    public final ViewTypes viewType;

    public final Font font;

    public final int contentDescriptionId;

    public final int maxLines;

    public final boolean expanded;
    
    /*
     * Methods
     */
    public final int getStableId()
    {
        // A nonzero titleId is used as the id, so two items with the same title resource share an
        // id even when their UUIDs differ; with titleId 0 the UUID's hash is used instead.
        return (titleId != 0) ? titleId : id.hashCode();
    }

    /**
     * The int stable id is widened to long, so it can be negative when it comes from the UUID
     * hash.
     */
    @Override
    public final long getId() {return getStableId();}

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null) return false;

        if (!(obj instanceof MenuItemDataModel)) return false;

        MenuItemDataModel ptr = (MenuItemDataModel) obj;

        return ((id.equals(ptr.id))
            && (titleId == ptr.titleId)
            && (subTextId == ptr.subTextId)
            && (iconId == ptr.iconId)
            && (secondaryIconId == ptr.secondaryIconId)
            && (selected == ptr.selected)
            && (viewType == ptr.viewType)
            && (focusable == ptr.focusable)
            && (font == ptr.font)
            && (enabled == ptr.enabled)
            && (contentDescriptionId == ptr.contentDescriptionId)
            && TextUtils.equals(text, ptr.text)
            && (maxLines == ptr.maxLines)
            && (expanded == ptr.expanded));
    }

    @Override
    public final int hashCode()
    {
        // The constant false and null fill fixed slots in the hash; they are the same for every
        // item, so equal items still hash equal.
        return Objects.hash(
            id.hashCode(), titleId, iconId, secondaryIconId, subTextId, text, selected, false, viewType,
            focusable, font, enabled, contentDescriptionId, null, maxLines, expanded);
    }

    @Override
    public final String toString()
    {
        // Only six fields appear in the string; text, font, flags and line count are left out.
        return "MenuItemDataModel{"
            + "mId=" + id
            + ", mTitleId=" + titleId
            + ", mIconId=" + iconId
            + ", mSubTextId=" + subTextId
            + ", mIsSelected=" + selected
            + ", mViewType=" + viewType
            + '}';
    }

    /*
     * Builder
     */
    public static class Builder
    {
        public UUID id = null;

        public int titleId = 0;

        public int iconId = 0;

        public int secondaryIconId = 0;

        public int subTextId = 0;

        public String text = null;

        public boolean selected = false;

        public boolean enabled = false;

        public boolean focusable = false;

        public ViewTypes viewType = ViewTypes.DEFAULT_BUTTON;

        public Font font = Font.DEFAULT;

        public int contentDescriptionId = 0;

        /**
         * -1 is the default line limit when the builder does not set one.
         */
        public int maxLines = -1;

        public boolean expanded = false;

        public Builder()
        {
            // Each fresh Builder draws its own random UUID, so items from separate builders differ
            // in equals even when every other field matches.
            id = UUID.randomUUID();
        }

        public Builder(MenuItemDataModel aModel)
        {
            // Keeping the source UUID lets a rebuilt item keep the same identity; with titleId 0
            // it also keeps the same getId.
            id = aModel.id;
            titleId = aModel.titleId;
            iconId = aModel.iconId;
            secondaryIconId = aModel.secondaryIconId;
            subTextId = aModel.subTextId;
            text = aModel.text;
            selected = aModel.selected;
            enabled = aModel.enabled;
            focusable = aModel.focusable;
            viewType = aModel.viewType;
            font = aModel.font;
            contentDescriptionId = aModel.contentDescriptionId;
            maxLines = aModel.maxLines;
            expanded = aModel.expanded;
        }

        /**
         * Setters return the builder for chaining; fields without a setter, such as enabled,
         * focusable, font and maxLines, are assigned through the public fields.
         */
        public final Builder setTitleId(int aTitleId) {titleId = aTitleId; return this;}

        public final Builder setIconId(int aIconId) {iconId = aIconId; return this;}

        public final Builder setText(String aText) {text = aText; return this;}

        public final Builder setSelected(boolean aSelected) {selected = aSelected; return this;}

        public final Builder setViewType(ViewTypes aViewType) {viewType = aViewType; return this;}

        public final Builder setExpanded(boolean aExpanded) {expanded = aExpanded; return this;}

        /**
         * Each call makes a new model from the builder's current values; two calls with no changes
         * between them give equal models with the same UUID.
         */
        public final MenuItemDataModel build() {return new MenuItemDataModel(this);}
    }
}
