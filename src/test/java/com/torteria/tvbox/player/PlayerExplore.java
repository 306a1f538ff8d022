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
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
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

	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = TvSession.open(1, "Anna");
		Launcher.waitFor(() -> CoreApplication.instance.isPlayerPlaying(), 3000);
		state(a, "opened");
		Launcher.screenshot(a, new File("target/explore/player.png"));
		for (int i = 0; i < 8; i++) {
			Launcher.waitFor(() -> false, 200);
			state(a, "wait " + i);
		}
		key(a, KeyEvent.KEYCODE_CHANNEL_UP);
		Launcher.waitFor(() -> false, 1000);
		state(a, "ch up");
		key(a, KeyEvent.KEYCODE_CHANNEL_DOWN);
		Launcher.waitFor(() -> false, 1000);
		state(a, "ch down");
		key(a, KeyEvent.KEYCODE_3);
		Launcher.waitFor(() -> false, 500);
		state(a, "digit 3");
		Launcher.screenshot(a, new File("target/explore/list.png"));
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		Launcher.waitFor(() -> false, 1000);
		state(a, "center");
		key(a, KeyEvent.KEYCODE_DPAD_UP);
		Launcher.waitFor(() -> false, 500);
		state(a, "dpad up");
		Launcher.screenshot(a, new File("target/explore/list2.png"));
		key(a, KeyEvent.KEYCODE_BACK);
		Launcher.waitFor(() -> false, 500);
		state(a, "back");
		key(a, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK);
		Launcher.waitFor(() -> false, 500);
		state(a, "audio track");
		Launcher.screenshot(a, new File("target/explore/tracks.png"));
		key(a, KeyEvent.KEYCODE_BACK);
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		Launcher.waitFor(() -> false, 500);
		state(a, "controls");
		Launcher.screenshot(a, new File("target/explore/controls.png"));
	}
}
