package com.torteria.tvbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start under Robolectric, as a launcher and the system would do it (HostApplication
 * does the process start): a launcher intent to StartupActivity, then each activity that the app starts.
 * The app's own classes do the rest.
 */
public final class Launcher {
	private Launcher() {
	}

	/** Tells the app's network callbacks that the default network is up, then launches StartupActivity as a launcher does; returns the activity it starts. */
	public static Activity start() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		Intent launch = new Intent(Intent.ACTION_MAIN)
				.addCategory(CoreUtils.isTvMode() ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartupActivity.class);
		Robolectric.buildActivity(StartupActivity.class, launch).setup();
		return next();
	}

	/** The activities launched in this test, for the intents that go to a running one. */
	private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

	/** Launches the activity that the app asked the system to start last; a running singleTask activity gets the intent as a new one, paused and resumed around it, as on a device. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		launched.removeIf(controller -> controller.get().getApplication() != RuntimeEnvironment.getApplication() || controller.get().isFinishing());
		try {
			for (ActivityController<? extends Activity> running : launched)
				if (running.get().getComponentName().equals(intent.getComponent())
						&& running.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
					return running.pause().newIntent(intent).resume().get();
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			launched.add(controller);
			return controller.get();
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user leaves the app for a moment (Home) and comes back to it: the activity stops and starts again, as on a device. */
	public static void leaveAndReturn(Activity activity) {
		for (ActivityController<? extends Activity> running : launched)
			if (running.get() == activity) {
				running.pause().stop().restart().resume();
				return;
			}
		throw new IllegalStateException("not launched: " + activity);
	}

	/** Runs the main looper, with the clock, until the condition holds or the real time runs out. */
	public static boolean waitFor(BooleanSupplier condition, long realMillis) {
		long end = System.currentTimeMillis() + realMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// an interrupt left on this thread by the app's or an earlier test's threads: keep waiting
			}
		}
		return condition.getAsBoolean();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
