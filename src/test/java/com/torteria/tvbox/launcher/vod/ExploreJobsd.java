package com.torteria.tvbox.launcher.vod;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.smartrows.SmartrowsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreJobsd {
	static NavController nav(Activity a) {
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment);
		return ((NavHostFragment) f).getNavController();
	}

	static Fragment current(Activity a) {
		Fragment host = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment);
		return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
	}

	static String where(Activity a) {
		try {
			return a.getResources().getResourceEntryName(nav(a).getCurrentDestination().getId());
		} catch (Exception e) {
			return String.valueOf(e);
		}
	}

	static void dump(View v, String indent) {
		String id = "";
		try { if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
		String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	static PlayableItemDataModel item(String group, int id) {
		CoreApplication app = CoreApplication.instance;
		RemoteAPI.PuzzlewareSmartrowsResp resp = app.mwClient.puzzlewareService.smartrows(group, app.profileManager.getCurrentProfile().id, 0, 20, false, "en", 0).blockingGet();
		for (RemoteAPI.PuzzlewarePlayableItem i : resp.items) {
			PlayableItemDataModel m = i.toModel(GroupDataModel.TemplateType.MEDIUM_2_3);
			System.out.println("EXPLORE item " + m + " group=" + m.group);
			if (m.isVod() && m.vod.id == id)
				return m;
			if (m.isGroup() && id < 0)
				return m;
		}
		return null;
	}

	static boolean click(Activity a, String text) {
		RecyclerView grid = a.findViewById(R.id.vodDetailsButtonGrid);
		System.out.println("EXPLORE buttons " + Session.texts(grid));
		return Session.click(grid, text);
	}

	static void step(Activity a, String name, long ms) throws Exception {
		Launcher.waitFor(() -> false, ms);
		Fragment f = current(a);
		System.out.println("EXPLORE " + name + ": at " + where(a) + " " + f);
		if (f != null)
			for (Fragment c : f.getChildFragmentManager().getFragments())
				System.out.println("EXPLORE   child " + c + (c instanceof DialogFragment ? " dialog" : ""));
		CoreApplication app = CoreApplication.instance;
		System.out.println("EXPLORE   player url=" + (app.player == null ? null : app.player.url + " ready=" + app.player.wasReady) + " wishlist=" + app.wishlist.getValue() + " stats=" + StandIn.statsMessages() + " pending=" + app.stats.pendingEvents);
		Launcher.screenshot(a, new File("target/explore/d-" + name + ".png"));
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	static boolean clickTile(Activity a, String text) {
		View v = find(a.findViewById(R.id.navFragment), text);
		while (v != null && !v.isClickable())
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		System.out.println("EXPLORE clickTile " + text + " -> " + v);
		if (v == null)
			return false;
		v.performClick();
		return true;
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phone() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = Session.login("anna", "anna-pass", "Anna");
		step(a, "phome", 2000);
		a.findViewById(R.id.vodFragment).performClick();
		step(a, "pvideos", 3000);
		clickTile(a, "The Quiet Coast");
		step(a, "pdetails", 2000);
		dump(a.findViewById(R.id.navFragment), "");
		RecyclerView actions = a.findViewById(R.id.vodItemInfoActionLong);
		System.out.println("EXPLORE actions " + Session.texts(actions));
		clickTile(a, "Watch");
		step(a, "pwatch", 1500);
		nav(a).popBackStack();
		step(a, "pback", 1500);
		nav(a).popBackStack();
		step(a, "pvideos2", 1500);
		clickTile(a, "Harbour Lights");
		step(a, "pseries", 3000);
		dump(a.findViewById(R.id.navFragment), "");
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void products() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = Session.login("anna", "anna-pass", "Anna");
		com.torteria.tvbox.launcher.ralvomex.RalvoMex menu = (com.torteria.tvbox.launcher.ralvomex.RalvoMex) fa(a).getSupportFragmentManager().findFragmentById(R.id.ralvoMexFragment);
		menu.onItemClick(new com.torteria.tvbox.models.MenuItemDataModel.Builder().setTitleId(R.string.main_menu_products).build());
		step(a, "products", 3000);
		dump(a.findViewById(R.id.navFragment), "");
		RecyclerView groups = a.findViewById(R.id.productGroupGrid);
		System.out.println("EXPLORE groups " + Session.texts(groups));
		for (int i = 0; i < groups.getChildCount(); i++) {
			((androidx.leanback.widget.BaseGridView) groups).setSelectedPosition(i);
			step(a, "group" + i, 500);
			dump(a.findViewById(R.id.productBaseItemsGrid), "");
		}
		((androidx.leanback.widget.BaseGridView) groups).setSelectedPosition(1);
		step(a, "group1", 500);
		clickTile(a, "Cinema Plus");
		step(a, "purchase", 2000);
		dump(a.findViewById(R.id.navFragment), "");
		a.findViewById(R.id.productsPurchaseAction).performClick();
		step(a, "pin", 1000);
		dump(a.getWindow().getDecorView(), "");
	}

	static FragmentActivity fa(Activity a) {
		return (FragmentActivity) a;
	}
}
