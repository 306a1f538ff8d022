/*
 * A settings screen that offers three entries: app language, primary audio language and secondary
 * audio language. CoreBaseSettingsFragment renders these from getMenuItems. onCreate picks the
 * layout and the row style for TV or mobile. onCreateView keeps the label view, and each onResume
 * sets its text.
 */
package com.torteria.tvbox.core.settings.language;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import util.support.ViewInflater;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class CoreLanguageSettingsFragment extends CoreBaseSettingsFragment {

    public TextView label = null;
    @NonNull
    public MenuItemDataModel.ViewTypes viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutRes = R.layout.ref_layout_base_language;
        // Set in onCreate so both values are in place before onCreateView, which runs later in the
        // lifecycle. The field's initial value only covers reads made before this point.
        viewType = CoreUtils.isTvMode() ? MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT : MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the view; only the label is looked up on its result.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        label = view.findViewById(R.id.settingsLabel);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (label != null) {
            // Set on every resume rather than once, so the text is refreshed each time the screen
            // returns.
            label.setText(getContext().getString(R.string.settings_action_language));
        }
    }

    @Override
    public final List getMenuItems() {
        ArrayList menuItems = new ArrayList<>();

        MenuItemDataModel.Builder appBuilder = new MenuItemDataModel.Builder();
        appBuilder.titleId = R.string.language_app;
        appBuilder.iconId = R.drawable.ref_icon_language_settings_app;
        appBuilder.viewType = viewType;
        MenuItemDataModel.Builder primaryBuilder = ViewInflater.addMenuItemAndNewBuilder(appBuilder, menuItems);
        primaryBuilder.titleId = R.string.language_primary;
        primaryBuilder.iconId = R.drawable.ic_primary_language;
        primaryBuilder.viewType = viewType;
        MenuItemDataModel.Builder secondaryBuilder = ViewInflater.addMenuItemAndNewBuilder(primaryBuilder, menuItems);
        secondaryBuilder.titleId = R.string.language_secondary;
        secondaryBuilder.iconId = R.drawable.ic_secondary_language;
        secondaryBuilder.viewType = viewType;
        ViewInflater.addMenuItem(secondaryBuilder, menuItems);

        return menuItems;
    }
}
