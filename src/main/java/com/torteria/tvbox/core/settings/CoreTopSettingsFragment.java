/*
 * Builds the top settings menu, whose rows depend on whether a user is logged in, whether that
 * user is a demo user, and whether the app runs in TV mode. getMenuItems gives the base class
 * nothing to show, and the list is submitted by buildMenuItems instead. While the fragment is
 * resumed, an observer is registered on the profile manager's state data. On pause it is removed,
 * and any open PIN dialog is dismissed.
 */
package com.torteria.tvbox.core.settings;

import app.observers.CallbackObserver;

import android.os.Bundle;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinToEditProfileDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.MenuItemDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreTopSettingsFragment extends CoreBaseSettingsFragment implements NotificationDialog.ResultListener {

	/**
	 * Kept so onPause can dismiss an open dialog. Both result callbacks clear it, so it is
	 * non-null only while a dialog is showing.
	 */
	public PinToEditProfileDialog pinDialog = null;
	/**
	 * Both of these defaults are replaced in onCreate, and every row built afterwards copies them.
	 */
	public MenuItemDataModel.ViewTypes viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
	public MenuItemDataModel.Font font = MenuItemDataModel.Font.DEFAULT;

	public final CallbackObserver changeListener = new CallbackObserver(this, 1);

	/**
	 * Returns null on purpose; the base onResume submits this null, and the real list arrives only when
	 * buildMenuItems runs.
	 */
	@Override
	public final List<MenuItemDataModel> getMenuItems(){ return null; }

	/**
	 * isLoggedIn is a boxed Boolean that is unboxed in each condition, so a null argument throws
	 * NullPointerException.
	 */
	public void buildMenuItems(Boolean isLoggedIn){
		List<MenuItemDataModel> items = new ArrayList<>();

		CoreApplication app = CoreApplication.instance;

		// The rows are added in a fixed order: profile, additional, language, guide layout, about,
		// then the two logout rows. For example, a logged-out user on TV gets only About, and a
		// logged-in demo user on mobile gets additional, language, about and both logout rows.
		if(isLoggedIn && !app.isDemoUser()){
			MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleId = R.string.settings_action_profile;
			builder.iconId = R.drawable.ref_icon_settings_profiles;
			builder.focusable = true;
			builder.font = font;
			builder.contentDescriptionId = R.string.content_description_settings_profiles_icon;
			builder.viewType = viewType;
			ViewInflater.addMenuItem(builder, items);
		}

		if(isLoggedIn){
			MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleId = R.string.settings_action_additional;
			builder.iconId = R.drawable.ref_icon_settings_additional;
			builder.focusable = true;
			builder.font = font;
			builder.contentDescriptionId = R.string.content_description_settings_additional_icon;
			builder.viewType = viewType;
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, items);
			builder.titleId = R.string.settings_action_language;
			builder.iconId = R.drawable.ref_icon_settings_languages;
			builder.focusable = true;
			builder.font = font;
			builder.contentDescriptionId = R.string.content_description_settings_languages_icon;
			builder.viewType = viewType;
			ViewInflater.addMenuItem(builder, items);
		}

		// The guide layout picks the guide the TV top drawer opens, so it is offered on TV only.
		if(isLoggedIn && CoreUtils.isTvMode()){
			MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleId = R.string.settings_action_epg_grid;
			builder.iconId = R.drawable.ref_icon_settings_epg_grid;
			builder.focusable = true;
			builder.font = font;
			builder.viewType = viewType;
			ViewInflater.addMenuItem(builder, items);
		}

		MenuItemDataModel.Builder aboutBuilder = new MenuItemDataModel.Builder();
		aboutBuilder.titleId = R.string.settings_action_about;
		aboutBuilder.iconId = R.drawable.ref_icon_settings_about;
		aboutBuilder.focusable = true;
		aboutBuilder.font = font;
		aboutBuilder.contentDescriptionId = R.string.content_description_settings_about_icon;
		aboutBuilder.viewType = viewType;
		// About is the only row that does not depend on login state, so it is built directly
		// rather than through ViewInflater.
		items.add(new MenuItemDataModel(aboutBuilder));

		if(isLoggedIn){
			MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleId = R.string.choose_logout_profile;
			builder.iconId = R.drawable.ref_icon_settings_profiles;
			builder.focusable = true;
			builder.font = font;
			builder.viewType = viewType;
			// The two logout rows reuse the title ids that CoreTvLogoutFragment matches on click.
			builder = ViewInflater.addMenuItemAndNewBuilder(builder, items);
			builder.titleId = R.string.choose_logout_system;
			builder.iconId = R.drawable.ref_icon_settings_logout;
			builder.focusable = true;
			builder.font = font;
			builder.viewType = viewType;
			ViewInflater.addMenuItem(builder, items);
		}

		// Needs the adapter created in onCreate; a call after onDestroy would hit a null adapter.
		adapter.submitList(items, menuCallback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// layoutRes must be set in onCreate, before onCreateView inflates it; the viewType and font
		// chosen here apply to every built item.
		layoutRes = R.layout.ref_layout_top_settings;
		// The ROBOTO_REGULAR and MONTSERRAT_REGULAR fonts follow the same TV and mobile split as
		// viewType.
		viewType = CoreUtils.isTvMode() ? MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT : MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
		font = CoreUtils.isTvMode() ? MenuItemDataModel.Font.ROBOTO_REGULAR : MenuItemDataModel.Font.MONTSERRAT_REGULAR;
	}

	@Override
	public final void onResume(){
		super.onResume();
		// Registered in onResume and removed in onPause, so login state changes reach this fragment only
		// while it is shown.
		CoreApplication.instance.profileManager.stateData.observeForever(changeListener);
	}

	@Override
	public final void onPause(){
		super.onPause();
		CoreApplication.instance.profileManager.stateData.removeObserver(changeListener);
		// The dialog is dismissed here so it does not outlive the paused screen, and the reference
		// is cleared at once instead of waiting for onDismissed.
		if(pinDialog != null){
			pinDialog.dismiss();
			pinDialog = null;
		}
	}

	@Override
	public final void onDismissed(){
		pinDialog = null;
	}

	@Override
	public void onConfirmed(){
		pinDialog = null;
	}
}
