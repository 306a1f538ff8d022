/*
 * Header fragment that shows a horizontal menu grid, a destination label, and icons for
 * notifications, apps, app settings, system settings and network status. Navigation destination
 * changes select the matching menu item and show or hide the whole fragment, while menu clicks
 * become navigation actions or activity launches. Navigation, click and global focus listeners are
 * attached in onResume and detached in onPause; the profile state observer is tied to onStart and
 * onStop. While resumed, a main-thread handler refreshes the network icon and reposts itself on a
 * one-second delay, and focus changes decide when the menu grid takes focus back.
 */
package com.torteria.tvbox.launcher.ralvomex;

import app.dispatch.DelayedActionTask;

import app.ralvomex.RalvoMexObserver;

import util.support.ViewInflater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.HorizontalGridView;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.launcher.settings.SettingsActivity;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.smartrows.SmartrowsFragmentArgs;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class RalvoMex extends Fragment implements NavController.OnDestinationChangedListener, View.OnClickListener, MenuItemAdapter.OnMenuClickListener, ViewTreeObserver.OnGlobalFocusChangeListener
{
   public ConstraintLayout headerRoot = null;
   public HorizontalGridView itemGrid = null;

   public ArrayList<MenuItemDataModel> menuItems = null;
   public MenuItemAdapter menuAdapter = null;

   public TextView notificationView = null;
   public ImageView appsIcon = null;
   public ImageView settingsIcon = null;
   public ImageView systemSettingsIcon = null;

   public TextView destinationLabel = null;
   public ImageView hamburgerIcon = null;

   public ImageView networkStatusIcon = null;
   /**
    * Observer registered on the profile manager's state data in onStart and removed in onStop.
    */
   public final RalvoMexObserver callback = new RalvoMexObserver(this, 0);
   /**
    * Runnable posted on the handler by updateNetworkIcon; it is removed before each repost so at
    * most one posting is pending.
    */
   public final DelayedActionTask networkStatusUpdater;

   /**
    * Index in menuItems of the last selected item, or -1 before any item has matched;
    * selectMenuItem never resets it.
    */
   public int selectedIndex = -1;
   /**
    * Set when focus leaves the header after a selection while the grid is not INVISIBLE; the next
    * time the header gains focus, it makes the grid request focus once.
    */
   public boolean pendingFocus = false;

   /**
    * Bound to the main looper so the network icon refresh runs on the UI thread, and it can be
    * cleared in one call in onPause.
    */
   public Handler handler = null;

   public RalvoMex()
   {
      super();
      menuItems = new ArrayList<>();
      new RalvoMexObserver(this, 1);
      networkStatusUpdater = new DelayedActionTask(this, 10);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      menuAdapter = new MenuItemAdapter(CoreUtils.isTvMode());
      // Stable ids let the grid keep item views when selectMenuItem submits a rebuilt list with
      // only the selected flags changed.
      menuAdapter.setHasStableIds(true);

      handler = new Handler(Looper.getMainLooper());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Some layouts may lack the settings, apps, system settings, label or hamburger views, so
      // findViewById can return null for them and later code checks those fields; headerRoot and
      // notificationView are used without checks.
      View root = inflater.inflate(R.layout.ref_layout_fragment_header, container, false);

      headerRoot = root.findViewById(R.id.headerRoot);

      itemGrid = root.findViewById(R.id.headerItemGrid);

      destinationLabel = root.findViewById(R.id.headerDestinationLabel);
      notificationView = root.findViewById(R.id.headerNotification);
      appsIcon = root.findViewById(R.id.headerApps);
      settingsIcon = root.findViewById(R.id.headerSettings);
      hamburgerIcon = root.findViewById(R.id.headerHamburger);
      networkStatusIcon = root.findViewById(R.id.headerNetworkStatus);
      systemSettingsIcon = root.findViewById(R.id.headerSystemSettings);

      return root;
   }

   @Override
   public void onPause()
   {
      // Listener registration here and in onResume must stay paired, because the same fragment
      // instance is added again on every resume.
      NavController navCtrl = Navigation.findNavController(getActivity(), R.id.navFragment);
      navCtrl.removeOnDestinationChangedListener(this);

      // Cleared here and set again in onResume only when the grid exists.
      menuAdapter.onMenuClickListener = null;

      notificationView.setOnClickListener(null);
      if (settingsIcon != null)
      {
         settingsIcon.setOnClickListener(null);
      }
      if (appsIcon != null)
      {
         appsIcon.setOnClickListener(null);
      }
      if (systemSettingsIcon != null)
      {
         systemSettingsIcon.setOnClickListener(null);
      }

      headerRoot.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
      // Drops the pending network icon refresh along with any other posted work, so the refresh
      // loop stops until onResume calls updateNetworkIcon again.
      handler.removeCallbacksAndMessages(null);

      super.onPause();
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      NavController navCtrl = Navigation.findNavController(getActivity(), R.id.navFragment);
      navCtrl.addOnDestinationChangedListener(this);

      if (itemGrid != null)
      {
         itemGrid.setAdapter(menuAdapter);
         menuAdapter.onMenuClickListener = this;
      }

      notificationView.setOnClickListener(this);
      if (settingsIcon != null)
         settingsIcon.setOnClickListener(this);
      if (appsIcon != null)
         appsIcon.setOnClickListener(this);
      // Registered in onResume and removed in onPause, so the pair must stay balanced across these calls.
      headerRoot.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

      // Network status icon
      if (networkStatusIcon != null)
      {
         networkStatusIcon.setVisibility(View.VISIBLE);
         // Starts the one-second refresh loop that onPause stops.
         updateNetworkIcon();
      }

      if (systemSettingsIcon != null)
         systemSettingsIcon.setOnClickListener(this);
   }

   @Override
   public void onStart()
   {
      super.onStart();

      CoreApplication app = CoreApplication.instance;
      // The profile observer is added in onStart and removed in onStop, keeping it attached only between
      // those calls.
      app.profileManager.stateData.observeForever(callback);
   }

   @Override
   public void onStop()
   {
      CoreApplication app = CoreApplication.instance;
      // observeForever is not bound to a lifecycle owner, so without this removal the observer
      // would stay attached and keep a reference to this fragment.
      app.profileManager.stateData.removeObserver(callback);

      super.onStop();
   }

   @Override
   public void onDestinationChanged(NavController navController, NavDestination destination, Bundle arguments)
   {
      // *** IMPORTANT ***
      // destination param may be a nav. graph
      // -> find out the current destination using navController
      NavController navCtrl = Navigation.findNavController(getActivity(), R.id.navFragment);

      // Checks run in order and the first match wins. Login and unmatched destinations hide the
      // fragment and return early; every other branch, including search without input and
      // smartrows, falls through to show it.
      if (CoreUtils.hasDestination(navCtrl, R.id.mainHomeFragment))
      {
         selectMenuItem(R.string.main_menu_home);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.channelGuideFourColTv))
      {
         selectMenuItem(R.string.main_menu_tv);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.searchFragment))
      {
         selectMenuItem(R.string.main_menu_search);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.vodFragment))
      {
         selectMenuItem(R.string.main_menu_vod);

         if (destinationLabel != null)
            destinationLabel.setText(R.string.main_menu_vod);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.educlubFragment))
      {
         selectMenuItem(R.string.main_menu_educlub);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.sportFragment))
      {
         selectMenuItem(R.string.main_menu_sport);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.mosaicChannelsFragment))
      {
         selectMenuItem(R.string.main_menu_tv);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.login_nav_graph))
      {
         selectMenuItem(R.string.main_menu_home);

         // Hidden in auth.
         FragmentTransaction tr = getParentFragmentManager().beginTransaction();
         tr.hide(this);
         tr.commit();
         return;
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.npvrTvFragment))
      {
         selectMenuItem(R.string.main_menu_npvr);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.noInputSearchFragment))
      {
         // Do nothing
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.smartrowsFragment))
      {
         // Smartrows leaves the menu selection unchanged and only replaces the label when the
         // arguments carry a non-empty parent group title.
         if (arguments != null)
         {
            String title = SmartrowsFragmentArgs.fromBundle(arguments).getParentGroupTitle();
            if (!TextUtils.isEmpty(title) && destinationLabel != null)
               destinationLabel.setText(title);
         }
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.productGroupsFragment)
              || CoreUtils.hasDestination(navCtrl, R.id.productPurchaseFragment)
              || CoreUtils.hasDestination(navCtrl, R.id.productsForContentFragment))
      {
         selectMenuItem(R.string.main_menu_products);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.horiEpgFragment))
      {
         selectMenuItem(R.string.main_menu_tv);
      }
      else if (CoreUtils.hasDestination(navCtrl, R.id.webViewFragment))
      {
         selectMenuItem(R.string.main_menu_webview);
      }
      else
      {
         // Hidden on any other destination
         FragmentTransaction tr = getParentFragmentManager().beginTransaction();
         tr.hide(this);
         tr.commit();
         return;
      }

      // Shown on the known destinations
      FragmentTransaction tr = getParentFragmentManager().beginTransaction();
      tr.show(this);
      tr.commit();
   }

   @Override
   public void onItemClick(MenuItemDataModel item)
   {
      // back holds the navigation action id to run; 0 means no navigation, which happens when the
      // user is already at the target or no branch matches.
      int back = 0;
      int labelId = 0;

      // Nav. controller & current dest.
      NavController navCtrl = Navigation.findNavController(requireActivity(), R.id.navFragment);

      CoreApplication app = CoreApplication.instance;
      // The current destination id lets most branches skip navigating to the screen already shown;
      // the sport and webview branches navigate even when already there.
      int dest = navCtrl.getCurrentDestination().getId();

      int titleId = item.titleId;
      if (titleId == R.string.main_menu_home && dest != R.id.mainHomeFragment)
      {
         // When the user is not logged in and the login graph is already on the stack, back stays
         // 0, so nothing happens.
         if (app.profileManager.isLoggedIn())
            back = R.id.action_top_to_main;
         else if (!CoreUtils.hasDestination(navCtrl, R.id.login_nav_graph))
            back = R.id.action_top_to_login;
         labelId = R.string.main_menu_home;
      }
      else if (titleId == R.string.main_menu_tv)
      {
         // The horizontal setting wins over mosaic. With both true, the horizontal EPG is the
         // target; with both false, the four-column channel guide is used.
         boolean h = app.settings.storage.getBoolean("horizontalEpg", false);
         boolean m = app.settings.storage.getBoolean("mosaicEpg", false);

         if (h)
         {
            if (dest != R.id.horiEpgFragment)
               back = R.id.action_global_to_horiEpgFragment;
         }
         else if (m)
         {
            if (dest != R.id.mosaicChannelsFragment)
               back = R.id.action_global_to_mosaicChannelsFragment;
         }
         else
         {
            if (dest != R.id.channelGuideFourColTv)
               back = R.id.action_global_to_tvFragment;
         }

         labelId = R.string.main_menu_tv;
      }
      else if (titleId == R.string.main_menu_vod && dest != R.id.vodFragment)
      {
         back = R.id.action_global_to_vodFragment;
         labelId = R.string.main_menu_vod;
      }
      else if (titleId == R.string.main_menu_educlub && dest != R.id.educlubFragment)
      {
         back = R.id.action_global_to_educlubFragment;
         labelId = R.string.main_menu_vod;
      }
      else if (titleId == R.string.main_menu_search && dest != R.id.searchFragment)
      {
         back = R.id.action_global_to_searchFragment;
         labelId = R.string.main_menu_search;
      }
      else if (titleId == R.string.main_menu_sport)
      {
         back = R.id.action_global_to_sportFragment;
         labelId = R.string.main_menu_sport;
      }
      else if (titleId == R.string.main_menu_npvr && dest != R.id.npvrTvFragment)
      {
         back = R.id.action_global_to_npvrTvFragment;
         labelId = R.string.main_menu_npvr;
      }
      else if (titleId == R.string.main_menu_products && dest != R.id.productGroupsFragment)
      {
         back = R.id.action_global_to_productGroupsFragment;
         labelId = R.string.main_menu_products;
      }
      else if (titleId == R.string.main_menu_webview)
      {
         back = R.id.action_global_to_webViewFragment;
         labelId = R.string.main_menu_webview;
      }
      else if (titleId == R.string.main_menu_settings)
      {
         // Special
         Intent intent = new Intent(getContext(), SettingsActivity.class);

         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(intent);
         return;
      }

      if (back != 0)
      {
         // Selected item is outdated
         selectMenuItem(labelId);

         try
         {
            // A failed navigate is only logged, so the menu selection already updated above stays
            // in place even if the screen does not change.
            navCtrl.navigate(back, null, null);
         }
         catch (Exception e)
         {
            Log.e("TVBoxMain", "Cannot navigate? (" + e.toString() + ")");
         }
      }
   }

   public void selectMenuItem(int titleId)
   {
      if (itemGrid == null)
         return;

      ArrayList<MenuItemDataModel> items = new ArrayList<>();

      // Rebuilds every item with its selected flag set only where the stable id equals the given
      // string resource id, so menu item stable ids must be their title ids. For example, with
      // three items whose second id matches, selectedIndex becomes 1.
      for (int i = 0; i < menuItems.size(); i++)
      {
         MenuItemDataModel item = menuItems.get(i);
         boolean select = item.getStableId() == titleId;

         MenuItemDataModel.Builder b = new MenuItemDataModel.Builder(item);
         b.selected = select;
         // Each builder is handed to ViewInflater.addMenuItem together with the new list, which is
         // why the index is checked against items.size() below.
         ViewInflater.addMenuItem(b, items);

         if (select)
            selectedIndex = i;
      }

      // If nothing matched, selectedIndex keeps its earlier value, so this block still runs with
      // all items unselected and the header shows the title at that earlier position.
      if (selectedIndex >= 0 && selectedIndex < items.size())
      {
         // Update header
         updateHeader(View.INVISIBLE, items.get(selectedIndex).titleId);

         // Fix selected item
         itemGrid.setSelectedPosition(selectedIndex);

         menuAdapter.submitList(items);
      }
   }

   public void updateHeader(int visibility, int label)
   {
      // The visibility argument applies only to the label and hamburger icon; the grid is always
      // made visible. A label of 0 clears the text.
      if (destinationLabel != null)
      {
         if (label != 0)
            destinationLabel.setText(label);
         else
            destinationLabel.setText(null);
         destinationLabel.setVisibility(visibility);
      }

      if (hamburgerIcon != null)
         hamburgerIcon.setVisibility(visibility);
      if (itemGrid != null)
         itemGrid.setVisibility(View.VISIBLE);
   }

   @Override
   public void onClick(View v)
   {
      if (v == notificationView)
      {
         Intent intent = new Intent("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         // *** IMPORTANT ***
         // Only deselected after user has opened the notification panel
         startActivity(intent);
         notificationView.setSelected(false);
      }
      else if (v == appsIcon)
      {
         Intent intent = new Intent(Intent.ACTION_ALL_APPS);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         startActivity(intent);
      }
      else if (v == settingsIcon)
      {
         Intent intent = new Intent(getContext(), SettingsActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         startActivity(intent);
      }
      else if (v == systemSettingsIcon)
      {
         // Unlike the other launches here, this intent is started without FLAG_ACTIVITY_NEW_TASK.
         Intent intent = new Intent(Settings.ACTION_SETTINGS);
         startActivity(intent);
      }
   }

   @Override
   public void onGlobalFocusChanged(View oldFocus, View newFocus)
   {
      // Visual state for TOP menu
      CoreApplication app = CoreApplication.instance;

      // Publishes whether any view inside the header currently holds focus, on every focus change
      // anywhere in the view tree.
      app.demoFlag.setValue(headerRoot.hasFocus());

      if (headerRoot.hasFocus())
      {
         // The early return skips the visibility check below, so a pending refocus only moves
         // focus to the grid and leaves the header views as they are.
         if (pendingFocus)
         {
            // Back from reset
            if (itemGrid != null)
               itemGrid.requestFocus();
            pendingFocus = false;
            return;
         }

         // Header got focus while the grid is not visible: show the grid and focus it
         if (itemGrid != null && itemGrid.getVisibility() != View.VISIBLE)
         {
            // Passing GONE with label 0 clears and hides the label and hamburger icon while
            // updateHeader makes the grid visible, so it can take focus.
            updateHeader(View.GONE, 0);

            itemGrid.requestLayout();
            itemGrid.requestFocus();
         }
      }
      else
      {
         // Element selected last time if any
         if (selectedIndex != -1)
         {
            if (itemGrid != null)
            {
               if (itemGrid.getVisibility() != View.INVISIBLE)
               {
                  // Request focus back later
                  pendingFocus = true;
               }
            }
         }
      }
   }

   /**
    * Maps the application's network type string to a header drawable. Unknown strings or null give
    * 0, which hides the icon; "wifi", for example, shows the wifi drawable. The method then
    * schedules networkStatusUpdater again one second later.
    */
   public void updateNetworkIcon()
   {
      // Cleared before the null check, so a missing icon view also ends the refresh loop instead
      // of reposting.
      handler.removeCallbacks(networkStatusUpdater);

      if (networkStatusIcon == null)
         return;

      CoreApplication app = CoreApplication.instance;
      String networkType = app.getNetworkType();
      int networkStatusIconId = 0;

      // TextUtils.equals accepts null, so a null network type falls through every branch and hides
      // the icon.
      if (TextUtils.equals(networkType, "ethernet"))
         networkStatusIconId = R.drawable.ref_icon_header_network_ethernet;
      else if (TextUtils.equals(networkType, "wifi"))
         networkStatusIconId = R.drawable.ref_icon_header_network_wifi;
      else if (TextUtils.equals(networkType, "cellular"))
         networkStatusIconId = R.drawable.ref_icon_header_network_cellular;
      else if (TextUtils.equals(networkType, "unknown"))
         networkStatusIconId = R.drawable.ref_icon_header_network_unknown;

      if (networkStatusIconId == 0)
      {
         networkStatusIcon.setImageDrawable(null);
         networkStatusIcon.setVisibility(View.GONE);
      }
      else
      {
         networkStatusIcon.setImageResource(networkStatusIconId);
         networkStatusIcon.setVisibility(View.VISIBLE);
      }

      handler.postDelayed(networkStatusUpdater, 1000);
   }
}
