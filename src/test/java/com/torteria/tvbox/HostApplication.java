package com.torteria.tvbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.squareup.picasso.Picasso;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase;

import org.robolectric.TestLifecycleApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import stubs.middleware.StandIn;

/**
 * The host's part of a process start under Robolectric, before the app's own TVBoxApplication runs: the
 * middleware stand-in is up, the device's UI mode follows its configuration (television qualifier = a TV),
 * the app has a native library folder as on a device, and the statics a new process starts without
 * (the cached UI mode, Picasso's singleton, the notification database, the process lifecycle) are empty, with an empty key store; the process lifecycle starts as
 * the system's startup provider starts it before the app's onCreate. A thread's uncaught exception goes
 * to a default handler that logs it, as the runtime's does (Crashlytics hands on to it). The stand-in
 * stops after each test, so the next one starts on a fresh one.
 */
public class HostApplication extends TVBoxApplication implements TestLifecycleApplication {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			// Only when this sandbox's copy of StandIn has not started yet; later starts in the
			// same sandbox reuse it.
			if (StandIn.baseUrl() == null) {
				// One stand-in per JVM: a test in another Robolectric sandbox (with its own copy of
				// StandIn) may have left its own running on the port.
				Object other = System.getProperties().get(StandIn.class.getName());
				if (other instanceof Runnable)
					((Runnable) other).run();
				StandIn.start();
				// Kept as a plain Runnable because another sandbox sees a different StandIn class
				// and can call only a JDK type. System properties are the one place all sandboxes
				// in the JVM share.
				System.getProperties().put(StandIn.class.getName(), (Runnable) StandIn::stop);
			}
			// Picasso's private static singleton, cleared so the next use builds one for this
			// application rather than keep an earlier test's.
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
			NotificationDatabase.INSTANCE = null;
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Only the type bits count: with night mode "no" and the television qualifier, uiMode 0x14
		// & 0x0f gives 0x04, UI_MODE_TYPE_TELEVISION.
		shadowOf(base.getSystemService(UiModeManager.class))
				.setCurrentModeType(base.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK);
		// Cleared after the mode is set, so the next isTvMode() reads this test's mode.
		CoreUtils.tvModeCache = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Log.e("AndroidRuntime", "FATAL EXCEPTION: " + thread.getName(), e));
		// Before the app's onCreate, which finds an empty AndroidKeyStore as on a new device.
		DeviceKeyStore.install();
		startProcessLifecycle();
	}

	/** Starts the process lifecycle anew, as the system's startup provider does before the app's onCreate. */
	private void startProcessLifecycle() {
		LifecycleOwner process = ProcessLifecycleOwner.get();
		try {
			// These field names are the library's internals; if one is renamed, getDeclaredField
			// throws and the start fails. The values are those of a new owner: counters 0, both
			// "sent" flags true, no handler, a fresh registry.
			for (String name : new String[] {"startedCounter", "resumedCounter", "pauseSent", "stopSent", "handler", "registry"}) {
				Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(process, name.endsWith("Counter") ? (Object) 0 : name.endsWith("Sent") ? (Object) true
						: name.equals("handler") ? null : new LifecycleRegistry(process));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// What the provider's ProcessLifecycleInitializer runs (WorkManager's initializer is left out).
		Context context = new ContextWrapper(this) {
			@Override
			public Context getApplicationContext() {
				return HostApplication.this;
			}
		};
		LifecycleDispatcher.init(context);
		// The library's internal (name-mangled) init, tied to the lifecycle-process build in use.
		ProcessLifecycleOwner.init$lifecycle_process_release(context);
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		ApplicationInfo info = super.getApplicationInfo();
		// Only when unset: the files dir's parent plus "lib", e.g. <data dir>/lib.
		if (info.nativeLibraryDir == null)
			info.nativeLibraryDir = new File(getFilesDir().getParentFile(), "lib").getPath();
		return info;
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// The test's process ends here: its player stops with it rather than play on beside the next test's
		if (player != null)
			player.setActive(false);
		// Stopped every test, so the next test's attachBaseContext finds no base URL and starts a
		// fresh one.
		StandIn.stop();
	}
}
