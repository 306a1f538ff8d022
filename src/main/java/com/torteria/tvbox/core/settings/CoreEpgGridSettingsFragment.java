/*
 * Offers three guide layouts, column, horizontal and mosaic, stored as only two flags,
 * horizontalEpg and mosaicEpg, with column meaning both are false. A click sets the flags so that
 * at most one is true, then rebuilds the checkbox rows from storage and resubmits them to the base
 * class adapter.
 */
package com.torteria.tvbox.core.settings;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.models.MenuItemDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreEpgGridSettingsFragment extends CoreBaseSettingsFragment {

	@Override
	public final void onItemClick(final MenuItemDataModel data){

		PCSettings settings = CoreApplication.instance.settings;
		// Column is chosen by clearing both flags rather than by storing a flag of its own.
		if(data.titleId == R.string.additional_settings_column_epg){
			settings.setHorizontalEpg(false);
			settings.setMosaicEpg(false);
		}
		else if(data.titleId == R.string.additional_settings_horizontal_epg){
			// Toggles horizontal and clears mosaic. If horizontal was already on, this turns it
			// off, and with mosaic false the column row becomes the checked one.
			settings.setHorizontalEpg(!settings.storage.getBoolean("horizontalEpg", false));
			settings.setMosaicEpg(false);
		}
		else if(data.titleId == R.string.additional_settings_mosaic_epg){
			// Same rule in mirror form: mosaic toggles and horizontal is cleared, so the two flags
			// are never true together after a click.
			settings.setMosaicEpg(!settings.storage.getBoolean("mosaicEpg", false));
			settings.setHorizontalEpg(false);
		}
		// The list must be rebuilt because the icon ids are fixed when each item is built.
		adapter.submitList(getMenuItems(), menuCallback);
	}

	@Override
	public final List<MenuItemDataModel> getMenuItems(){
		List<MenuItemDataModel> out = new ArrayList<>();

		int columnRes, horizontalRes, mosaicRes;
		PCSettings settings = CoreApplication.instance.settings;
		// Column is checked only when neither flag is set, which keeps exactly one row checked
		// while the flags stay exclusive.
		if(!settings.storage.getBoolean("horizontalEpg", false) && !settings.storage.getBoolean("mosaicEpg", false)) columnRes = R.drawable.ic_checkbox_checked;
		else columnRes = R.drawable.ic_checkbox_empty;
		horizontalRes = settings.storage.getBoolean("horizontalEpg", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
		mosaicRes = settings.storage.getBoolean("mosaicEpg", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;

		MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
		builder.titleId = R.string.additional_settings_column_epg;
		builder.iconId = columnRes;
		builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
		builder.titleId = R.string.additional_settings_horizontal_epg;
		builder.iconId = horizontalRes;
		builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
		builder.titleId = R.string.additional_settings_mosaic_epg;
		builder.iconId = mosaicRes;
		builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
		ViewInflater.addMenuItem(builder, out);

		return out;
	}
}
