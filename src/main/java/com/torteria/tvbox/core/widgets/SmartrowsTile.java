/*
 * A custom tile view whose size comes from its template type instead of its layout parameters. The
 * constructor takes the app's tile inject and a match-parent-width flag, and onFinishInflate finds
 * the child views and sets the template's glow drawable. onMeasure then forces an exact width, an
 * aspect-scaled image height and the info box height. Focus drives the glow and the image stroke,
 * while setIsTileFocused adds a separate isTileFocused drawable state. templateType and groupType
 * only affect the size at the next measure.
 */
package com.torteria.tvbox.core.widgets;

import player.input.TileTouchListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsTileInject;
import com.torteria.tvbox.main.smartrows.SmartrowsTileInject;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

@SuppressWarnings("unused")
public class SmartrowsTile extends ConstraintLayout {

    public static final int DEFAULT_INDEX = 0;

    public View tileGlow;
    public View imageStroke;
    public View bottomGradient;

    public ImageView parentalLock;
    public ImageView image;
    public TextView title;
    public TextView description;
    public FlexboxLayout flexBox;
    public View imdbContainer;
    public TextView imdbRating;
    public TextView ageRating;
    public TextView infoLine;

    public View infoBox;
    public ImageView channelLogo;
    public TextView seasonEpisode;
    public TextView time;
    public TextView date;

    public ImageView providerLogo;

    public SeekBar seekBar;

    public View lcnContainer;
    public TextView lcn;
    public ImageView futureEventIcon;

    /**
     * Single-entry state set merged into the drawable state while isTileFocused is true.
     */
    public final int[] tileFocusedState = {R.attr.isTileFocused};
    /**
     * Drives the measured width and height as well as which glow drawable is looked up.
     */
    public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
    public GroupDataModel.GroupType groupType = null;
    public String groupId = null;
    public String tileTag = null;
    public String tileLabel = null;
    // read from the layout attributes in the constructor
    public boolean matchParentWidth = false;
    // adds the isTileFocused drawable state
    public boolean isTileFocused = false;

    /**
     * Stays null in the layout editor; onMeasure and clearAndHideInfoBox log a warning and fall
     * back when it is null.
     */
    public SmartrowsTileInject tileInject = null;

    public SmartrowsTile(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        // The layout editor skips both the app singleton and attribute reading, so edit-mode tiles
        // keep the defaults.
        if (!isInEditMode()) {
            tileInject = CoreApplication.instance.smartrowsTileInject;

            try (TypedArray typedArray =
                         getResources().obtainAttributes(attrs, com.torteria.tvbox.core.R.styleable.SmartrowsTile)) {
                // Index 0 of the SmartrowsTile styleable is the only attribute read;
                // try-with-resources closes the TypedArray afterwards.
                matchParentWidth = typedArray.getBoolean(0, false);
            }
        }
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();

        // The instanceof check also covers a missing glow view, since null is never an instance.
        if (tileGlow instanceof TileGlow) {
            final TileGlow glow = (TileGlow) tileGlow;
            glow.focused = isFocused();
            glow.requestLayout();
        }

        // changes drawable state for image stroke, when tile is focused or not
        if (imageStroke != null)
            imageStroke.setSelected(isFocused());
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for the single isTileFocused state merged below.
        final int[] tileDrawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isTileFocused)
            View.mergeDrawableStates(tileDrawableState, tileFocusedState);

        return tileDrawableState;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // setup views
        tileGlow = findViewById(R.id.playableItemTileGlow);
        imageStroke = findViewById(R.id.playableItemImageStroke);
        bottomGradient = findViewById(R.id.playableItemBottomGradient);

        parentalLock = findViewById(R.id.playableItemParentalLock);
        image = findViewById(R.id.playableItemImage);
        title = findViewById(R.id.playableItemTitle);
        description = findViewById(R.id.playableItemDescription);
        flexBox = findViewById(R.id.playableItemFlexBox);
        imdbContainer = findViewById(R.id.playableItemImdbContainer);
        imdbRating = findViewById(R.id.playableItemImdbRating);
        ageRating = findViewById(R.id.playableItemAgeRating);
        infoLine = findViewById(R.id.playableItemInfoLine);

        infoBox = findViewById(R.id.playableItemInfoBox);
        // Inflation fails with a ClassCastException whenever the layout contains a view with the
        // smartrows info box id.
        if (findViewById(R.id.playableItemSmartrowsInfoBox) != null)
            throw new ClassCastException();
        channelLogo = findViewById(R.id.playableItemChannelLogo);
        seasonEpisode = findViewById(R.id.playableItemSeasonEpisode);
        time = findViewById(R.id.playableItemTime);
        date = findViewById(R.id.playableItemDate);

        providerLogo = findViewById(R.id.playableItemProviderLogoVoD);

