/*
 * Wraps one media track group as a list entry and classifies it as video, audio or subtitles from
 * the sample MIME types of its formats, keeping audio and subtitle traits as bits in flags.
 * getLabel turns a model into display text: video by format height, other types by the group's
 * language, and a model with no group gives the subs-off text. Two copy constructors duplicate a
 * model, one of them for a given format index and auto choice, and getId exposes sortKey as the
 * list id.
 */
package com.torteria.tvbox.player.models;

import android.content.Context;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;

import com.torteria.tvbox.common.DataModel;
import com.torteria.tvbox.player.utils.LangUtils;

import java.util.Objects;

import mv.medianet.app.androidtv.R;

public class TrackDataModel implements DataModel {

	public enum Type {
		VIDEO,
		AUDIO,
		SUBTITLES,
		UNKNOWN
	}

	/**
	 * sortKey is also the id returned by getId, so entries in one list need distinct keys.
	 */
	public long sortKey = Integer.MAX_VALUE;
	public Type type = Type.UNKNOWN;
    public int flags = 0;
    public TrackGroup trackGroup = null;
	public boolean selected = false;
	public int trackIndex = -1;
	public boolean isAuto = false;

	public TrackDataModel(TrackGroup trackGroup, long sortKey) {
		this.trackGroup = trackGroup;
		this.sortKey = sortKey;
		this.selected = false;
        flags = 0;
        // A null group leaves the type at SUBTITLES, which makes this the entry that getLabel
        // shows with the subs-off string.
        type = Type.SUBTITLES;
        if (trackGroup == null)
            return;
        type = Type.UNKNOWN;
		// The first format with a recognized MIME type decides the type and flags and ends the
		// constructor; formats of other types are skipped, and if none matches, the type stays
		// UNKNOWN.
		for (int i = 0; i < trackGroup.length; i++) {
            final Format format = trackGroup.getFormat(i);
            if (format == null)
                continue;
			final int roleFlags = format.roleFlags;
			final String sampleMime = format.sampleMimeType;
			if (MimeTypes.isText(sampleMime)
					|| MimeTypes.APPLICATION_CEA608.equals(sampleMime)
					|| MimeTypes.APPLICATION_CEA708.equals(sampleMime)
					|| MimeTypes.APPLICATION_SUBRIP.equals(sampleMime)
					|| MimeTypes.APPLICATION_TTML.equals(sampleMime)
					|| MimeTypes.APPLICATION_TX3G.equals(sampleMime)
					|| MimeTypes.APPLICATION_MP4VTT.equals(sampleMime)
					|| MimeTypes.APPLICATION_MP4CEA608.equals(sampleMime)
					|| MimeTypes.APPLICATION_RAWCC.equals(sampleMime)
					|| MimeTypes.APPLICATION_VOBSUB.equals(sampleMime)
					|| MimeTypes.APPLICATION_PGS.equals(sampleMime)
					|| MimeTypes.APPLICATION_DVBSUBS.equals(sampleMime)) {
				type = Type.SUBTITLES;
				// role flags 0x400 / 0x800: sound descriptions or transcribed dialog
                if ((roleFlags & 0x400) > 0 || (roleFlags & 0x800) > 0)
                    flags |= 1;
				return;
			} else if (MimeTypes.isAudio(sampleMime)) {
				type = Type.AUDIO;
				// surround-capable codecs
                if (MimeTypes.AUDIO_AC3.equals(sampleMime) || MimeTypes.AUDIO_E_AC3.equals(sampleMime) || MimeTypes.AUDIO_E_AC3_JOC.equals(sampleMime) || MimeTypes.AUDIO_DTS.equals(sampleMime) || MimeTypes.AUDIO_DTS_HD.equals(sampleMime))
					flags |= 8;
				// more than two channels
                if (format.channelCount != Format.NO_VALUE && format.channelCount > 2)
					flags |= 4;
				// role flag 0x200: describes video
				if ((roleFlags & 0x200) > 0)
					flags |= 2;
				return;
            } else if (MimeTypes.isVideo(sampleMime)) {
				type = Type.VIDEO;
				return;
			}
		}
	}

	public final String getLabel(Context context) {
        if (type == Type.VIDEO) {
			if (isAuto)
				return "Auto";

			// trackIndex -1 means no format was chosen and gives "Unknown"; the upper bound keeps
			// getFormat within the group.
			if (trackIndex != -1 && trackIndex < trackGroup.length) {
				final Format format = trackGroup.getFormat(trackIndex);
				final int height = format.height;
				// A height falls to the highest threshold it reaches, so 1440 gives "Full HD,
				// 1080p" and anything under 360 gives "240p".
				if (height >= 2160)
					return "4k, 2160p";
				else if (height >= 1080)
					return "Full HD, 1080p";
				else if (height >= 720)
					return "HD, 720p";
				else if (height >= 576)
					return "SD, 576p";
				else if (height >= 480)
					return "SD, 480p";
				else if (height >= 360)
					return "360p";
				else
					return "240p";
			}
			return "Unknown";
		} else {
            // Audio, subtitle and unknown types all take this branch.
            if (trackGroup != null)
                return LangUtils.getTrackLanguage(trackGroup, context);
            return context.getString(R.string.subs_off);
        }
    }

	public TrackDataModel(TrackDataModel src) {
		sortKey     = src.sortKey;
		trackGroup  = src.trackGroup;
		type        = src.type;
		selected   = src.selected;
        flags       = src.flags;
        isAuto      = src.isAuto;
        trackIndex  = src.trackIndex;
	}

	/**
	 * Copies every field from src except trackIndex and isAuto, which take the given values; the
	 * track group reference is shared with src.
	 */
	public TrackDataModel(TrackDataModel src, int trackIndex, boolean isAuto) {
		sortKey     = src.sortKey;
		trackGroup  = src.trackGroup;
		type        = src.type;
		selected   = src.selected;
		flags       = src.flags;
		this.isAuto = isAuto;
		this.trackIndex = trackIndex;
	}

	@Override
    public final long getId() {
        return sortKey;
    }

	@Override
	public final boolean equals(Object another) {
		if (another == null || !(another instanceof TrackDataModel DM_another))
			return false;
		// type and flags are not compared; hashCode hashes the same five fields, so equal models
		// hash alike.
		return sortKey == DM_another.sortKey && Objects.equals(trackGroup, DM_another.trackGroup) && selected == DM_another.selected && trackIndex == DM_another.trackIndex && isAuto == DM_another.isAuto;
	}

	@Override
	public final int hashCode() {
		return Objects.hash(sortKey, trackGroup, selected, trackIndex, isAuto);
	}
}
