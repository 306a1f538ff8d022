package com.torteria.tvbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import com.squareup.picasso.Picasso;
import com.torteria.tvbox.core.helper.CoreUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import stubs.middleware.StandIn;

/**
 * The host's part of a process start under Robolectric, before the app's own TVBoxApplication runs: the
 * middleware stand-in is up, the device's UI mode follows its configuration (television qualifier = a TV),
 * the app has a native library folder as on a device, and the statics a new process starts without
 * (the cached UI mode, Picasso's singleton) are empty.
 */
public class HostApplication extends TVBoxApplication {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			if (StandIn.baseUrl() == null)
				StandIn.start();
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(base.getSystemService(UiModeManager.class))
				.setCurrentModeType(base.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK);
		CoreUtils.tvModeCache = null;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		ApplicationInfo info = super.getApplicationInfo();
		if (info.nativeLibraryDir == null)
			info.nativeLibraryDir = new File(getFilesDir().getParentFile(), "lib").getPath();
		return info;
	}
}
