/*
 * Grid screen for one group of playable items. initSmartrows reads the group id, template,
 * inner-group flag, parent title and colour from navigation arguments. onContentReady sets the
 * grid's padding and margins, using TV-specific values and spacing. refreshContent navigates to
 * the selected item and passes the parent colour on, onLaunchHandled opens the player, and onStart
 * paints the colour as a gradient background.
 */
package com.torteria.tvbox.smartrows;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BaseGridView;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsFragment;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import mv.medianet.app.androidtv.R;

public class SmartrowsFragment extends CoreSmartrowsFragment
{
	public SmartrowsFragment()
	{
		this(R.layout.ref_layout_fragment_playable_group);
	}

	public SmartrowsFragment(@LayoutRes int layoutResId)
	{
		super(layoutResId);
	}

	/** Настраивает отступы и параметры сетки */
	@Override
	public void onContentReady()
	{
		// recyclerView must sit in a ConstraintLayout, or this cast throws.
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
		int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.playable_item_group_safe_zone_margin);
		int topPadding = recyclerView.getPaddingTop();

		// TV mode replaces the horizontal padding, top padding and top margin. Other modes use the
		// safe-zone horizontal padding and keep the current top padding; the bottom padding is
		// always kept.
		if (CoreUtils.isTvMode())
		{
			horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.global_safe_area_start_end);
			layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.playable_group_flat_grid_top_margin);
			topPadding = getResources().getDimensionPixelOffset(R.dimen.playable_group_grid_padding_top);
		}

		recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, recyclerView.getPaddingBottom());
		recyclerView.setLayoutParams(layoutParams);

		// In TV mode the list is cast to a leanback grid to set the spacing between items.
		if (CoreUtils.isTvMode())
		{
			recyclerView.setActivated(true);
			final int useHorizontalGridMargin = getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin);
			((BaseGridView)recyclerView).setHorizontalSpacing(useHorizontalGridMargin);
		}
	}

	@Override
	public final void refreshContent()
	{
		isDataLoaded = true;

		PlayableItemDataModel item;

		// A leanback grid supplies its own selection; other lists use selectedIndex, where a
		// negative value means no selection and gives a null item.
		if (recyclerView instanceof BaseGridView)
			item = adapter.peek(((BaseGridView)recyclerView).getSelectedPosition());
		else
			item = selectedIndex >= 0 ? adapter.peek(selectedIndex) : null;

		GroupDataModel group;
		// Unlike the search screens, this passes colorData, so the destination keeps the parent
		// colour.
		isDataLoaded = SmartrowsUtils.navigateToItem(selectedItem, Navigation.findNavController(getView()), getChildFragmentManager(),
				item, item != null && (group = item.group) != null ? group.key : null, colorData);
		selectedItem = null;
	}

	/** Инициализирует параметры из аргументов фрагмента */
	@Override
	public final void initSmartrows()
	{
		if (getArguments() != null)
		{
			SmartrowsFragmentArgs args = SmartrowsFragmentArgs.fromBundle(getArguments());
			String argsGroupId = args.getGroupId();

			if (!TextUtils.isEmpty(argsGroupId))
				groupId = argsGroupId;

			String templateString = args.getGroupTemplate();
			// The template defaults to ROW. Empty or unrecognised strings stay ROW, and matching
			// ignores case, so "16:9-BIG" gives BIG_16_9.
			GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.ROW;

			if (!TextUtils.isEmpty(templateString))
			{
				if ("2:3-big".equalsIgnoreCase(templateString))
					templateType = GroupDataModel.TemplateType.BIG_2_3;
				else if ("2:3-medium".equalsIgnoreCase(templateString))
					templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
				else if ("16:9-big".equalsIgnoreCase(templateString))
					templateType = GroupDataModel.TemplateType.BIG_16_9;
				else if ("16:9-medium".equalsIgnoreCase(templateString))
					templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
				else if ("screenwide".equalsIgnoreCase(templateString))
					templateType = GroupDataModel.TemplateType.SCREEN_WIDE;
				else if ("row".equalsIgnoreCase(templateString))
					templateType = GroupDataModel.TemplateType.ROW;
			}

			this.templateType = templateType;
			// Custom alignment is on only for inner groups with a non-row template. For example,
			// an inner group with "screenwide" gives true, while "row" or an unknown string gives
			// false.
			useCustomAlignment = args.isInnerGroup() && templateType != GroupDataModel.TemplateType.ROW;
			groupTagText = args.getParentGroupTitle();
			colorData = args.getParentColorData();
		}
	}

	/** Переходит к плееру */
	@Override
	public final void onLaunchHandled()
	{
		// Navigates to the player with no arguments and no navigation options.
		Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Bundle args = getArguments();
		if (args != null)
		{
			// The arguments are parsed again on each start, independently of the colorData field
			// set in initSmartrows.
			ColorData colorData = SmartrowsFragmentArgs.fromBundle(args).getParentColorData();
			if (colorData != null && rootView != null)
				rootView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{ colorData.startColor, colorData.endColor }));
		}
	}
}
