package com.torteria.tvbox.main;

import com.torteria.tvbox.core.BaseAppConfig;

/**
 * Configuration of this app build: version shown in settings, player timings and feature flags.
 */
public class AppConfig extends BaseAppConfig {

	public final String getSoftwareVersion() {
		return "8.06.4";
	}

	/**
	 * Whether the app may show notifications at all (the system's settings still apply)
	 */
	public final boolean isAllowApplicationNotificationsEnable() {
		return true;
	}

	/**
	 * Length of the free preview of unsubscribed content (ContentAccessControl locks it after 30 s)
	 */
	public final long getTooltipShowTimeSeconds() {
		return 30L;
	}

	public final boolean isFullFeatureMode() {
		return true;
	}

	public final long getPlayerControlsAutoHideDelay() {
		// Milliseconds before the player controls hide: 5000 is 5 s.
		return 5000L;
	}

	/**
	 * One seek step of the player, in milliseconds
	 */
	public final long getBasicSeekForwardTime() {
		// 10000 ms is a 10 s step.
		return 10000L;
	}
}
