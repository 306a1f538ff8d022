/*
 * Robolectric tests, on a TV configuration, of the wait screen the app shows at start. One test
 * stops StandIn so that no server answers, checks that Skip appears only after 30 s of looper
 * time, and follows it to user and password. The other logs in, finishes the activity and starts
 * again. It then follows the destinations to home without passing user and password, and compares
 * the stored mwRefreshToken before and after.
 */
package com.torteria.tvbox.core.login;

import static com.torteria.tvbox.Screen.reach;
import static com.torteria.tvbox.Screen.destination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NetWaitFragmentTest {
	/** Without a reachable network the wait screen stays; after 30 s it offers "Skip", which moves on to login. */
	@Test
	public void skipMovesOnWithoutNetwork() {
		// StandIn is stopped before the launch, so the very first start already has no server to
		// reach.
		StandIn.stop();
		Activity activity = Launcher.start();
		// A plain 1.5 s wait lets the app settle on its first screen; Skip must still be hidden at
		// that point.
		Launcher.waitFor(() -> false, 1500);
		assertEquals(R.id.netWaitFragment, destination(activity));
		View skip = activity.findViewById(R.id.skipNetWaitBtn);
		assertFalse(skip.isShown());
		// This advances the main looper's clock by 30 s instead of waiting in real time; only
		// after that must Skip be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(skip.isShown());
		skip.performClick();
		assertTrue(reach(activity, R.id.userPassFragment));
	}

	/** A later start resumes the kept session: the wait screen moves on to home without user and password. */
	@Test
	public void resumesKeptSession() {
		Activity first = Session.homeAs("Anna");
		String kept = CoreApplication.instance.settings.storage.getString("mwRefreshToken", "");
		first.finish();

		Activity again = Launcher.start();
		// An array is used so the lambda can set the flag. It records whether userPassFragment was
		// seen in any poll, not just the last one.
		boolean[] askedForPassword = {false};
		assertTrue(Launcher.waitFor(() -> {
			askedForPassword[0] |= destination(again) == R.id.userPassFragment;
			return destination(again) == R.id.mainHomeFragment;
		}, 20000));
		assertTrue(!askedForPassword[0]);
		// The token is read before finish. It must have been non-empty and must differ afterwards,
		// which shows the resumed session replaced it.
		assertNotEquals("", kept);
		assertNotEquals(kept, CoreApplication.instance.settings.storage.getString("mwRefreshToken", ""));
	}
}
