package com.torteria.tvbox;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import mv.medianet.app.androidtv.R;

/**
 * The program's start (not a test; see README): launches the app in TV mode and in phone mode, logs in as a new
 * user would (anna of the stand-in's data, profile Anna) and leaves a screenshot of the login screen, the profile
 * choice and the home screen, with the log, in app/target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Relative path: it resolves against the JVM's working directory, so the files land in
	 * target/start of the directory the tests run from.
	 */
	private static final File OUT = new File("target/start");

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tv() throws IOException {
		run("tv");
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phone() throws IOException {
		run("phone");
	}

	private static void run(String name) throws IOException {
		OUT.mkdirs();
		// Autoflush (true) keeps the log on disk up to the point where a later step throws.
		ShadowLog.stream = new PrintStream(new FileOutputStream(new File(OUT, name + ".log")), true);
		Activity activity = Launcher.start();
		// Each show must pass before the next step acts on that screen, so a wrong screen fails at
		// the step that caused it.
		show(activity, R.id.userPassFragment, name + "-1-login");
		Session.logIn(activity, "anna", "anna-pass");
		show(activity, R.id.profileLoginFragment, name + "-2-profiles");
		Session.chooseProfile(activity, "Anna");
		show(activity, R.id.mainHomeFragment, name + "-3-home");
		System.out.println("start: " + name + " shows " + activity.getClass().getName() + ", see " + OUT.getAbsolutePath());
	}

	/** Waits for the screen, lets it load for start.seconds (5), and leaves its screenshot. */
	private static void show(Activity activity, int screen, String file) throws IOException {
		if (!Screen.reach(activity, screen))
			throw new AssertionError(file + ": the app shows " + activity.getResources().getResourceEntryName(Screen.destination(activity)));
		// The condition is never true, so waitFor always runs the full time; -Dstart.seconds=12
		// gives 12000 ms.
		Launcher.waitFor(() -> false, Long.getLong("start.seconds", 5) * 1000);
		Launcher.screenshot(activity, new File(OUT, file + ".png"));
	}
}
