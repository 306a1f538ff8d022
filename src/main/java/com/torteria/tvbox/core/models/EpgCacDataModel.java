package com.torteria.tvbox.core.models;

import android.text.TextUtils;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.Objects;

/**
 * Value equality extends the parent's; all fields compared must also be hashed so equal models
 * land in the same hash bucket.
 */
public class EpgCacDataModel extends EpgDataModel {
	public String description;
	public int episodeNumber;
	public String startTime;
	public String endTime;
	public String imageUrl;
	public int startMinute;
	public int durationMinutes;
	public boolean isRecordable;
	public ClickAction primaryAction;
	public ClickAction secondaryAction;
	public String primaryActionText;
	public String secondaryActionText;
	public String statusText;
	public String detailText;
	public float progress;
	public int progressStart;
	public int progressEnd;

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
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		EpgCacDataModel that = (EpgCacDataModel) o;
		return startMinute == that.startMinute &&
				durationMinutes == that.durationMinutes &&
				isRecordable == that.isRecordable &&
				TextUtils.equals(description, that.description) &&
				episodeNumber == that.episodeNumber &&
				startTime.equals(that.startTime) &&
				endTime.equals(that.endTime) &&
				imageUrl.equals(that.imageUrl) &&
				primaryAction == that.primaryAction &&
				secondaryAction == that.secondaryAction;
	}

	@Override
	public final int hashCode() {
		// Hashes the same fields equals compares; progress, text and status fields are left out of
		// both, so changing only those keeps two models equal.
		return Objects.hash(super.hashCode(), description, episodeNumber, startTime, endTime,
				imageUrl, startMinute, durationMinutes, isRecordable, primaryAction, secondaryAction);
	}

	public EpgCacDataModel(EpgDataModel item) {
		super(item);
	}
}
