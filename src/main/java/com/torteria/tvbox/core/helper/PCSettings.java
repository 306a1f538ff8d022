package com.torteria.tvbox.core.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings, kept in the encrypted preferences: languages, last channel per profile,
 * favourites, EPG layout and the additional options.
 */
public class PCSettings {

	public final PCSettingsStorage storage;
	public final List<Long> favorites = new ArrayList<>();

	public PCSettings(SharedPreferences prefs) {
		// storage must exist before load, which reads from it.
		storage = new PCSettingsStorage(prefs);
		load();
	}

	/**
	 * Whether the preferences could be opened, so settings are kept at all
	 */
	public final boolean isEnabled() {
		return storage.prefs != null;
	}

	/**
	 * Reads the favourites back from the preferences, where they are kept as comma-separated ids
	 */
	public final void load() {
		favorites.clear();

		// An empty stored string gives no ids, and empty pieces from stray commas are skipped.
		for (String id : TextUtils.split(storage.getString("favorites", ""), ",")) {
			if (!TextUtils.isEmpty(id)) {
				// A piece that is not a number throws NumberFormatException, which leaves the ids
				// read so far in place.
				favorites.add(Long.parseLong(id));
			}
		}
	}

	public final List<Long> getFavorites() {
		// This is the live list and not a copy; changes made through it are not written back to
		// the preferences.
		return favorites;
	}

	public final void addFavorite(final long id) {
		// Duplicates are ignored, and the list keeps the order in which ids were added.
		if (!favorites.contains(id)) {
			favorites.add(id);
			// The whole list is rewritten on every change: for example, ids 5 and 12 are stored as
			// "5,12".
			storage.putValue(TextUtils.join(",", favorites), "favorites");
		}
	}

	public final void removeFavorite(final long id) {
		// Nothing is written when the id was not a favourite.
		if (favorites.remove(Long.valueOf(id))) {
			storage.putValue(TextUtils.join(",", favorites), "favorites");
		}
	}

	/**
	 * The channel last played by the profile, or Long.MAX_VALUE for none
	 */
	public final long getLastChannelId(final int profileId) {
		// One key per profile: for example, profile 3 reads lastViewedChannel_3.
		return storage.getLong("lastViewedChannel_" + profileId, Long.MAX_VALUE);
	}

	/**
	 * The primary or secondary audio language chosen in the settings, empty when none was chosen
	 */
	public final String getDefaultLanguage(final boolean primary) {
		return storage.getString(primary ? "primaryAudioLanguage" : "secondaryAudioLanguage", "");
	}

	/**
	 * The audio or subtitle language last chosen in the player for the channel
	 */
	public final String getChannelLanguage(final boolean audio, final long channelId) {
		return storage.getString((audio ? "channelLanguage_" : "channelSubtLanguage_") + channelId, "");
	}

	public final void setTrackLanguage(final long channelId, final String language, final boolean audio) {
		// Audio and subtitle use separate keys: for example, channelLanguage_42 and
		// channelSubtLanguage_42.
		storage.putValue(language, (audio ? "channelLanguage_" : "channelSubtLanguage_") + channelId);
	}

	/**
	 * Whether the FCM token was already registered for the customer
	 */
	public final boolean isCustomerStored(final long customerId) {
		// The flag and the stored customer must both match; a token registered for another
		// customer counts as not stored.
		return storage.getBoolean("fcmTokenRegistered", false) && storage.getLong("fcmTokenUserId", -1L) == customerId;
	}

	public final boolean isWarnBadBandwidth() {
		return storage.getBoolean("warnBadBandwidth", false);
	}

	public final boolean isInvertForChanZapping() {
		return storage.getBoolean("invertForChanZapping", false);
	}

	public final void setHorizontalEpg(final boolean horizontal) {
		storage.putValue(horizontal, "horizontalEpg");
	}

	public final void setMosaicEpg(final boolean mosaic) {
		storage.putValue(mosaic, "mosaicEpg");
	}
}
