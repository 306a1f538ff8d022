/*
 * Drives the TV layout from login to a title's details through the Videos header, then checks the
 * details' actions. The wishlist button adds the title and removes it again, and Watch and Watch
 * trailer each put the player on the right media. Buy opens the purchase-link dialog and queues a
 * statistics report that goes out with the next upload, and a demo user gets the demo dialog
 * instead. details, playing and onWishlist are package-level, and the phone test uses playing.
 * playing and onWishlist read CoreApplication.instance state, not the screen.
 */
package com.torteria.tvbox.launcher.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.WishlistItemDataModel;
import com.torteria.tvbox.products.ProductPurchaseFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class VodItemDetailsFragmentTvTest {
	/** Logs in as anna and opens a title's details from the Videos tab, as a user does. */
	static Activity details(String user, String password, String profile, String title) {
		Activity activity = Session.login(user, password, profile);
		Session.click(activity.findViewById(R.id.headerItemGrid), "Videos");
		Screen.tap(activity, title);
		assertTrue(Screen.waitAt(activity, "vodItemDetailsTv"));
		assertEquals(title, ((TextView) activity.findViewById(R.id.itemInfoTitle)).getText().toString());
		return activity;
	}

	/**
	 * True only once the player exists, its url ends with the given path and it has reported
	 * ready, so a player still preparing counts as not playing; a url ending in /media/vod/301.wav
	 * matches that path but not /media/trailer/301.wav.
	 */
	static boolean playing(String media) {
		CoreApplication app = CoreApplication.instance;
		return app.player != null && app.player.url != null && app.player.url.endsWith(media) && app.player.wasReady;
	}

	/**
	 * A null wishlist value counts as not on the list, and entries without a vodItem are skipped.
	 */
	static boolean onWishlist(int vodId) {
		List<WishlistItemDataModel> items = CoreApplication.instance.wishlist.getValue();
		return items != null && items.stream().anyMatch(i -> i.vodItem != null && i.vodItem.id == vodId);
	}

	@Test
	public void watchPlaysTheTitleAndItsTrailer_wishlistButtonAddsAndRemovesIt() {
		Activity activity = details("anna", "anna-pass", "Anna", "The Quiet Coast");

		Screen.tap(activity, "Add to wishlist");
		// Both the stored wishlist and the button text must change, so the wait covers the app
		// state and the screen together; 301 is also the id in the media path that Watch plays
		// below.
		assertTrue(Launcher.waitFor(() -> onWishlist(301) && Screen.find(activity.findViewById(R.id.navFragment), "Remove from wishlist") != null, 10000));
		Screen.tap(activity, "Remove from wishlist");
		assertTrue(Launcher.waitFor(() -> !onWishlist(301) && Screen.find(activity.findViewById(R.id.navFragment), "Add to wishlist") != null, 10000));

		List<String> shown = Screen.record(activity);
		Screen.tap(activity, "Watch");
		assertTrue(Launcher.waitFor(() -> shown.contains("playerFragment") && playing("/media/vod/301.wav"), 10000));
		// the short title plays out at once here, and the player goes back by itself
		assertTrue(Screen.waitAt(activity, "vodItemDetailsTv"));

		// Cleared so the trailer wait can't pass on the playerFragment entry left by Watch.
		shown.clear();
		Screen.tap(activity, "Watch trailer");
		assertTrue(Launcher.waitFor(() -> shown.contains("playerFragment") && playing("/media/trailer/301.wav"), 10000));
	}

	@Test
	public void buyShowsThePurchaseLinkAndReportsIt() {
		Activity activity = details("anna", "anna-pass", "Anna", "The Last Lighthouse");

		Screen.tap(activity, "Buy");
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity).getChildFragmentManager().findFragmentByTag("NeedsPurchaseLinkDialog") instanceof NeedsPurchaseLinkDialog, 5000));
		NeedsPurchaseLinkDialog dialog = (NeedsPurchaseLinkDialog) Screen.fragment(activity).getChildFragmentManager().findFragmentByTag("NeedsPurchaseLinkDialog");
		assertEquals(activity.getString(R.string.dialog_not_purchased_link_message), dialog.messageView.getText().toString());

		List<StatsMessages.BaseMessage> queued = CoreApplication.instance.stats.pendingEvents;
		StatsMessages.UnsubscribedMessage report = (StatsMessages.UnsubscribedMessage) queued.stream()
				.filter(m -> m instanceof StatsMessages.UnsubscribedMessage).findFirst().orElseThrow();
		assertEquals("link_shown", report.interactionType);
		assertEquals(304, report.id);
		// Taken before the clock moves: queued is the live pendingEvents list, so its size may
		// change once the upload runs.
		int sent = queued.size();
		// the statistics go out with the next upload, every five minutes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(Launcher.waitFor(() -> StandIn.statsMessages() >= sent, 10000));

		dialog.confirmButton.performClick();
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity).getChildFragmentManager().findFragmentByTag("NeedsPurchaseLinkDialog") == null, 5000));
	}

	@Test
	public void demoUserGetsTheDemoNoticeInsteadOfPlayingOrBuying() {
		Activity activity = details("demo_user", "DEMO_PASSWORD", "Demo", "The Quiet Coast");
		Screen.tap(activity, "Watch");
		assertTrue(Screen.waitAt(activity, "appInDemoDialog"));
		assertTrue(!playing("/media/vod/301.wav"));
		Screen.nav(activity).popBackStack();

		// Two pops in all: the first closes the demo dialog, this one leaves the details so the
		// next title can be tapped.
		Screen.nav(activity).popBackStack();
		Screen.tap(activity, "The Last Lighthouse");
		Screen.tap(activity, "Buy");
		assertTrue(Screen.waitAt(activity, "appInDemoDialog"));
		// For a demo user Buy must queue no UnsubscribedMessage, unlike the link_shown report in
		// buyShowsThePurchaseLinkAndReportsIt.
		assertTrue(CoreApplication.instance.stats.pendingEvents.stream().noneMatch(m -> m instanceof StatsMessages.UnsubscribedMessage));
		Screen.nav(activity).popBackStack();

		ProductPurchaseFragmentTest.openProducts(activity);
		Screen.tap(activity, "Cinema Plus");
		assertTrue(Screen.waitAt(activity, "productsForContentFragment"));
		Screen.tap(activity, "Buy");
		assertTrue(Screen.waitAt(activity, "appInDemoDialog"));
	}
}
