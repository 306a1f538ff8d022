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

/**
 * The program's start (not a test; see README): launches the app in TV mode and in phone mode and leaves a
 * screenshot of what shows, with the log, in app/target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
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
		ShadowLog.stream = new PrintStream(new FileOutputStream(new File(OUT, name + ".log")), true);
		Activity activity = Launcher.start();
		Launcher.waitFor(() -> false, Long.getLong("start.seconds", 15) * 1000);
		Launcher.screenshot(activity, new File(OUT, name + ".png"));
		System.out.println("start: " + name + " shows " + activity.getClass().getName() + ", see " + OUT.getAbsolutePath());
	}
}
