/*
 * Vertical leanback grid for smart rows that places its focused row at a pixel offset worked out
 * from the tile template, and can clip a top band while drawing. initialize() reads tile metrics
 * and the scale factor from resources and takes the application's tile inject. onSizeChanged and
 * setBaseline then rebuild the per-template offset table, and applyTemplate or onSizeChanged pick
 * the entry for the current template. The table is created in initialize(), so updateAlignments,
 * applyTemplate and onSizeChanged need it to have run first.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsTileInject;
import com.torteria.tvbox.main.smartrows.SmartrowsTileInject;
import com.torteria.tvbox.models.GroupDataModel.TemplateType;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class SmartrowsVerticalGrid extends FadingVerticalGridView
{
    /**
     * Vertical position in pixels that tile alignment is measured from; setBaseline keeps it
     * non-negative.
     */
    public int baseline = 0;
    /**
     * Height in pixels of the top band hidden by clipRect; with zero, onSizeChanged creates no
     * clip rectangle.
     */
    public int clipTop = 0;
    /**
     * Offset for TemplateType.NONE and for templates missing from the table; onSizeChanged sets it
     * to half the view height.
     */
    public int defaultAlignmentOffset = 0;
    public int tileTopOffset = 0;
    public float scaleFactor = 1f;

    public boolean isCentered = false;
    public boolean isLastRow = false;
    public TemplateType currentTemplate = TemplateType.NONE;
    public HashMap<TemplateType, Integer> alignmentsByTemplate = null;
    public SmartrowsTileInject tileInject = null;
    /**
     * Region kept when drawing, everything below clipTop; stays null while clipTop is zero.
     */
    public Rect clipRect;
    /**
     * False for SCREEN_WIDE and HUGE_16_9, which then draw without clipRect.
     */
    public boolean clipToBounds = false;
    public boolean useAlignments = true;

    public SmartrowsVerticalGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        // Indices follow the styleable's declared order: 0 gives the baseline and 1 the clip
        // height, both defaulting to zero.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, com.torteria.tvbox.core.R.styleable.SmartrowsVerticalGrid, 0, 0);
        baseline = ta.getDimensionPixelSize(0, 0);
        clipTop = ta.getDimensionPixelSize(1, 0);

        initialize();
        initialize();
    }

    public void setUseAlignments(boolean useAlignments)
    {
        this.useAlignments = useAlignments;
    }

    public void setCurrentTemplate(TemplateType template)
    {
        currentTemplate = template;

        clipToBounds = (currentTemplate != TemplateType.SCREEN_WIDE && currentTemplate != TemplateType.HUGE_16_9);
    }

    /**
     * NONE always maps to defaultAlignmentOffset, so call this after that field holds the
     * size-based value.
     */
    public final void updateAlignments(boolean isCentered, boolean isLastRow)
    {
        alignmentsByTemplate.put(TemplateType.NONE, defaultAlignmentOffset);
        alignmentsByTemplate.put(TemplateType.MEDIUM_2_3, getAlignmentForTemplate(TemplateType.MEDIUM_2_3, isCentered, isLastRow));
        alignmentsByTemplate.put(TemplateType.MEDIUM_16_9, getAlignmentForTemplate(TemplateType.MEDIUM_16_9, isCentered, isLastRow));
        alignmentsByTemplate.put(TemplateType.BIG_16_9, getAlignmentForTemplate(TemplateType.BIG_16_9, isCentered, isLastRow));
        alignmentsByTemplate.put(TemplateType.BIG_2_3, getAlignmentForTemplate(TemplateType.BIG_2_3, isCentered, isLastRow));
        alignmentsByTemplate.put(TemplateType.HUGE_16_9, getAlignmentForTemplate(TemplateType.HUGE_16_9, isCentered, isLastRow));
        alignmentsByTemplate.put(TemplateType.SCREEN_WIDE, getAlignmentForTemplate(TemplateType.SCREEN_WIDE, isCentered, isLastRow));
    }

    public final int getAlignmentForTemplate(TemplateType type, boolean isCentered, boolean isLastRow)
    {
        if (isInEditMode())
        {
            // Layout preview has no tile inject, so a fixed offset is returned.
            return 320;
        }

        if (tileInject == null)
        {
            Log.w("TVBoxCore", "SmartrowsVerticalGrid#getAlignmentForTemplate: Expecting tile inject.");
            // Without a tile inject, fall back to the middle of the screen width.
            return getResources().getDisplayMetrics().widthPixels / 2;
        }

        int tileWidth = CoreSmartrowsTileInject.computeTileWidth(type);
        tileWidth = TemplateType.scaleByAspect(type, tileWidth, isCentered, isLastRow);
        // Height is the tag area, the scaled tile and the info box, centred below baseline minus
        // row spacing: width 300, scaleFactor 1.1, tileTopOffset 40 and info box 60 give 430, so
        // baseline 100 and spacing 20 yield 100 - 20 + 215 = 295.
        int tileHeight = tileTopOffset + (int) (tileWidth * scaleFactor);
        tileHeight += tileInject.getTileInfoBoxHeight(type);
        int align = baseline - getVerticalSpacing() + (tileHeight / 2);

        /* Screen-wide and huge tiles align to half of the tile width
         * instead of the computed tile height. */
        if (type == TemplateType.SCREEN_WIDE || type == TemplateType.HUGE_16_9)
        {
            align = tileWidth / 2;
        }

        return align;
    }

    public final void initialize()
    {
        /* Outside edit mode, use the application's tile inject. */
        if (!isInEditMode())
        {
            tileInject = CoreApplication.instance.smartrowsTileInject;
        }

        /* Make sure that ViewGroup method onDraw()
         * will be called. */
        setWillNotDraw(false);

        if (isInEditMode())
        {
            tileTopOffset = 64;
        }
        else
        {
            /* Update 'tileTopOffset' based on the:
             *    - dimension of tag top margin; and
             *    - font size of the tag text. */
            int tagMarginTop = getResources().getDimensionPixelOffset(R.dimen.playable_item_group_margin_top);
            // The text size dimension is read in pixels and used as a pixel size in the lines
            // below.
            int tagTextSize = getResources().getDimensionPixelOffset(R.dimen.playable_item_group_tag_text_size);
            Rect textBounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.montserrat));
            textPaint.setTextSize(tagTextSize);
            // Bounds cover only "AB", so the offset adds that glyph height, not the font's line
            // height, to the margin.
            textPaint.getTextBounds("ABC", 0, 2, textBounds);
            tileTopOffset = tagMarginTop + textBounds.height();
        }

        /* Read scale factor from resources. */
        TypedValue resource = new TypedValue();
        getResources().getValue(R.dimen.default_scale_factor,
                                resource,
                                true);
        // The resource holds the extra scale, so for example 0.1 gives a scaleFactor of 1.1.
        scaleFactor = 1.0f + resource.getFloat();

        alignmentsByTemplate = new HashMap<>();

        setFadingHighEdge(0);
        // With high-edge alignment and the percent disabled, the pixel offset alone places the
        // focused item; here it is still zero until the first size change.
        setWindowAlignment(WINDOW_ALIGN_HIGH_EDGE);
        setWindowAlignmentOffset(defaultAlignmentOffset);
        setWindowAlignmentOffsetPercent(WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
    }

    public final void applyTemplate(TemplateType template)
    {
        currentTemplate = template;
        clipToBounds = currentTemplate != TemplateType.SCREEN_WIDE && currentTemplate != TemplateType.HUGE_16_9;
        int alignment = getWindowAlignmentOffset();
        int newAlignment = alignmentsByTemplate.getOrDefault(currentTemplate, defaultAlignmentOffset);
        // Only touch the grid's offset when it actually changes.
        if (alignment == newAlignment)
        {
            return;
        }
        setWindowAlignmentOffset(newAlignment);
    }

    @Override
    public final void draw(Canvas canvas)
    {
        if (useAlignments && clipToBounds && clipRect != null)
        {
            canvas.clipRect(clipRect);
        }

        super.draw(canvas);
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // With clipTop zero, clipRect is left as it was.
        if (clipTop > 0)
        {
            clipRect = new Rect(0, clipTop, newWidth, newHeight);
        }

        if (!useAlignments)
        {
            return;
        }

        // For example a 1080-pixel-high grid gets a default offset of 540.
        defaultAlignmentOffset = newHeight / 2;

        updateAlignments(isCentered, isLastRow);

        setWindowAlignmentOffset(alignmentsByTemplate.getOrDefault(currentTemplate, defaultAlignmentOffset));
    }

    public void setBaseline(int baseline)
    {
        // Offsets are recomputed, but the window offset itself changes only at the next
        // applyTemplate or size change.
        this.baseline = Math.max(0, baseline);
        updateAlignments(isCentered, isLastRow);
    }
}
