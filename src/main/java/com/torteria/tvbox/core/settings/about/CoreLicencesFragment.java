/*
 * Lists the open-source licences as fourteen menu entries, each with a title, subtext and article
 * icon. On a click, it maps the entry's title id to the raw resource that holds its licence text.
 * The title id is the only link between the list and the click handler, so an entry added in
 * getMenuItems needs a matching branch in onItemClick. Showing the text is left to
 * showLicenceBody, which subclasses implement, and the label view found in onCreateView gets the
 * licences title in onStart.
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

public abstract class CoreLicencesFragment extends CoreBaseSettingsFragment
{
	/**
	 * Found in onCreateView and left null if the layout has no settingsLabel view.
	 */
	public TextView titleView = null;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the same layout resource as the About menu, set here so it is in place before
		// super.onCreateView runs.
		layoutRes = R.layout.ref_layout_base_language;
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = super.onCreateView(inflater, container, savedInstanceState);
		titleView = root.findViewById(R.id.settingsLabel);
		return root;
	}

	@Override
	public final List getMenuItems()
	{
		List<MenuItemDataModel> itemDataModelList = new ArrayList<>();
		// All fourteen entries share this type: the transparent button in TV mode, the mobile
		// settings type otherwise.
		MenuItemDataModel.ViewTypes viewType =
				CoreUtils.isTvMode() ?
						MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT :
						MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;

		// Each block sets titleId, subTextId, iconId and viewType on the builder returned by the
		// previous addMenuItemAndNewBuilder call, then adds that entry to the list.
		MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
		builder.titleId = R.string.licence_androidjetpack;
		builder.subTextId = R.string.licence_androidjetpack_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_exo;
		builder.subTextId = R.string.licence_exo_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_firebase;
		builder.subTextId = R.string.licence_firebase_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_gson;
		builder.subTextId = R.string.licence_gson_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_material;
		builder.subTextId = R.string.licence_material_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_messagepack;
		builder.subTextId = R.string.licence_messagepack_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_okhttp;
		builder.subTextId = R.string.licence_okhttp_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_picasso;
		builder.subTextId = R.string.licence_picasso_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_retrofit;
		builder.subTextId = R.string.licence_retrofit_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_flipper;
		builder.subTextId = R.string.licence_flipper_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_truth;
		builder.subTextId = R.string.licence_truth_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_zxing;
		builder.subTextId = R.string.licence_zxing_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_rxjava;
		builder.subTextId = R.string.licence_rxjava_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		builder = ViewInflater.addMenuItemAndNewBuilder(builder, itemDataModelList);

		builder.titleId = R.string.licence_rxandroid;
		builder.subTextId = R.string.licence_rxandroid_subtext;
		builder.iconId = R.drawable.ic_article;
		builder.viewType = viewType;
		// The last entry uses addMenuItem; an entry added below it must move this call to the new
		// end.
		ViewInflater.addMenuItem(builder, itemDataModelList);
		return itemDataModelList;
	}

	@Override
	public final void onItemClick(MenuItemDataModel item)
	{
		// -1 is the not-set value that CoreLicenceBodyFragment checks for. It stays -1 for any
		// title not matched below.
		int rawResourceId = -1;
		int titleResId = item.titleId;
		// Matched by resource id, so these branches must use the same R.string constants as the
		// titleId values set in getMenuItems.
		if (titleResId == R.string.licence_androidjetpack)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_exo)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_firebase)
		{
			// Only two entries have their own text resource, this one and licence_flipper. The
			// other twelve all share R.raw.apache20.
			rawResourceId = R.raw.firebase;
		}
		else if (titleResId == R.string.licence_gson)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_material)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_messagepack)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_okhttp)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_picasso)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_retrofit)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_flipper)
		{
			// For example, clicking the entry built with titleId R.string.licence_flipper makes
			// showLicenceBody receive that id together with R.raw.fb_mit.
			rawResourceId = R.raw.fb_mit;
		}
		else if (titleResId == R.string.licence_truth)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_zxing)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_rxjava)
		{
			rawResourceId = R.raw.apache20;
		}
		else if (titleResId == R.string.licence_rxandroid)
		{
			rawResourceId = R.raw.apache20;
		}

		// Reached on every click, whether or not a branch matched.
		showLicenceBody(titleResId, rawResourceId);
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		if (titleView != null)
		{
			// Set on every start, so the label shows the licences title again each time the
			// fragment comes back into view.
			titleView.setText(requireContext().getString(R.string.settings_action_licences));
		}
	}

	/**
	 * Receives the clicked entry's title id and its raw licence resource, or -1 when no branch in
	 * onItemClick matched the title.
	 */
	public abstract void showLicenceBody(int titleResId, int rawResourceId);
}
