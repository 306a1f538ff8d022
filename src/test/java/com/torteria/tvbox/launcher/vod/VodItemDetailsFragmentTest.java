/*
 * Checks on a phone-sized screen that a title opened from the Videos tab shows its details, that
 * Watch plays it and comes back to the details, and that a series tile leads through its episode
 * list to an episode's own details. It reuses the playing check of the TV test in the same
 * package. It waits through Launcher.waitFor, which runs the main looper in 100 ms steps of clock
 * until the condition holds or the real time given runs out.
 */
package com.torteria.tvbox.launcher.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class VodItemDetailsFragmentTest {
	@Test
	public void videosTileOpensTheDetailsAndWatchPlaysTheTitle_seriesOpensAnEpisode() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		activity.findViewById(R.id.vodFragment).performClick();
		Screen.tap(activity, "The Quiet Coast");
		assertTrue(Screen.waitAt(activity, "vodItemDetails"));
		assertEquals("The Quiet Coast", ((TextView) activity.findViewById(R.id.vodItemInfoTitle)).getText().toString());
		assertEquals("A drama on a windswept island.", ((TextView) activity.findViewById(R.id.vodItemInfoSynopsis)).getText().toString());

		// shown is filled from before the tap, so playerFragment can still be found in it even
		// though the player goes back by itself.
		List<String> shown = Screen.record(activity);
		Screen.tap(activity, "Watch");
		assertTrue(Launcher.waitFor(() -> shown.contains("playerFragment") && VodItemDetailsFragmentTvTest.playing("/media/vod/301.wav"), 10000));
		// the short title plays out at once here, and the player goes back by itself
		assertTrue(Screen.waitAt(activity, "vodItemDetails"));
		assertTrue(Launcher.waitFor(() -> Screen.find(activity.findViewById(R.id.vodItemInfoActionLong), "Add to wishlist") != null, 5000));

		// a series shows its episodes; an episode opens its own details
		assertTrue(Screen.backTo(activity, "vodFragment"));
		Screen.tap(activity, "Harbour Lights");
		assertTrue(Screen.waitAt(activity, "seriesMobileFragment"));
		Screen.tap(activity, "Harbour Lights: The Storm");
		assertTrue(Launcher.waitFor(() -> "vodItemDetails".equals(Screen.at(activity))
				&& "Harbour Lights: The Storm".contentEquals(((TextView) activity.findViewById(R.id.vodItemInfoTitle)).getText()), 10000));
	}
}
