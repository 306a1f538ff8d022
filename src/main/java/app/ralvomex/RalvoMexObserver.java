/*
 * Observes LiveData-style values for a RalvoMex drawer and reacts in one of two ways chosen by
 * kind at construction. Kind 0 takes a Boolean and rebuilds the drawer's menu from scratch, then
 * hands the new list to the drawer's menuAdapter. Any other kind takes a MenuItemDataModel, or
 * null, and shows its title in the drawer's destination label. The observer writes straight into
 * the drawer's fields (menuItems, selectedIndex, settingsIcon visibility), so it shares that state
 * with the drawer and with whatever else reads it.
 */
package app.ralvomex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import util.support.ViewInflater;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.launcher.ralvomex.RalvoMex;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public final class RalvoMexObserver implements Observer {
    // 0: rebuild the menu items, otherwise update the destination label
    public final int kind;
    public final RalvoMex drawer;

    /**
     * The drawer comes first and kind second, the reverse of the field order.
     */
    public RalvoMexObserver(RalvoMex ralvoMex, int i) {
        this.kind = i;
        drawer = ralvoMex;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        RalvoMex ralvoMex = this.drawer;
        switch (i) {
            case 0:
                // Kind 0 expects a non-null Boolean; bool.equals below would throw on null.
                Boolean bool = (Boolean) obj;
                // Without the item grid nothing is rebuilt, and the old menuItems and
                // selectedIndex stay as they were.
                if (ralvoMex.itemGrid != null) {
                    // A fresh list is built on every change instead of clearing the old one, so
                    // the adapter is handed a new instance each time. The selection is reset to -1
                    // before any items exist.
                    ralvoMex.menuItems = new ArrayList();
                    ralvoMex.selectedIndex = -1;
                    // True gives the full menu in the order search, home, TV, VOD, educlub, plus
                    // settings in TV mode: 6 items in TV mode and 5 otherwise. False gives only
                    // home, 1 item.
                    if (bool.equals(Boolean.TRUE)) {
                        MenuItemDataModel.Builder searchBuilder = new MenuItemDataModel.Builder();
                        searchBuilder.titleId = R.string.main_menu_search;
                        searchBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                        searchBuilder.focusable = true;
                        ViewInflater.addMenuItem(searchBuilder, ralvoMex.menuItems);
                        MenuItemDataModel.Builder homeBuilder = new MenuItemDataModel.Builder();
                        homeBuilder.titleId = R.string.main_menu_home;
                        homeBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                        homeBuilder.focusable = true;
                        ViewInflater.addMenuItem(homeBuilder, ralvoMex.menuItems);
                        int defaultState = TVBoxApplication.DEFAULT_STATE;
                        CoreApplication coreApplication = CoreApplication.instance;
                        MenuItemDataModel.Builder tvBuilder = new MenuItemDataModel.Builder();
                        tvBuilder.titleId = R.string.main_menu_tv;
                        tvBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                        tvBuilder.focusable = true;
                        // TV and educlub are added directly rather than through ViewInflater, but
                        // to the same list and in order.
                        ralvoMex.menuItems.add(new MenuItemDataModel(tvBuilder));
                        coreApplication.isDemoUser();
                        MenuItemDataModel.Builder vodBuilder = new MenuItemDataModel.Builder();
                        vodBuilder.titleId = R.string.main_menu_vod;
                        vodBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                        vodBuilder.focusable = true;
                        ViewInflater.addMenuItem(vodBuilder, ralvoMex.menuItems);
                        MenuItemDataModel.Builder educlubBuilder = new MenuItemDataModel.Builder();
                        educlubBuilder.titleId = R.string.main_menu_educlub;
                        educlubBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                        educlubBuilder.focusable = true;
                        ralvoMex.menuItems.add(new MenuItemDataModel(educlubBuilder));
                        // In TV mode settings becomes a menu entry, so the separate settings icon
                        // is hidden.
                        if (CoreUtils.isTvMode()) {
                            MenuItemDataModel.Builder settingsBuilder = new MenuItemDataModel.Builder();
                            settingsBuilder.titleId = R.string.main_menu_settings;
                            settingsBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                            settingsBuilder.focusable = true;
                            ViewInflater.addMenuItem(settingsBuilder, ralvoMex.menuItems);
                            ImageView imageView = ralvoMex.settingsIcon;
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        MenuItemDataModel.Builder homeBuilder = new MenuItemDataModel.Builder();
                        homeBuilder.titleId = R.string.main_menu_home;
                        homeBuilder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
                        homeBuilder.focusable = true;
                        ViewInflater.addMenuItem(homeBuilder, ralvoMex.menuItems);
                    }
                    // The adapter gets the list only after every item has been added, so it never
                    // sees a partly built menu.
                    ralvoMex.menuAdapter.submitList(ralvoMex.menuItems);
                    return;
                }
                return;
            default:
                // Other kinds accept null, which clears the label text. Otherwise the label shows
                // the item's titleId, which setText treats as a string resource id.
                MenuItemDataModel menuItemDataModel = (MenuItemDataModel) obj;
                // If the drawer has no destination label, the value is ignored.
                TextView textView = ralvoMex.destinationLabel;
                if (textView != null) {
                    if (menuItemDataModel == null) {
                        textView.setText((CharSequence) null);
                        return;
                    } else {
                        textView.setText(menuItemDataModel.titleId);
                        return;
                    }
                }
                return;
        }
    }
}
