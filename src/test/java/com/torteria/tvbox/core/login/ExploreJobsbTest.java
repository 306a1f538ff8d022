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

	static View channelTile(View v) {
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof com.torteria.tvbox.core.smartrows.SmartrowsAdapter) {
			RecyclerView rv = (RecyclerView) v;
			for (int i = 0; i < rv.getChildCount(); i++) {
				RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
				if (h instanceof com.torteria.tvbox.core.smartrows.SmartrowsAdapter.SmartrowsViewHolder) {
					com.torteria.tvbox.models.PlayableItemDataModel m = ((com.torteria.tvbox.core.smartrows.SmartrowsAdapter.SmartrowsViewHolder) h).model;
					System.out.println("EXPLORE tile " + m + " vod " + (m == null ? null : m.isVod()) + " group " + ((com.torteria.tvbox.core.smartrows.SmartrowsAdapter) rv.getAdapter()).groupId);
					if (m != null && !m.isVod())
						return h.itemView;
				}
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = channelTile(((ViewGroup) v).getChildAt(i));
				if (r != null)
					return r;
			}
		return null;
	}

	static void demoDialog(Activity a, boolean confirm) {
		View tile = channelTile(a.getWindow().getDecorView());
		System.out.println("EXPLORE channel tile " + tile);
		if (tile == null)
			return;
		tile.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE after tile dest " + dest(a));
		frags(a);
		Fragment d = null;
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment).getChildFragmentManager().getFragments())
			if (f instanceof NotificationDialog)
				d = f;
		System.out.println("EXPLORE dialog " + d);
		if (d == null)
			return;
		NotificationDialog nd = (NotificationDialog) d;
		System.out.println("EXPLORE dialog title " + (nd.titleView == null ? null : nd.titleView.getText()) + " confirm " + (nd.confirmButton == null ? null : nd.confirmButton.getText()) + " cancel " + (nd.cancelButton == null ? null : nd.cancelButton.getText()));
		(confirm ? nd.confirmButton : nd.cancelButton).performClick();
		Launcher.waitFor(() -> false, 1500);
		System.out.println("EXPLORE after " + (confirm ? "confirm" : "cancel") + " dest " + dest(a) + " state " + CoreApplication.instance.clientState.getValue() + " intent " + org.robolectric.Shadows.shadowOf(a.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvDemo() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		a.findViewById(R.id.loginDemoUser).performClick();
		boolean ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 20000);
		Launcher.waitFor(() -> false, 3000);
		System.out.println("EXPLORE demo " + ok + " dest " + dest(a));
		demoDialog(a, true);
		a.onBackPressed();
		Launcher.waitFor(() -> false, 1500);
		System.out.println("EXPLORE after back dest " + dest(a));
		demoDialog(a, false);
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phoneDemo2() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		a.findViewById(R.id.loginDemoUser).performClick();
		boolean ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 20000);
		Launcher.waitFor(() -> false, 3000);
		demoDialog(a, true);
		demoDialog(a, false);
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvBenResume() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		deviceLogin(a, "ben", "ben-pass");
		boolean ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 20000);
		System.out.println("EXPLORE ben " + ok + " dest " + dest(a));
		a.finish();
		Launcher.waitFor(() -> false, 500);
		Activity b = Launcher.start();
		ok = Launcher.waitFor(() -> b.findViewById(R.id.archiveActivationConfirm) != null && b.findViewById(R.id.archiveActivationConfirm).isShown(), 20000);
		System.out.println("EXPLORE archive " + ok + " dest " + dest(b) + " state " + CoreApplication.instance.clientState.getValue());
		shot(b, "ben1-archive");
		if (!ok)
			return;
		b.findViewById(R.id.archiveActivationConfirm).performClick();
		Launcher.waitFor(() -> false, 3000);
		System.out.println("EXPLORE ben after " + dest(b) + " archives " + CoreApplication.instance.mwClient.userData.archivesFlag + " profile " + CoreApplication.instance.profileManager.getActiveProfile().profileName);
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvEditDelete() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = toUserPass();
		login(a, "anna", "anna-pass");
		boolean ok = Launcher.waitFor(() -> a.findViewById(R.id.profileGridView) != null && a.findViewById(R.id.profileGridView).isShown(), 20000);
		Launcher.waitFor(() -> false, 500);
		RecyclerView grid = a.findViewById(R.id.profileGridView);
		grid.findViewHolderForAdapterPosition(0).itemView.performClick();
		ok = Launcher.waitFor(() -> CoreApplication.instance.profileManager.isLoggedIn(), 5000);
		Launcher.waitFor(() -> false, 1000);
		a.findViewById(R.id.headerSettings).performClick();
		Activity s2 = Launcher.next();
		Launcher.waitFor(() -> false, 1000);
		clickText(s2, R.string.settings_action_profile);
		Launcher.waitFor(() -> false, 1000);
		RecyclerView g2 = s2.findViewById(R.id.profileGridView);
		System.out.println("EXPLORE modsel items " + g2.getAdapter().getItemCount());
		g2.findViewHolderForAdapterPosition(2).itemView.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE edit dest " + dest(s2) + " current " + CoreApplication.instance.profileManager.currentProfile.profileName + " editing " + CoreApplication.instance.profileManager.editing);
		frags(s2);
		shot(s2, "tve1-edit");
		TextView name = s2.findViewById(R.id.profileDetailsNameInput);
		name.setText("Thomas");
		s2.findViewById(R.id.profileDetailsConfirm).performClick();
		Launcher.waitFor(() -> false, 1000);
		frags(s2);
		TextView pin1 = s2.findViewById(R.id.profileAdministrationPinInput);
		TextView pin2 = s2.findViewById(R.id.profileAdministrationPinRepeatInput);
		pin1.setText("5555");
		pin2.setText("5555");
		s2.findViewById(R.id.profileAdministrationConfirm).performClick();
		Launcher.waitFor(() -> false, 1000);
		frags(s2);
		s2.findViewById(R.id.profileReviewConfirm).performClick();
		Launcher.waitFor(() -> false, 3000);
		System.out.println("EXPLORE after edit save dest " + dest(s2));
		for (com.torteria.tvbox.models.ProfileDataModel p : CoreApplication.instance.profileManager.profiles.getValue())
			System.out.println("EXPLORE profile " + p.id + " " + p.profileName + " pin " + p.pin);
		frags(s2);
		// delete
		g2 = s2.findViewById(R.id.profileGridView);
		if (g2 == null)
			return;
		Launcher.waitFor(() -> false, 500);
		g2.findViewHolderForAdapterPosition(2).itemView.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE click delete " + clickText(s2, R.string.tv_profile_menu_delete));
		Launcher.waitFor(() -> false, 1000);
		frags(s2);
		TextView dp = s2.findViewById(R.id.profileDeletePinInput);
		System.out.println("EXPLORE delete pin " + dp);
		if (dp == null)
			return;
		dp.setText("1111");
		s2.findViewById(R.id.profileDeleteConfirm).performClick();
		Launcher.waitFor(() -> false, 500);
		frags(s2);
		dp.setText("5555");
		s2.findViewById(R.id.profileDeleteConfirm).performClick();
		Launcher.waitFor(() -> false, 3000);
		System.out.println("EXPLORE after delete dest " + dest(s2) + " profiles " + CoreApplication.instance.profileManager.profiles.getValue().size());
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
		clickText(a, R.string.main_menu_settings);
		Launcher.waitFor(() -> false, 1000);
		clickText(a, R.string.settings_action_profile);
		Launcher.waitFor(() -> false, 1000);
		grid = a.findViewById(R.id.profileGridView);
		grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE create dest " + dest(a));
		TextView n = a.findViewById(R.id.profileNameInputEditText);
		n.setText("Eve");
		a.findViewById(R.id.profileNext).performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE admin dest " + dest(a));
		((TextView) a.findViewById(R.id.profilePinInputEditText)).setText("4321");
		((TextView) a.findViewById(R.id.profilePinAgainInputEditText)).setText("4321");
		a.findViewById(R.id.profileNext).performClick();
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE after admin save dest " + dest(a) + " profiles " + CoreApplication.instance.profileManager.profiles.getValue().size());
		shot(a, "ph6-aftercreate");
		a.onBackPressed();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE after back dest " + dest(a));
		grid = a.findViewById(R.id.profileGridView);
		if (grid == null)
			return;
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE edit dest " + dest(a) + " current " + CoreApplication.instance.profileManager.currentProfile.profileName);
		shot(a, "ph7-edit");
		((TextView) a.findViewById(R.id.profileNameInputEditText)).setText("Thomas");
		a.findViewById(R.id.profileNext).performClick();
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE after edit dest " + dest(a));
		for (com.torteria.tvbox.models.ProfileDataModel p : CoreApplication.instance.profileManager.profiles.getValue())
			System.out.println("EXPLORE profile " + p.id + " " + p.profileName + " pin " + p.pin);
		grid = a.findViewById(R.id.profileGridView);
		if (grid == null)
			return;
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Launcher.waitFor(() -> false, 1000);
		a.findViewById(R.id.profileDelete).performClick();
		Launcher.waitFor(() -> false, 1000);
		System.out.println("EXPLORE delete dest " + dest(a));
		shot(a, "ph8-delete");
		a.findViewById(R.id.profileDelete).performClick();
		Launcher.waitFor(() -> false, 2000);
		System.out.println("EXPLORE after delete dest " + dest(a) + " profiles " + CoreApplication.instance.profileManager.profiles.getValue().size());
	}
}
