package com.torteria.tvbox.player;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A device's audio output: it plays what it is given at the pace of the clock. (Robolectric's own counts every written
 * frame as played at once, so a player would run through a whole stream in no time and end it.)
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;
	private long played;
	private long since = -1;

	@Implementation
	@Override
	protected int getPlaybackHeadPosition() {
		long now = SystemClock.uptimeMillis();
		if (since >= 0)
			played += (now - since) * track.getSampleRate() / 1000;
		since = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? now : -1;
		played = Math.min(played, super.getPlaybackHeadPosition());
		return (int) played;
	}

	@Implementation
	@Override
	protected void flush() {
		super.flush();
		played = 0;
	}
}
