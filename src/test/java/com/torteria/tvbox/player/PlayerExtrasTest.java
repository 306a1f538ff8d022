/*
 * Three player scenarios on the television configuration. The first enables stream stats before
 * the player opens. It then toggles favourite and mute through the fragment's uiInfoController
 * buttons, reading results from settings, the ExoPlayer volume and muteState. The second plays a
 * series' first episode and waits for the next-episode bar, whose focused Play starts the next
 * one. The third tunes by number to a channel with a web overlay. It opens the overlay, checks the
 * page's HTML and the narrowed video, and closes it through the JavaScript bridge.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.webview.CoreWebViewFragment;
import com.torteria.tvbox.core.webview.CoreWebViewJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class PlayerExtrasTest {
	@Test
	public void theControlsToggleFavouriteAndMuteAndTheStatsShowWhenSetOn() {
		CoreApplication app = CoreApplication.instance;
		// the additional settings' "stream stats" switch
		app.settings.storage.putValue(true, "showStreamStats");
		Activity activity = TvSession.open(1, "Anna");
		assertTrue(TvSession.playing(1) && TvSession.playerTakesKeys(activity));
		BasePlayerUiInfoController controls = ((PlayerFragment) Screen.fragment(activity)).uiInfoController;

		ViewGroup stats = activity.findViewById(R.id.stats);
		// The stats panel must show exactly one text child, and its text must contain Buffer.
		assertTrue("stream stats", Launcher.waitFor(() -> stats.isShown() && stats.getChildCount() == 1
				&& ((TextView) stats.getChildAt(0)).getText().toString().contains("Buffer"), 3000));

		// The centre key brings up the controls before their buttons are clicked.
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		controls.favoriteButton.performClick();
		// The favourites hold channel 1 as 1L, so the first click adds it and the second removes
		// it.
		assertTrue("a favourite", app.settings.getFavorites().contains(1L));
		controls.favoriteButton.performClick();
		assertFalse("no longer", app.settings.getFavorites().contains(1L));

		// Muting is checked on both the player volume and muteState, and the visible button must
		// swap after each click.
		controls.unmutedButton.performClick();
		assertTrue("muted", app.player.exoPlayer.getVolume() == 0 && app.muteState.getValue());
		assertEquals(View.VISIBLE, controls.mutedButton.getVisibility());
		controls.mutedButton.performClick();
		assertTrue("sound again", app.player.exoPlayer.getVolume() == 1 && !app.muteState.getValue());
		assertEquals(View.VISIBLE, controls.unmutedButton.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nearItsEndAnEpisodeOffersTheNextWhosePlayStartsIt() {
		// a TV has no touch screen: the remote's keys reach the focused view
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		Session.click(activity.findViewById(R.id.headerItemGrid), "Videos");
		Screen.tap(activity, "Harbour Lights");
		assertTrue(Screen.waitAt(activity, "seriesFragment"));
		// the first episode has the focus and its details show
		TextView episode = activity.findViewById(R.id.itemInfoTitle);
		// Polls the focused first episode's details until its title appears, so the centre key
		// below acts on that episode.
		assertTrue(Launcher.waitFor(() -> "Harbour Lights: Arrival".contentEquals(episode.getText()), 5000));
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(Screen.waitAt(activity, "vodItemDetailsTv"));
		Screen.tap(activity, "Watch");
		assertTrue(Screen.waitAt(activity, "playerFragment"));

		CoreApplication app = CoreApplication.instance;
		BasePlayerUiInfoController controls = ((PlayerFragment) Screen.fragment(activity)).uiInfoController;
		// The 12000 ms wait is longer than the others because the bar shows only near the end of
		// the item.
		assertTrue("the next-episode bar", Launcher.waitFor(controls::isNextItemBarVisible, 12000));
		assertEquals("Harbour Lights: The Storm", controls.nextItemTitleView.getText().toString());
		assertTrue("its Play has the focus", controls.nextItemPlayButton.hasFocus());
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// The app's current item must be the VOD with id 312, and the player's url must end in
		// that item's media path, so both the model and the player have switched.
		assertTrue("the next episode plays", Launcher.waitFor(() -> app.currentItem != null && app.currentItem.isVod() && app.currentItem.getId() == 312
				&& app.player.url.endsWith("/media/vod/312.wav"), 10000));
	}

	@Test
	public void theRunningProgrammesWebOverlayOpensFromTheControlsAndItsPageClosesIt() throws Exception {
		Activity activity = TvSession.open(1, "Anna");
		assertTrue(TvSession.playing(1) && TvSession.playerTakesKeys(activity));
		// channel 11 from the list once it shows the programme running there, the quiz
		TvSession.key(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1);
		TextView start = activity.findViewById(R.id.epgEventStartTime);
		assertTrue(Launcher.waitFor(() -> start.getText().length() > 0, 5000));
		TvSession.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TvSession.playing(6) && TvSession.playerTakesKeys(activity));
		PlayerFragment player = (PlayerFragment) Screen.fragment(activity);
		BasePlayerUiInfoController controls = player.uiInfoController;
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the web button", Launcher.waitFor(controls.webButton::isShown, 5000));
		// The overlay fragment and its WebView are taken from the container before the button is
		// clicked, so the page callbacks can be fired first.
		CoreWebViewFragment overlay = (CoreWebViewFragment) player.webViewContainer.getFragment();
		WebView page = overlay.webView;
		// Robolectric's WebView fetches no page and runs no script: it tells the app's client that the page loaded
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		controls.webButton.performClick();

		assertEquals(StandIn.baseUrl() + "quiz", shadowOf(page).getLastLoadedUrl());
		String html;
		// The last loaded URL is fetched over a real connection and read as UTF-8, and the HTML
		// must contain the playVod call for vod:303.
		try (InputStream body = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(body.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html, html.contains("JSInterface.playVod('vod:303')"));
		assertTrue("the overlay", Launcher.waitFor(player.webViewContainer::isShown, 3000));
		// 640 dp converted to pixels with the display density and rounded; at xhdpi the density is
		// 2.0, giving 1280 px.
		assertEquals("the video in the programme's place beside it", Math.round(640 * activity.getResources().getDisplayMetrics().density),
				player.getVideoView().getLayoutParams().width);

		// the page's button calls the bridge the app gave it
		((CoreWebViewJSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).playVod("vod:303");
		assertTrue("closed", Launcher.waitFor(() -> player.webViewContainer.getVisibility() == View.GONE && !player.getWebViewVisible(), 3000));
	}
}
