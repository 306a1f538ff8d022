package com.torteria.tvbox.player;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.LoginSteps;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class PlayerExplore {
	static void state(Activity a, String what) {
		CoreApplication app = CoreApplication.instance;
		Player p = app.player == null ? null : app.player.exoPlayer;
		View f = a.getCurrentFocus();
		StringBuilder frags = new StringBuilder();
		for (Fragment fr : ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment).getChildFragmentManager().getFragments())
			frags.append(fr.getClass().getSimpleName()).append(' ');
		for (Fragment fr : ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment).getChildFragmentManager().getFragments())
			if (fr.getView() != null)
				System.out.println("EXPLORE view " + fr.getView().getClass().getSimpleName() + " focusable=" + fr.getView().isFocusable() + " focused=" + fr.getView().isFocused() + " hasFocus=" + fr.getView().hasFocus() + " attached=" + fr.getView().isAttachedToWindow() + " shown=" + fr.getView().isShown() + " winFocus=" + a.hasWindowFocus() + " decorFocus=" + a.getWindow().getDecorView().findFocus());
		System.out.println("EXPLORE " + what + ": touch=" + a.getWindow().getDecorView().isInTouchMode() + " at=" + a.getResources().getResourceEntryName(LoginSteps.screen(a)) + " frags=" + frags + " focus=" + (f == null ? null : f.getClass().getSimpleName() + "#" + (f.getId() > 0 ? a.getResources().getResourceEntryName(f.getId()) : "")) + " item=" + app.currentItem + " url=" + (app.player == null ? null : app.player.url) + " state=" + (p == null ? null : p.getPlaybackState() + " playing=" + p.isPlaying() + " pos=" + p.getCurrentPosition() + " err=" + p.getPlayerError()));
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void list(Activity a) {
		androidx.leanback.widget.VerticalGridView g = a.findViewById(R.id.channelListGrid);
		android.widget.TextView n = a.findViewById(R.id.channelNumpadInput);
		System.out.println("EXPLORE list: selected=" + (g == null ? null : g.getSelectedPosition()) + " numpad=" + (n == null ? null : n.getText() + "/" + n.getVisibility()) + " name=" + (a.findViewById(R.id.channelSelectedName) == null ? null : ((android.widget.TextView) a.findViewById(R.id.channelSelectedName)).getText()));
	}

	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = TvSession.open(1, "Anna");
		CoreApplication.instance.player.exoPlayer.addAnalyticsListener(new androidx.media3.exoplayer.util.EventLogger());
		TvSession.playing(1);
		state(a, "opened");
		((androidx.navigation.fragment.NavHostFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment)).getNavController().addOnDestinationChangedListener((c, d, b) -> new Exception("EXPLORE nav to " + a.getResources().getResourceEntryName(d.getId())).printStackTrace(System.out));
		TvSession.key(a, KeyEvent.KEYCODE_2);
		Launcher.waitFor(() -> false, 300);
		state(a, "digit 2");
		list(a);
		Launcher.screenshot(a, new File("target/explore/list.png"));
		CoreApplication.instance.player.exoPlayer.addAnalyticsListener(new androidx.media3.exoplayer.util.EventLogger());
		TvSession.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 10; i++) {
			state(a, "after center " + i);
			Launcher.waitFor(() -> false, 100);
		}
		state(a, "center");
		Launcher.screenshot(a, new File("target/explore/player2.png"));
		TvSession.key(a, KeyEvent.KEYCODE_DPAD_UP);
		Launcher.waitFor(() -> false, 300);
		state(a, "dpad up");
		list(a);
		TvSession.key(a, KeyEvent.KEYCODE_CHANNEL_DOWN);
		Launcher.waitFor(() -> false, 300);
		list(a);
		TvSession.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		System.out.println("EXPLORE playing 3: " + TvSession.playing(3));
		state(a, "center");
		TvSession.key(a, KeyEvent.KEYCODE_1);
		TvSession.key(a, KeyEvent.KEYCODE_0);
		Launcher.waitFor(() -> false, 300);
		state(a, "digits 10");
		list(a);
		TvSession.key(a, KeyEvent.KEYCODE_7);
		Launcher.waitFor(() -> false, 300);
		list(a);
		TvSession.key(a, KeyEvent.KEYCODE_BACK);
		Launcher.waitFor(() -> false, 300);
		state(a, "back");
		TvSession.key(a, KeyEvent.KEYCODE_BACK);
		Launcher.waitFor(() -> false, 300);
		state(a, "back2");
	}
}
