/*
 * Holds one content group for display: a string key, a numeric id, a title, metadata, a layout
 * template, a fallback template and a group type, plus static layout math for each template. The
 * main constructor turns null title and metadata into empty values, replaces NONE and ROW
 * templates with MEDIUM_16_9, and derives the id from the key's hash, or a random int when the key
 * is empty. writeToParcel and CREATOR move the same seven fields in the same order, with enums
 * stored as ordinals, so the enum declaration order and the two sequences must change together.
 */
package com.torteria.tvbox.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;
import java.util.Random;

public class GroupDataModel implements Parcelable, DataModel
{
    public enum TemplateType
    {
        MEDIUM_2_3,
        MEDIUM_16_9,
        BIG_16_9,
        BIG_2_3,
        HUGE_16_9,
        SCREEN_WIDE,
        IN_PLAYER_16_9,
        IN_PLAYER_16_9_BIG,
        ROW,
        NONE;

        /**
         * Multiplies size by the template's height factor and truncates toward zero; ROW and NONE
         * keep scale 0 and get size back unchanged. Example: MEDIUM_16_9 with size 320 gives 320 *
         * 0.5625 = 180, and MEDIUM_2_3 with size 200 gives 300.
         */
        public static int scaleByAspect(TemplateType templateType, int size, boolean inPlayer, boolean isTablet)
        {
            double scale = 0.0;

            if ((templateType == MEDIUM_16_9)
                || (templateType == BIG_16_9)
                || (templateType == IN_PLAYER_16_9))
                scale = 9.0 / 16.0;
            else if ((templateType == MEDIUM_2_3)
                     || (templateType == BIG_2_3))
                scale = 3.0 / 2.0;
            else if (templateType == SCREEN_WIDE)
            {
                // For SCREEN_WIDE the tablet check comes first, so a tablet gets 7/16 whether or
                // not it is in the player.
                if (isTablet)
                    scale = 7.0 / 16.0;
                else if (!inPlayer)
                    scale = 1.33;
                else
                    scale = 9.0 / 16.0;
            }
            else if ((templateType == HUGE_16_9)
                     || (templateType == IN_PLAYER_16_9_BIG))
                scale = 9.0 / 16.0;

            return (scale > 0.0) ? ((int) (size * scale)) : size;
        }

        /**
         * Starts from a base of 3 in the player, 2 on a tablet and 1 otherwise; each case then
         * either multiplies that base or replaces it. Example: MEDIUM_2_3 on a tablet outside the
         * player gives 2 * 3 = 6, and in the player a fixed 7. SCREEN_WIDE, ROW and NONE fall to
         * the default of 1.
         */
        public static int columnCount(TemplateType templateType, boolean inPlayer, boolean isTablet)
        {
            int columns = (inPlayer ? 3 : (isTablet ? 2 : 1));

            switch (templateType)
            {
                case MEDIUM_16_9:
                    columns = (inPlayer ? 4 : columns * 2);
                    break;
                case BIG_16_9:
                    columns = (inPlayer ? 3 : columns);
                    break;
                case BIG_2_3:
                    columns = (inPlayer ? 5 : columns * 2);
                    break;
                case MEDIUM_2_3:
                    columns = (inPlayer ? 7 : columns * 3);
                    break;
                case HUGE_16_9:
                    columns = 2;
                    break;
                case IN_PLAYER_16_9:
                    columns = (inPlayer ? 5 : 4);
                    break;
                case IN_PLAYER_16_9_BIG:
                    columns = 3;
                    break;
                default:
                    columns = 1;
                    break;
            }

            return columns;
        }

        /**
         * Only five templates have their own label; HUGE_16_9, both IN_PLAYER types, ROW and NONE
         * all return "row".
         */
        public static String label(TemplateType templateType)
        {
            if (templateType == BIG_2_3)
                return "2:3-big";
            else if (templateType == MEDIUM_2_3)
                return "2:3-medium";
            else if (templateType == BIG_16_9)
                return "16:9-big";
            else if (templateType == MEDIUM_16_9)
                return "16:9-medium";
            else if (templateType == SCREEN_WIDE)
                return "screenwide";
            else
                return "row";
        }

        /**
         * Takes paddings off the container width, then shares what is left after (columns + 1)
         * double margins evenly across the columns, using integer division. Example: MEDIUM_16_9
         * on a phone outside the player has 2 columns; width 1000, margin 10, horizontalPadding
         * 40, extraPad 0 and leftExtraPad 20 give 940, minus 3 * 10 * 2 = 60, so 880 / 2 = 440.
         */
        public static int computeItemWidth(TemplateType template, int containerWidth, int margin, int horizontalPadding, int extraPad, int leftExtraPad, boolean inPlayer, boolean isTablet)
        {
            // SCREEN_WIDE takes the full container width, before any padding or margin is
            // subtracted.
            if (template == SCREEN_WIDE)
                return containerWidth;

            int numColumn = columnCount(template, inPlayer, isTablet);

            // The halved margin is used in the final formula, so items in the player sit closer
            // together.
            if (inPlayer)
                margin /= 2;

            // These two paddings are subtracted only when positive and smaller than the width
            // left; leftExtraPad below has no such check and applies only outside the player.
            if (horizontalPadding > 0 && containerWidth > horizontalPadding)
                containerWidth -= horizontalPadding;
            if (extraPad > 0 && containerWidth > extraPad)
                containerWidth -= extraPad;
            if (!inPlayer)
                containerWidth -= leftExtraPad;

            // If the margins exceed the remaining width the result is zero or negative; callers
            // get it unchanged.
            return (containerWidth - (numColumn + 1) * margin * 2) / (numColumn);
        }
    }

