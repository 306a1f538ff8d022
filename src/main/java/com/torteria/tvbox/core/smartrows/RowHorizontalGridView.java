/*
 * A HorizontalGridView that measures its own height as one tile of its template plus the info box
 * below the tile, while the width spec passes through unchanged. The template type is set from
 * code, and the tile inject is taken from CoreApplication when the view is built.
 */
package com.torteria.tvbox.core.smartrows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.leanback.widget.HorizontalGridView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.main.smartrows.SmartrowsTileInject;
import com.torteria.tvbox.models.GroupDataModel;

/**
 * @see RowRecyclerView
 */
public class RowHorizontalGridView extends HorizontalGridView
{
	/**
	 * MEDIUM_16_9 unless setTemplateType changes it.
	 */
	public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
	public SmartrowsTileInject tileInject = null;


	public RowHorizontalGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// In edit mode CoreApplication is not read, so tileInject stays null.
		if (isInEditMode()) return;
		tileInject = CoreApplication.instance.smartrowsTileInject;
	}


	@Override
	public final void onMeasure(int widthSpec, int heightSpec)
	{
		if (isInEditMode())
		{
			super.onMeasure(widthSpec, heightSpec);
			return;
		}
		// Without a tile inject the view logs a warning and measures normally, with no fixed
		// height.
		if (tileInject == null)
		{
			Log.w("TVBoxCore", "RowHorizontalGridView#onMeasure: Expecting tile inject.");
			super.onMeasure(widthSpec, heightSpec);
			return;
		}
		// The scaled value is used as the tile's height. For example, 300 px plus an info box of
		// 70 px gives an exact row height of 370 px.
		int width = CoreSmartrowsTileInject.computeTileWidth(templateType);
		width = GroupDataModel.TemplateType.scaleByAspect(templateType, width, CoreUtils.isTablet(), CoreUtils.isTvMode());
		int height = tileInject.getTileInfoBoxHeight(templateType) + width;
		super.onMeasure(
			widthSpec,
			MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}


	/**
	 * Note the total height also depends on tile info box size: the info box which is putted
	 * under the tile itself.
	 */
	public void setTemplateType(GroupDataModel.TemplateType templateType)
	{
		// No layout is requested here, so the new type takes effect at the next measure pass.
		this.templateType = templateType;
	}
}
