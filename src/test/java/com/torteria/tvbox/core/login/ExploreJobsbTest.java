package com.torteria.tvbox.core.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreJobsbTest {
	static String dest(Activity a) {
		try {
			NavController n = Navigation.findNavController(a, R.id.navFragment);
			return n.getCurrentDestination() == null ? "null" : a.getResources().getResourceEntryName(n.getCurrentDestination().getId());
		} catch (Exception e) {
			return "ERR " + e;
		}
	}

	static void shot(Activity a, String n) {
		try {
			Launcher.screenshot(a, new File("target/explore/" + n + ".png"));
		} catch (Exception e) {
			System.out.println("EXPLORE shot fail " + e);
		}
	}

	static void frags(Activity a) {
		dump(((FragmentActivity) a).getSupportFragmentManager(), "  ");
	}

	static void dump(FragmentManager fm, String ind) {
		for (Fragment f : fm.getFragments()) {
			System.out.println("EXPLORE fr" + ind + f + " resumed=" + f.isResumed());
			dump(f.getChildFragmentManager(), ind + "  ");
		}
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = findText(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	static boolean clickText(Activity a, int res) {
		View v = findText(a.getWindow().getDecorView(), a.getString(res));
		System.out.println("EXPLORE clickText " + a.getString(res) + " -> " + v);
		while (v != null && !v.isClickable())
			v = (View) (v.getParent() instanceof View ? v.getParent() : null);
		if (v == null)
			return false;
		v.performClick();
		return true;
	}

	static NotificationDialog dialog(Activity a, String tag) {
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		return (NotificationDialog) f;
	}

	static Activity toUserPass() {
		Activity a = Launcher.start();
		boolean ok = Launcher.waitFor(() -> a.findViewById(R.id.loginButton) != null && a.findViewById(R.id.loginButton).isShown(), 10000);
		System.out.println("EXPLORE userpass " + ok + " dest " + dest(a));
		return a;
	}

	static void login(Activity a, String u, String p) {
		((TextView) a.findViewById(R.id.userInputEditText)).setText(u);
		((TextView) a.findViewById(R.id.passInputEditText)).setText(p);
		a.findViewById(R.id.loginButton).performClick();
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode() + "";
	}

	static void deviceLogin(Activity a, String u, String p) throws Exception {
		a.findViewById(R.id.loginScanQr).performClick();
		boolean ok = Launcher.waitFor(() -> a.findViewById(R.id.codeLabel) != null && ((TextView) a.findViewById(R.id.codeLabel)).getText().length() > 1, 10000);
		String code = ((TextView) a.findViewById(R.id.codeLabel)).getText().toString();
		System.out.println("EXPLORE approve " + code + " " + post(StandIn.baseUrl() + "device", "user_code=" + code + "&username=" + u + "&password=" + p + "&action=approve"));
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvPinLogoutCreate() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		login(a, "anna", "anna-pass");
		boolean ok = Launcher.waitFor(() -> a.findViewById(R.id.profileGridView) != null && a.findViewById(R.id.profileGridView).isShown(), 20000);
		Launcher.waitFor(() -> false, 500);
		RecyclerView grid = a.findViewById(R.id.profileGridView);
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		Launcher.waitFor(() -> false, 500);
		NotificationDialog pin = dialog(a, "PinDialog");
		System.out.println("EXPLORE pin dialog " + pin + " input " + pin.inputEditText);
		pin.inputEditText.setText("1111");
		Launcher.waitFor(() -> false, 500);
		System.out.println("EXPLORE wrong pin: dialog " + dialog(a, "PinDialog") + " err " + (pin.inputLayout == null ? null : pin.inputLayout.getError()) + " logged " + CoreApplication.instance.profileManager.isLoggedIn());
		pin.inputEditText.setText("1234");
		ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 5000);
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE kids " + ok + " dest " + dest(a) + " profile " + CoreApplication.instance.profileManager.getActiveProfile().profileName);
		shot(a, "tv5-main");
		// settings
		View settings = a.findViewById(R.id.headerSettings);
		System.out.println("EXPLORE settings icon " + settings);
		if (settings == null)
			return;
		settings.performClick();
		Activity s = Launcher.next();
		System.out.println("EXPLORE settings activity " + s + " dest " + dest(s));
		Launcher.waitFor(() -> false, 1000);
		shot(s, "tv6-settings");
		frags(s);
		clickText(s, R.string.choose_logout_profile);
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE after logout profile: settings finishing " + s.isFinishing() + " main dest " + dest(a) + " logged " + CoreApplication.instance.profileManager.isLoggedIn() + " state " + CoreApplication.instance.clientState.getValue());
		ok = Launcher.waitFor(() -> a.findViewById(R.id.profileGridView) != null && a.findViewById(R.id.profileGridView).isShown(), 20000);
		System.out.println("EXPLORE back to profiles " + ok + " dest " + dest(a));
		shot(a, "tv7-afterlogout");
		// pick Anna (no pin) then settings -> profiles -> add
		grid = a.findViewById(R.id.profileGridView);
		Launcher.waitFor(() -> false, 500);
		if (grid == null)
			return;
		grid.findViewHolderForAdapterPosition(0).itemView.performClick();
		ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 5000);
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE anna " + ok + " dest " + dest(a));
		a.findViewById(R.id.headerSettings).performClick();
		Activity s2 = Launcher.next();
		Launcher.waitFor(() -> false, 1000);
		clickText(s2, R.string.settings_action_profile);
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE profiles dest " + dest(s2));
		shot(s2, "tv8-modsel");
		View add = s2.findViewById(R.id.profileAddContainer);
		System.out.println("EXPLORE add " + add + " shown " + (add != null && add.isShown()));
		if (add == null)
			return;
		add.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE after add dest " + dest(s2));
		frags(s2);
		shot(s2, "tv9-details");
		TextView name = s2.findViewById(R.id.profileDetailsNameInput);
		System.out.println("EXPLORE name input " + name);
		if (name == null)
			return;
		name.setText("Eve");
		s2.findViewById(R.id.profileDetailsConfirm).performClick();
		Launcher.waitFor(() -> false, 1000);
		frags(s2);
		shot(s2, "tv10-admin");
		TextView pin1 = s2.findViewById(R.id.profileAdministrationPinInput);
		TextView pin2 = s2.findViewById(R.id.profileAdministrationPinRepeatInput);
		System.out.println("EXPLORE pins " + pin1 + " " + pin2);
		if (pin1 == null)
			return;
		pin1.setText("4321");
		pin2.setText("4322");
		s2.findViewById(R.id.profileAdministrationConfirm).performClick();
		Launcher.waitFor(() -> false, 500);
		frags(s2);
		pin2.setText("4321");
		s2.findViewById(R.id.profileAdministrationConfirm).performClick();
		Launcher.waitFor(() -> false, 1000);
		frags(s2);
		shot(s2, "tv11-review");
		View save = s2.findViewById(R.id.profileReviewConfirm);
		System.out.println("EXPLORE save " + save);
		if (save == null)
			return;
		save.performClick();
		Launcher.waitFor(() -> false, 3000);
		System.out.println("EXPLORE after save dest " + dest(s2) + " profiles " + CoreApplication.instance.profileManager.profiles.getValue().size());
		frags(s2);
		shot(s2, "tv12-aftersave");
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvBenArchive() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		deviceLogin(a, "ben", "ben-pass");
		boolean ok = Launcher.waitFor(() -> a.findViewById(R.id.archiveActivationConfirm) != null && a.findViewById(R.id.archiveActivationConfirm).isShown(), 20000);
		System.out.println("EXPLORE archive " + ok + " dest " + dest(a) + " state " + CoreApplication.instance.clientState.getValue());
		shot(a, "ben1-archive");
		if (!ok)
			return;
		a.findViewById(R.id.archiveActivationConfirm).performClick();
		ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 20000);
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE ben logged " + ok + " dest " + dest(a) + " archives " + CoreApplication.instance.mwClient.userData.archivesFlag);
		shot(a, "ben2-main");
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phoneDemo() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		a.findViewById(R.id.loginDemoUser).performClick();
		boolean ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 20000);
		Launcher.waitFor(() -> false, 3000);
		System.out.println("EXPLORE demo " + ok + " dest " + dest(a) + " demo " + CoreApplication.instance.isDemoUser());
		shot(a, "demo1-main");
		frags(a);
		RecyclerView rv = null;
		System.out.println("EXPLORE bottom settings click " + clickText(a, R.string.main_menu_settings));
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE settings dest " + dest(a));
		shot(a, "demo2-settings");
		clickText(a, R.string.choose_logout_system);
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE after logout system dest " + dest(a) + " state " + CoreApplication.instance.clientState.getValue());
		shot(a, "demo3-logout");
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phoneProfiles() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		login(a, "anna", "anna-pass");
		boolean ok = Launcher.waitFor(() -> a.findViewById(R.id.profileGridView) != null && a.findViewById(R.id.profileGridView).isShown(), 20000);
		Launcher.waitFor(() -> false, 500);
		RecyclerView grid = a.findViewById(R.id.profileGridView);
		grid.findViewHolderForAdapterPosition(0).itemView.performClick();
		ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 5000);
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE anna " + ok + " dest " + dest(a));
		clickText(a, R.string.main_menu_settings);
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE settings dest " + dest(a));
		clickText(a, R.string.settings_action_profile);
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE profiles dest " + dest(a));
		shot(a, "ph4-modsel");
		grid = a.findViewById(R.id.profileGridView);
		if (grid == null)
			return;
		System.out.println("EXPLORE grid items " + grid.getAdapter().getItemCount());
		grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE create dest " + dest(a));
		shot(a, "ph5-create");
		frags(a);
	}
}
