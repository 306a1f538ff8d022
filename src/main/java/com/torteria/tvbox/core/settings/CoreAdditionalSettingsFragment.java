/*
 * Shows a list of on/off settings, each kept as a boolean in the app's PCSettings storage. A click
 * flips the value behind the clicked row, then rebuilds the list from the stored values and
 * resubmits it to the base class adapter, so the row shows the new state. TV rows show a checked
 * or empty checkbox icon, while mobile rows are switches driven by the selected flag. The heading
 * view is looked up when the view is created and filled in on each onResume.
 */
package com.torteria.tvbox.core.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.models.MenuItemDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreAdditionalSettingsFragment extends CoreBaseSettingsFragment {

	/**
	 * Null until onCreateView runs, and also null when the inflated layout has no settingsLabel
	 * view.
	 */
	public TextView labelView = null;

	@Override
	public final void onItemClick(final MenuItemDataModel data){

		// Rows are told apart only by titleId, so a click on a row whose titleId matches no branch
		// changes nothing but still rebuilds the list.
		PCSettings settings = CoreApplication.instance.settings;
		if(data.titleId == R.string.additional_settings_last_channel){
			PCSettingsStorage storage = settings.storage;
			// The stored flag is read with false as the default, and its negation is written back,
			// e.g. a missing key reads false, newValue is true, and true is stored under
			// restoreLastChan.
			boolean newValue = !settings.storage.getBoolean("restoreLastChan", false);
			boolean oldValue = storage.getBoolean("restoreLastChan", false);
			if(newValue != oldValue) storage.putValue(newValue, "restoreLastChan");
		}
		else if(data.titleId == R.string.additional_settings_bandwidth){
			// This flag is read through the PCSettings getter but written straight to the storage
			// key warnBadBandwidth, so both must name the same value for the toggle to flip.
			boolean newValue = !settings.isWarnBadBandwidth();
			boolean oldValue = settings.isWarnBadBandwidth();
			if(newValue != oldValue) settings.storage.putValue(newValue, "warnBadBandwidth");
		}
		else if(data.titleId == R.string.additional_settings_invert_zap){
			// Like the bandwidth row, this reads through a getter and writes the storage key
			// invertForChanZapping.
			boolean newValue = !settings.isInvertForChanZapping();
			boolean oldValue = settings.isInvertForChanZapping();
			if(newValue != oldValue) settings.storage.putValue(newValue, "invertForChanZapping");
		}
		else if(data.titleId == R.string.additional_settings_enable_stats){
			PCSettingsStorage storage = settings.storage;
			boolean newValue = !settings.storage.getBoolean("showStreamStats", false);
			boolean oldValue = storage.getBoolean("showStreamStats", false);
			if(newValue != oldValue) storage.putValue(newValue, "showStreamStats");
		}
		else if(data.titleId == R.string.additional_settings_data_saver){
			PCSettingsStorage storage = settings.storage;
			boolean newValue = !settings.storage.getBoolean("dataSaverMode", false);
			boolean oldValue = storage.getBoolean("dataSaverMode", false);
			if(newValue != oldValue) storage.putValue(newValue, "dataSaverMode");
		}
		// Rebuilding from storage after the write is what refreshes the checkbox icon or switch,
		// because the adapter's items are never changed in place.
		adapter.submitList(getMenuItems(), menuCallback);
	}

	@Override
	public final List<MenuItemDataModel> getMenuItems(){
		List<MenuItemDataModel> out = new ArrayList<>();

		// Chosen once so every row in the returned list shares one view type.
		MenuItemDataModel.ViewTypes viewType = CoreUtils.isTvMode() ? MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT : MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
		PCSettings settings = CoreApplication.instance.settings;
		// All five icon ids are worked out up front, but only the TV branch uses them.
		int lastChannelRes = settings.storage.getBoolean("restoreLastChan", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
		int bandwidthRes = settings.isWarnBadBandwidth() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
		int invertZapRes = settings.isInvertForChanZapping() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
		int enableStatsRes = settings.storage.getBoolean("showStreamStats", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
		int dataSaverRes = settings.storage.getBoolean("dataSaverMode", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;

		if(!CoreUtils.isTvMode()){
			// Mobile layout shows switches instead of checkbox icons
			MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleId = R.string.additional_settings_last_channel;
			builder.selected = settings.storage.getBoolean("restoreLastChan", false);
			builder.viewType = viewType;
			// addMenuItemAndNewBuilder appends the built item and returns a builder for the next row;
			// every field used is set again before each append.
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_bandwidth;
			builder.selected = settings.isWarnBadBandwidth();
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_invert_zap;
			builder.selected = settings.isInvertForChanZapping();
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_enable_stats;
			builder.selected = settings.storage.getBoolean("showStreamStats", false);
			builder.viewType = viewType;
			// This is the last of four mobile rows, so the data saver row exists only in the TV
			// list and cannot be toggled from the mobile layout.
			ViewInflater.addMenuItem(builder, out);
		}
		else{
			// TV rows carry state in iconId rather than selected, so five rows are added in the
			// same order as the click branches.
			MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleId = R.string.additional_settings_last_channel;
			builder.iconId = lastChannelRes;
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_bandwidth;
			builder.iconId = bandwidthRes;
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_invert_zap;
			builder.iconId = invertZapRes;
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_enable_stats;
			builder.iconId = enableStatsRes;
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
			builder.titleId = R.string.additional_settings_data_saver;
			builder.iconId = dataSaverRes;
			builder.viewType = viewType;
			ViewInflater.addMenuItem(builder, out);
		}

		return out;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the base class has inflated layoutRes and found the grid, so the label comes
		// from that same layout.
		labelView = v.findViewById(R.id.settingsLabel);
		return v;
	}

	@Override
	public final void onResume(){

		super.onResume();
		// The label is set on every onResume call because labelView only exists while a view has been
		// created.
		if(labelView != null) labelView.setText(R.string.settings_action_additional);
	}
}
