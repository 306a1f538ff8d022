/*
 * Opens screens in the TV activities and the phone activity, each through the route its caller
 * uses: key events, drawer and menu handlers called directly, or clicks on shown views. Each step
 * goes through opens, which runs the step and then polls the given NavHostFragment until the
 * expected destination's fragment is resumed and visible. Hosts are passed as suppliers, so each
 * poll looks the host up afresh. The player option steps use the player's own nested host instead
 * of the activity's main one.
 */
package com.torteria.tvbox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.DialogFragmentNavigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.launcher.ralvomex.RalvoMex;
import com.torteria.tvbox.launcher.settings.TopSettingsFragment;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;
import com.torteria.tvbox.player.mobileOptions.PlayerOptionsTopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Supplier;

import mv.medianet.app.androidtv.R;

/** The screens no other test opens, each from the navigation its caller uses, in its host activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
	/**
	 * Robolectric qualifiers for a 960x540 dp landscape screen in television mode; PHONE is a
	 * 411x891 dp portrait screen.
	 */
	private static final String TV = "w960dp-h540dp-land-television-xhdpi";
	private static final String PHONE = "w411dp-h891dp-port-xxhdpi";

	/** MainActivityTv: the guide from the player's GUIDE key, the drawer's Sport, Recordings and Web (its handler: this build lists none), a title's similar titles. */
	@Test
	@Config(qualifiers = TV)
	public void tvMainScreens() {
		// The GUIDE key is sent while the player is the current screen, so this checks the
		// player's route to the guide.
		Activity tv = onLastChannel();
		Supplier<NavHostFragment> main = host(tv);
		opens(main, () -> {
			tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_GUIDE));
			tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_GUIDE));
		}, R.id.epgFragment);

		// The drawer's click handler is called with an item that carries only a title id, so each
		// entry is matched by that id alone.
		RalvoMex drawer = (RalvoMex) ((FragmentActivity) tv).getSupportFragmentManager().findFragmentById(R.id.ralvoMexFragment);
		// Each pair holds a menu title string and the destination that title must open, tried in
		// order.
		for (int[] item : new int[][] {{R.string.main_menu_sport, R.id.sportFragment}, {R.string.main_menu_npvr, R.id.npvrTvFragment},
				{R.string.main_menu_webview, R.id.webViewFragment}, {R.string.main_menu_vod, R.id.vodFragment}})
			opens(main, () -> drawer.onItemClick(item(item[0])), item[1]);

		// The VOD screen, opened last by the loop above, shows this title.
		Screen.tap(tv, "The Quiet Coast");
		assertTrue(Screen.waitAt(tv, "vodItemDetailsTv"));
		// Screen.fragment returns the main graph's primary fragment, which is the details screen
		// at this point.
		opens(main, () -> ((VodItemDetailsFragmentTv) Screen.fragment(tv)).onItemClick(item(R.string.action_show_similar)), R.id.similarVodTvFragment);
	}

	/** SettingsActivity: Log out (its handler: this build lists it not), and a profile's avatar in the profile steps' own graph. */
	@Test
	@Config(qualifiers = TV)
	public void tvSettingsScreens() {
		Activity settings = Session.openSettings(Session.login("anna", "anna-pass", "Anna"));
		Supplier<NavHostFragment> top = host(settings);
		opens(top, () -> ((TopSettingsFragment) Screen.fragment(settings)).onItemClick(item(R.string.settings_action_logout)), R.id.tvLogoutFragment);
		// Back from the logout screen returns to the settings list, which the profile step needs.
		opens(top, settings::onBackPressed, R.id.settingsFragment);
		opens(top, () -> Screen.click(settings, settings.getString(R.string.settings_action_profile)), R.id.profilesFragment);
		opens(top, () -> Session.chooseProfile(settings, "Tom"), R.id.tvProfileMainFragment);

		// The avatar button belongs to a nested host that appears after the profile screen does,
		// so the test waits up to 5 s for it.
		assertTrue(Launcher.waitFor(() -> settings.findViewById(R.id.profileDetailsChangeAvatar) != null, 5000));
		View avatar = settings.findViewById(R.id.profileDetailsChangeAvatar);
		// FragmentManager.findFragment gives the fragment that owns the view, and its parent is
		// the nested host of the profile steps.
		NavHostFragment steps = (NavHostFragment) FragmentManager.findFragment(avatar).getParentFragment();
		// The supplier returns the same nested host each time, because this graph lives outside
		// the activity's main host.
		opens(() -> steps, avatar::performClick, R.id.tvProfileAvatarFragment);
	}

	/** SettingsActivity for the demo user: the demo notice from Profiles (its handler: the menu hides it), whose sign-up opens the new client screen. */
	@Test
	@Config(qualifiers = TV)
	public void tvDemoSettingsScreens() {
		// A null profile lets the login go ahead without picking a profile.
		Activity settings = Session.openSettings(Session.login("demo_user", "DEMO_PASSWORD", null));
		Supplier<NavHostFragment> top = host(settings);
		// For this user the profile item opens a dialog destination, which opens accepts once the
		// dialog is showing.
		opens(top, () -> ((TopSettingsFragment) Screen.fragment(settings)).onItemClick(item(R.string.settings_action_profile)), R.id.appInDemoDialog);
		// Screen.dialog searches every nested fragment manager for the notification dialog; its
		// confirm button leads to the sign-up screen.
		opens(top, () -> Screen.dialog(settings, NotificationDialog.class).confirmButton.performClick(), R.id.settingsNewClientFragment);
	}

	/** MainActivity: every bottom bar item shows its word; a profile's age group and its avatar. */
	@Test
	@Config(qualifiers = PHONE)
	public void phoneProfileScreens() {
		Activity phone = Session.homeAs("Anna");
		Supplier<NavHostFragment> main = host(phone);
		// Screen.find matches only shown views, so each title must be visible inside the bottom
		// bar, not merely present in it.
		for (int title : new int[] {R.string.main_menu_home, R.string.main_menu_tv, R.string.main_menu_vod, R.string.main_menu_settings})
			assertNotNull(Screen.find(phone.findViewById(R.id.bottom_navigation), phone.getString(title)));
		// The bottom bar's settings item has the settings graph's id, so clicking that view
		// selects the tab.
		opens(main, () -> phone.findViewById(R.id.settings_nav_graph).performClick(), R.id.settingsFragment);
		opens(main, () -> Screen.click(phone, phone.getString(R.string.settings_action_profile)), R.id.profilesFragment);
		opens(main, () -> Screen.click(phone, "Tom"), R.id.profileEditFragment);
		opens(main, () -> Screen.click(phone, phone.getString(R.string.profile_age_group_header)), R.id.profileAgeFragment);
		// Back returns to the edit screen, which holds the avatar container used next.
		opens(main, phone::onBackPressed, R.id.profileEditFragment);
		opens(main, () -> phone.findViewById(R.id.profileItemImageContainer).performClick(), R.id.profileAvatarFragment);
	}

	/** MainActivity: the player's track and video options, and the audio and subtitle lists of its options graph (the track menu's handler). */
	@Test
	@Config(qualifiers = PHONE)
	public void phonePlayerOptions() {
		Activity phone = onLastChannel();
		PlayerFragment player = (PlayerFragment) Screen.fragment(phone);
		// The options graph is hosted inside the player fragment, not in the activity's main host.
		Supplier<NavHostFragment> options = () -> player.optionsNavHost;
		opens(options, player.tracksButton::performClick, R.id.playerOptionsTopFragment);
		// The options top fragment is fetched again on each use, so the call reaches whichever
		// instance is primary at that moment.
		Supplier<PlayerOptionsTopFragment> tracks = () -> (PlayerOptionsTopFragment) player.optionsNavHost.getChildFragmentManager().getPrimaryNavigationFragment();
		opens(options, () -> tracks.get().onItemClick(item(R.string.player_audio_language_title)), R.id.playerAudioOptionsFragment);
		// The method reference binds the options controller now; popBackStack returns to the top
		// options list, and its boolean result is dropped.
		opens(options, player.optionsNavHost.getNavController()::popBackStack, R.id.playerOptionsTopFragment);
		opens(options, () -> tracks.get().onItemClick(item(R.string.player_subtitle_language_title)), R.id.playerSubtitleOptionsFragment);
		opens(options, player.videoButton::performClick, R.id.playerOptionsVideoFragment);
	}

	/** Logs in as anna, who asked to start on her last channel (3), and picks Anna; returns the activity on the player. */
	private static Activity onLastChannel() {
		// Both values must be stored before Launcher.start, so that they are already in place when
		// the app reads them at launch.
		CoreApplication.instance.settings.storage.putValue(true, "restoreLastChan");
		CoreApplication.instance.settings.storage.putValue(3L, "lastViewedChannel_11");
		Activity activity = Launcher.start();
		// Each reach waits up to 20 s; asserting it stops the setup at the first screen that never
		// appears.
		assertTrue(Screen.reach(activity, R.id.userPassFragment));
		Session.logIn(activity, "anna", "anna-pass");
		assertTrue(Screen.reach(activity, R.id.profileLoginFragment));
		Session.chooseProfile(activity, "Anna");
		assertTrue(Screen.reach(activity, R.id.playerFragment));
		return activity;
	}

	private static Supplier<NavHostFragment> host(Activity activity) {
		// The activity must be a FragmentActivity holding its main host under navFragment.
		return () -> (NavHostFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment);
	}

	private static MenuItemDataModel item(int titleId) {
		// Only the title id is set, so a handler that reads other fields of the item sees their
		// defaults.
		return new MenuItemDataModel.Builder().setTitleId(titleId).build();
	}

	/** Takes the caller's step, then waits until the host shows the destination: its fragment resumed, its view (or dialog) shown. */
	private static void opens(Supplier<NavHostFragment> host, Runnable step, int destination) {
		// The step runs first; the destination's resource name is used only in the failure
		// message.
		step.run();
		String name = host.get().getResources().getResourceEntryName(destination);
		// Polls for up to 10 s, re-reading the host and the current destination on every pass.
		boolean open = Launcher.waitFor(() -> {
			NavController nav = host.get().getNavController();
			NavDestination at = nav.getCurrentDestination();
			// The current destination is null until the graph is set, and a different id means the
			// step has not yet taken effect.
			if (at == null || at.getId() != destination)
				return false;
			// Only dialog and fragment destinations are handled; any other kind would fail the
			// cast.
			String type = at instanceof DialogFragmentNavigator.Destination ? ((DialogFragmentNavigator.Destination) at).getClassName()
					: ((FragmentNavigator.Destination) at).getClassName();
			// A fragment counts only if it is the destination's class, is resumed and has a view.
			// A dialog must also be showing, while any other fragment's view must be shown along
			// with all its ancestors.
			for (Fragment shown : host.get().getChildFragmentManager().getFragments())
				if (shown.getClass().getName().equals(type) && shown.isResumed() && shown.getView() != null
						&& (shown instanceof DialogFragment ? ((DialogFragment) shown).getDialog().isShowing() : shown.getView().isShown()))
					return true;
			return false;
		}, 10000);
		// On failure, the message lists the current destination and the host's child fragments, to
		// show where navigation stopped.
		assertTrue(name + " does not open: at " + host.get().getNavController().getCurrentDestination() + ", " + host.get().getChildFragmentManager().getFragments(), open);
	}
}