    public enum GroupType
    {
        SERIES,
        MORE,
        NONE
    }

    public static final Creator<GroupDataModel> CREATOR = new Creator<GroupDataModel>()
    {
        @Override
        public final GroupDataModel createFromParcel(Parcel source)
        {
            // Uses the int constructor so the main constructor's random id and template
            // replacement do not run; every field then comes from the parcel.
            GroupDataModel group = new GroupDataModel(0);

            group.key = null;
            group.id = 0;
            group.metadata = null;
            group.title = null;
            group.template = TemplateType.MEDIUM_16_9;
            group.fallbackTemplate = group.template;
            group.groupType = GroupType.NONE;

            // Read order must match writeToParcel: key, title, id, metadata, then the three enum
            // ordinals.
            group.key = source.readString();
            group.title = source.readString();
            group.id = source.readInt();
            group.metadata = source.readTypedObject(ItemMetadataData.CREATOR);
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, so reader
            // and writer need the same enum order.
            group.template = TemplateType.values()[source.readInt()];
            group.fallbackTemplate = TemplateType.values()[source.readInt()];
            group.groupType = GroupType.values()[source.readInt()];

            return group;
        }

        @Override
        public final GroupDataModel[] newArray(int size) {return new GroupDataModel[size];}
    };

    /**
     * Key is a null-safe parameter
     */
    public GroupDataModel(String aId, String aTitle, ItemMetadataData aMetadata, TemplateType aTemplate, TemplateType aFallbackTemplate, GroupType aGroupType)
    {
        super();

        if (aTitle != null)
            title = aTitle;
        else
            title = "";

        if (aMetadata != null)
            metadata = aMetadata;
        else
            metadata = new ItemMetadataData();

        template = aTemplate;
        fallbackTemplate = aFallbackTemplate;

        groupType = aGroupType;

        // A null key becomes empty; an empty key gets a random id, so two groups built with empty
        // keys almost always get different ids and are unequal. A non-empty key gives
        // key.hashCode(), so equal keys give equal ids.
        key = aId != null ? aId : "";

        if (TextUtils.isEmpty(key))
        {
            Random random = new Random();
            id = random.nextInt();
        }
        else
            id = key.hashCode();

        // Only NONE is replaced for the fallback; a ROW fallback stays, while a ROW main template
        // becomes MEDIUM_16_9 below.
        if (fallbackTemplate == TemplateType.NONE)
            fallbackTemplate = TemplateType.MEDIUM_16_9;

        if ((template == TemplateType.NONE) || (template == TemplateType.ROW))
            template = TemplateType.MEDIUM_16_9;
    }

    public GroupDataModel()
    {
        // The empty key means each instance built this way gets a fresh random id.
        this("", null, null, TemplateType.MEDIUM_16_9, TemplateType.MEDIUM_16_9, GroupType.NONE);
    }

    /**
     * Creates an instance with default field values only; used by {@link #CREATOR} before reading a parcel.
     */
    public GroupDataModel(int unused)
    {
    }

    /**
     * These initializers run before any constructor body, so the main constructor's assignments
     * replace them; the int constructor keeps them as they are.
     */
    public String key = null;
    public int id = 0;
    public ItemMetadataData metadata = null;
    public String title = null;
    public TemplateType template = TemplateType.MEDIUM_16_9;
    public TemplateType fallbackTemplate = TemplateType.MEDIUM_16_9;
    public GroupType groupType = GroupType.NONE;

    @Override
    public final long getId() {return id;}

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof GroupDataModel))
            return false;

        GroupDataModel ptr = (GroupDataModel) obj;

        // The int id is compared first, so most unequal groups are rejected before the string and
        // metadata checks.
        if (id != ptr.id) return false;
        if (!Objects.equals(key, ptr.key)) return false;
        if (!Objects.equals(title, ptr.title)) return false;
        if (!Objects.equals(metadata, ptr.metadata)) return false;
        if (template != ptr.template) return false;
        if (fallbackTemplate != ptr.fallbackTemplate) return false;
        //noinspection RedundantIfStatement
        if (groupType != ptr.groupType) return false;

        return true;
    }

    @Override
    public final int hashCode() {return Objects.hash(id, key, title, metadata, template, fallbackTemplate, groupType);}

    @Override
    public final int describeContents() {return 0;}

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Order must stay in step with CREATOR; enums go out as ordinals, so reordering or
        // inserting constants changes the ints written.
        dest.writeString(key);
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeTypedObject(metadata, 0);
        dest.writeInt(template.ordinal());
        dest.writeInt(fallbackTemplate.ordinal());
        dest.writeInt(groupType.ordinal());
    }
}
