/*
 * Adds event details and display fields to an EPG data model. equals and hashCode, which match
 * each other, cover the superclass fields, the event's start and end times, and only these new
 * fields: description, episode number, image URL, start minute, duration, recordable flag and both
 * click actions. The title, the text fields, the progress values, the icon ids and the selection
 * and reminder flags play no part, so two models that differ only in those still compare equal and
 * hash alike.
 */
package com.torteria.tvbox.core.models;

import android.text.TextUtils;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.Objects;

public class EpgCacDataModel extends EpgDataModel {
	public String description;
	public int episodeNumber;
	public String imageUrl;
	public int startMinute;
	public int durationMinutes;
	public boolean isRecordable;
	public ClickAction alternateClickAction;
	public ClickAction clickAction;
	public String primaryActionText;
	public String secondaryActionText;
	public String statusText;
	public String detailText;
	public int progress;
	public int progressStart;
	public int progressEnd;

	// Display fields filled by EpgUtils.buildEpgTiles and shown by EventListAdapter.
	public String title;
	public String subtitle;
	public String timeText;
	public String startTimeText;
	public String startDateText;
	public String screenshotUrl;
	public String seasonEpisode;
	public String extraText;
	public String releaseYear;
	public float imdbRating;
	public String logoUrl;
	public String badgeText;
	public int statusTextId;
	public int statusIconId;
	public int recordingIconId;
	public int progressColor;
	public int secondaryProgress;
	public int placeholderId;
	public boolean hasReminder;
	public boolean selected;

	public enum ClickAction {
		PLAY_FROM_START,
		PLAY_LIVE,
		CONTINUE_BOOKMARK,
		GO_TO_DETAILS,
		NONE
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		// Comparing with getClass() rather than instanceof means an instance of a subclass never
		// equals an instance of this class.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		EpgCacDataModel that = (EpgCacDataModel) o;
		return startMinute == that.startMinute &&
				durationMinutes == that.durationMinutes &&
				isRecordable == that.isRecordable &&
				TextUtils.equals(description, that.description) &&
				episodeNumber == that.episodeNumber &&
				startTime == that.startTime &&
				endTime == that.endTime &&
				Objects.equals(imageUrl, that.imageUrl) &&
				alternateClickAction == that.alternateClickAction &&
				clickAction == that.clickAction;
	}

	@Override
	public final int hashCode() {
		// This uses the same fields as equals, so models that are equal always produce the same
		// hash.
		return Objects.hash(super.hashCode(), description, episodeNumber, startTime, endTime,
				imageUrl, startMinute, durationMinutes, isRecordable, alternateClickAction, clickAction);
	}

	/**
	 * Only the superclass state is copied from item; every field declared here starts at its Java
	 * default of null, 0 or false.
	 */
	public EpgCacDataModel(EpgDataModel item) {
		super(item);
	}
}
