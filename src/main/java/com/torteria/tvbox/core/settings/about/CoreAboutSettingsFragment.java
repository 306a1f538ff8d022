/*
 * Builds the About menu with three entries (privacy, licences and software version) and shows the
 * About title in the settings label. The layout resource is chosen in onCreate, the label view is
 * found in onCreateView and its text is set in onStart, so each step relies on the one the
 * fragment lifecycle runs before it.
 */
package com.torteria.tvbox.core.settings.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreAboutSettingsFragment extends CoreBaseSettingsFragment
{
	public TextView titleView = null;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateView, so the value is already in place
		// when super.onCreateView runs.
		layoutRes = R.layout.ref_layout_base_language;
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Stays null if the inflated layout has no settingsLabel view, which is why onStart checks
		// it.
		titleView = root.findViewById(R.id.settingsLabel);
		return root;
	}

	@Override
	public final List getMenuItems()
	{
		List<MenuItemDataModel> itemDataModelList = new ArrayList<>();
		// Chosen once per call and shared by all three entries: TV mode gives the transparent
		// button type, any other mode gives the mobile settings type.
		MenuItemDataModel.ViewTypes viewType =
				CoreUtils.isTvMode() ?
						MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT :
						MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;

		MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
		builder.titleId = R.string.settings_action_privacy;
		builder.iconId = R.drawable.ic_settings_privacy;
		builder.viewType = viewType;
		// The local is reassigned so that each entry fills in the builder returned by the previous
		// call.
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.settings_action_licences;
		builder.iconId = R.drawable.ic_settings_licences;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.settings_action_software_version;
		builder.iconId = R.drawable.ic_settings_software_version;
		builder.viewType = viewType;
		// The final entry goes through addMenuItem, so a new entry added after it must take its
		// place there.
		ViewInflater.addMenuItem(builder, itemDataModelList);
		return itemDataModelList;
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		if (titleView != null)
		{
			// Set on every start, so the label shows the About title again each time the fragment
			// comes back into view.
			titleView.setText(R.string.settings_action_about);
		}
	}
}
