/*
 * Shows two rows, one to log out of the current profile and one to log out of the system. A click
 * on either row first navigates away with the pop-out action and then acts on the row that was
 * clicked. The screen reuses the language layout, whose heading is set to the logout title on each
 * onResume.
 */
package com.torteria.tvbox.core.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.MenuItemDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreTvLogoutFragment extends CoreBaseSettingsFragment {

	public TextView labelView = null;

	@Override
	public void onItemClick(final MenuItemDataModel data){

		// getView() is non-null only while the view exists, so this needs a click delivered
		// between onCreateView and onDestroyView. Navigation runs for every clicked row, even one
		// that matches neither title.
		Navigation.findNavController(getView()).navigate(R.id.action_settings_logout_pop_out, null, null);
		// Setting the active profile to null is what logs out of the profile, while the system row
		// calls shutdownNotifications instead.
		if(data.titleId == R.string.choose_logout_profile) CoreApplication.instance.profileManager.setActiveProfile(null);
		else if(data.titleId == R.string.choose_logout_system) CoreApplication.instance.shutdownNotifications();
	}

	@Override
	public final List<MenuItemDataModel> getMenuItems(){
		List<MenuItemDataModel> out = new ArrayList<>();

		MenuItemDataModel.ViewTypes viewType = CoreUtils.isTvMode() ? MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT : MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;

		MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
		builder.titleId = R.string.choose_logout_profile;
		builder.iconId = R.drawable.ref_icon_settings_profiles;
		builder.viewType = viewType;
		// Only the first row is marked selected, and only on mobile. On TV neither row is
		// selected.
		builder.selected = !CoreUtils.isTvMode();
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, out);
		builder.titleId = R.string.choose_logout_system;
		builder.iconId = R.drawable.ref_icon_settings_logout;
		builder.viewType = viewType;
		ViewInflater.addMenuItem(builder, out);
		return out;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Set after super.onCreate but before onCreateView, which is where the base class inflates
		// layoutRes.
		layoutRes = R.layout.ref_layout_base_language;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
		View v = super.onCreateView(inflater, container, savedInstanceState);
		labelView = v.findViewById(R.id.settingsLabel);
		return v;
	}

	@Override
	public final void onResume(){
		super.onResume();
		// Done on each resume because the base onResume leaves the heading alone and labelView may
		// be null when the layout has no label.
		if(labelView != null) labelView.setText(R.string.choose_logout_title);
	}
}
