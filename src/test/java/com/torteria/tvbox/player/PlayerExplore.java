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

	static void focus(Activity a, String what) {
		View f = a.getWindow().getDecorView().findFocus();
		System.out.println("EXPLORE focus " + what + ": at=" + a.getResources().getResourceEntryName(LoginSteps.screen(a)) + " " + (f == null ? null : f.getClass().getSimpleName() + "#" + (f.getId() > 0 ? a.getResources().getResourceEntryName(f.getId()) : "")));
	}

	static void seek(Activity a, String what) {
		CoreApplication app = CoreApplication.instance;
		android.widget.ImageView sprite = a.findViewById(R.id.playerSpriteImage);
		System.out.println("EXPLORE " + what + ": item=" + app.currentItem + " url=" + app.player.url + " start=" + app.player.startPositionMs + " playing=" + (app.player.exoPlayer != null && app.player.exoPlayer.isPlaying()) + " pos=" + app.player.getPosition() + " sprite=" + (sprite == null ? "none" : sprite.isShown() + "/" + sprite.getDrawable()) + " now=" + System.currentTimeMillis());
	}

	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		Activity a = TvSession.open(1, "Anna");
		TvSession.playing(1);
		TvSession.playerTakesKeys(a);
		TvSession.key(a, KeyEvent.KEYCODE_MEDIA_REWIND);
		Launcher.waitFor(() -> CoreApplication.instance.currentItem.isTimeshift(), 3000);
		for (int i = 0; i < 3; i++) {
			seek(a, "ts " + i + " focus " + a.getWindow().getDecorView().findFocus());
			Launcher.waitFor(() -> false, 100);
		}
		TvSession.key(a, KeyEvent.KEYCODE_MEDIA_NEXT);
		for (int i = 0; i < 10; i++) {
			com.torteria.tvbox.core.player.BasePlayerFragment f = (com.torteria.tvbox.core.player.BasePlayerFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.navFragment).getChildFragmentManager().getPrimaryNavigationFragment();
			seek(a, "next " + i + " pending=" + f.seekPending + " pbpos=" + f.playbackPosition + " queued=" + androidx.core.os.HandlerCompat.hasCallbacks(f.handler, f.getPlaySeekRunnable()) + " resumed=" + f.isResumed());
			Launcher.waitFor(() -> false, 100);
		}
	}
}
