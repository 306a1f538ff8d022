/*
 * Wraps a SharedPreferences that may be null, offering typed reads that fall back to the caller's
 * default when the store is null, the key is absent, or the read throws, for example with a
 * ClassCastException when the stored type differs. putValue writes by the value's runtime type and
 * does nothing when the store is null.
 */
package com.torteria.tvbox.core.helper;

import android.content.SharedPreferences;
import android.util.Log;

public class PCSettingsStorage {

	public final SharedPreferences prefs;
	
	public PCSettingsStorage(SharedPreferences pcSettings) {
		prefs = pcSettings;
	}

	public final boolean getBoolean(String setting_name, boolean defaultValue) {
		boolean value;

		// The contains check returns the default for a missing key before any typed getter is
		// called.
		if ((prefs == null) || (!prefs.contains(setting_name))) {
			return defaultValue;
		}

		// A value stored under another type makes the typed getter throw, so the catch logs the
		// error and returns the default instead.
		try {
			value = getBooleanCommon(setting_name, defaultValue);
		} catch (Exception ex) {
			value = defaultValue;

			Log.e("TVBoxCore", "No setting?! (" + ex.getMessage() + ")");
		}

		return value;
	}

	private boolean getBooleanCommon(String setting_name, boolean defaultValue) {
		return prefs.getBoolean(setting_name, defaultValue);		
	}

	public final int getInt(String setting_name, int defaultValue) {
		int value;

		if ((prefs == null) || (!prefs.contains(setting_name))) {
			return defaultValue;
		}

		try {
			value = getIntCommon(setting_name, defaultValue);
		} catch (Exception ex) {
			value = defaultValue;
			
			Log.e("TVBoxCore", "No setting?! (" + ex.getMessage() + ")");
		}

		return value;
	}

	private int getIntCommon(String setting_name, int defaultValue) {
		return prefs.getInt(setting_name, defaultValue);
	}

	public final long getLong(String setting_name, long defaultValue) {
		long value;

		if ((prefs == null) || (!prefs.contains(setting_name))) {
			return defaultValue;
		}

		try {
			value = getLongCommon(setting_name, defaultValue);
		} catch (Exception ex) {
			value = defaultValue;

			Log.e("TVBoxCore", "No setting?! (" + ex.getMessage() + ")");
		}

		return value;
	}

	private long getLongCommon(String setting_name, long defaultValue) {
		return prefs.getLong(setting_name, defaultValue);
	}

	public final String getString(String setting_name, String defaultValue) {
		String value;

		if ((prefs == null) || (!prefs.contains(setting_name))) {
			return defaultValue;
		}

		try {
			value = getStringCommon(setting_name, defaultValue);
		} catch (Exception ex) {
			value = defaultValue;

			Log.e("TVBoxCore", "No setting?! (" + ex.getMessage() + ")");
		}

		return value;
	}

	private String getStringCommon(String setting_name, String defaultValue) {
		return prefs.getString(setting_name, defaultValue);
	}

	/**
	 * Integer, Long, Boolean and Float keep their type; anything else is stored as text through
	 * concatenation. A Double 1.5 is stored as "1.5" and null as "null", so such values must be
	 * read back with getString.
	 */
	public final void putValue(Object value, String key) {
		if (this.prefs == null)
			return;

		SharedPreferences.Editor prefs = this.prefs.edit();

		if (value instanceof Integer) {
			prefs.putInt(key, (Integer)value);
		} else if (value instanceof Long) {
			prefs.putLong(key, (Long)value);
		} else if (value instanceof Boolean) {
			prefs.putBoolean(key, (Boolean)value);
		} else if (value instanceof Float) {
			prefs.putFloat(key, (Float)value);
		} else {
			prefs.putString(key, value + "");
		}

		// apply updates the in-memory map at once and writes to disk in the background.
		prefs.apply();
	}
	
}
