/*
 * Base for the search screens. It reads the group id and parent colour from navigation arguments,
 * paints that colour as a gradient background on start, and on refresh navigates to the item
 * selected in the grid. refreshContent relies on selectedItem, adapter and recyclerView from the
 * parent class, and clears selectedItem once it has used it.
 */
package com.torteria.tvbox.smartrows;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.widget.BaseGridView;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.CoreBaseSearchFragment;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

public class BaseSearchFragment extends CoreBaseSearchFragment
{
	@Override
	public final void refreshContent()
	{
		isDataLoaded = true;

		PlayableItemDataModel item;
		// The item stays null when the list is not a leanback grid or nothing sits at the selected
		// position; the assignment inside the condition only runs for a grid.
		if (!(recyclerView instanceof BaseGridView) || (item = adapter.peek(((BaseGridView)recyclerView).getSelectedPosition())) == null)
			item = null;

		GroupDataModel group;
		// isDataLoaded becomes whatever navigateToItem returns; the group key is null when there
		// is no item or the item has no group. Colour data is passed as null here, so search
		// results never carry the parent colour onward.
		isDataLoaded = SmartrowsUtils.navigateToItem(selectedItem, Navigation.findNavController(getView()), getChildFragmentManager(),
				item, item != null && (group = item.group) != null ? group.key : null, null);
		selectedItem = null;
	}

	/** Инициализирует параметры из аргументов фрагмента */
	@Override
	public void initSmartrows()
	{
		if (getArguments() != null)
		{
			SmartrowsFragmentArgs args = SmartrowsFragmentArgs.fromBundle(getArguments());
			String argsGroupId = args.getGroupId();
			// An empty or missing group id keeps the inherited groupId.
			if (!TextUtils.isEmpty(argsGroupId))
				groupId = argsGroupId;
			colorData = args.getParentColorData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Phone and tablet layouts centre the result items; TV mode keeps the adapter default.
		if (!CoreUtils.isTvMode())
			adapter.centerItems = true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Bundle args = getArguments();
		if (args != null)
		{
			ColorData colorData = SmartrowsFragmentArgs.fromBundle(args).getParentColorData();
			// The gradient runs from top-right to bottom-left, from startColor to endColor, and is
			// applied only when the arguments carry colour data and the root view exists.
			if (colorData != null && rootView != null)
				rootView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{ colorData.startColor, colorData.endColor }));
		}
	}
}