        seekBar = findViewById(R.id.playableItemSeekBar);

        lcnContainer = findViewById(R.id.playableItemLCNContainer);
        lcn = findViewById(R.id.playableItemLCN);
        futureEventIcon = findViewById(R.id.playableItemFutureEventIcon);

        // assign template glow drawable
        if (tileGlow instanceof TileGlow) {
            final TileGlow glow = (TileGlow) tileGlow;
            // Raw map keyed by template type; a missing map or key passes a null glow drawable.
            final HashMap glowDrawables = CoreApplication.instance.templateGlowMap;
            glow.setGlow(glowDrawables != null
                    ? (Drawable) glowDrawables.getOrDefault(templateType, null) : null, image);
        }

        if (seekBar != null)
            seekBar.setOnTouchListener(new TileTouchListener(0));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout editor gets plain ConstraintLayout measuring.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (tileInject == null) {
            Log.w("TVBoxCore", "SmartrowsTile#onMeasure: Expecting tile inject.");
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int tileWidth;
        // With matchParentWidth a 600-pixel spec gives a 600-pixel tile; otherwise the parent spec
        // is ignored and the template decides the width.
        if (matchParentWidth)
            tileWidth = MeasureSpec.getSize(widthMeasureSpec);
        else
            tileWidth = CoreSmartrowsTileInject.computeTileWidth(templateType);

        final int tileHeight = GroupDataModel.TemplateType.scaleByAspect(templateType, tileWidth,
                CoreUtils.isTablet(), CoreUtils.isTvMode());

        final int tilesHeight;
        // MORE tiles have no info box, so their height is just the image height; other tiles add
        // it, e.g. a 270-pixel image plus a 120-pixel info box gives 390.
        if (groupType != null && groupType == GroupDataModel.GroupType.MORE)
            tilesHeight = tileHeight;
        else
            tilesHeight = tileInject.getTileInfoBoxHeight(templateType) + tileHeight;

        // assign width and height to tile's thumbnail
        if (image != null) {
            final ViewGroup.LayoutParams layoutParams = image.getLayoutParams();

            // image's width and height always match width and height from template (for each tile type)
            layoutParams.width = tileWidth;

            layoutParams.height = tileHeight;

            image.setLayoutParams(layoutParams);
        }

        // EXACTLY specs make the children lay out inside the computed size whatever the parent
        // asked for.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(tileWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tilesHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // Compares the current and new tint under the isTileFocused state and the empty state, and
        // skips re-applying when all four colors are present and match. -1 is the "missing"
        // default, so a color whose int value is -1 always counts as missing.
        final ColorStateList backgroundTintList = getBackgroundTintList();
        if (backgroundTintList != null && tint != null) {
            final int focusedColor = backgroundTintList.getColorForState(
                    new int[]{R.attr.isTileFocused}, -1);
            final int focusedColor2 = tint.getColorForState(
                    new int[]{R.attr.isTileFocused}, -1);
            final int unselectedColor = backgroundTintList.getColorForState(new int[0], -1);
            final int unselectedColor2 = tint.getColorForState(new int[0], -1);

            if (focusedColor != -1 && focusedColor2 != -1 && unselectedColor != -1 && unselectedColor2 != -1 &&
                    focusedColor == focusedColor2 && unselectedColor == unselectedColor2)
                return;
        }
        super.setBackgroundTintList(tint);
    }

    public void setColorData(ColorData colorData) {

    }

    public void setGroupType(GroupDataModel.GroupType type) {
        groupType = type;
    }

    // sets the isTileFocused drawable state independently of actual view focus
    public void setIsTileFocused(boolean isFocused) {
        // refreshDrawableState rebuilds the state through onCreateDrawableState, which adds or
        // drops isTileFocused.
        isTileFocused = isFocused;
        refreshDrawableState();
    }

    public void setTemplateType(GroupDataModel.TemplateType type) {
        templateType = type;

        // Swaps the glow drawable right away; the size for the new type takes effect at the next
        // measure.
        if (tileGlow instanceof TileGlow) {
            final TileGlow glow = (TileGlow) tileGlow;
            final HashMap glowDrawables = CoreApplication.instance.templateGlowMap;
            glow.setGlow(glowDrawables != null
                    ? (Drawable) glowDrawables.getOrDefault(type, null) : null, image);
        }
    }

    public void setGroupId(String id) {

    }

    public final void clearAndHideInfoBox() {
        if (tileInject == null) {
            Log.w("TVBoxCore", "SmartrowsTile#clearAndHideInfoBox: Expecting tile inject.");
            return;
        }

        // Only these six views are hidden; the image, rating views and seek bar are left as they
        // are.
        CoreSmartrowsTileInject.hideViews(
                channelLogo, title, seasonEpisode, time, date, infoBox);
    }
}
