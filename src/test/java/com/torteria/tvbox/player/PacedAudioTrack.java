package com.torteria.tvbox.player;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * A device's audio output: it takes what fits in its buffer and plays it at the pace of the clock. (Robolectric's own
 * takes everything and counts it as played at once, so a player runs through a stream in no time, or waits forever
 * for its buffer to fill.)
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
		// While playing, it counts frames for the time since the last call; 500 ms at 48000 Hz
		// adds 24000.
		if (since >= 0)
			played += (now - since) * track.getSampleRate() / 1000;
		// The clock stops whenever the track isn't playing, so a pause adds no frames.
		since = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ? now : -1;
		// It is never ahead of what has been written, which the parent's position counts.
		played = Math.min(played, super.getPlaybackHeadPosition());
		return (int) played;
	}

	@Implementation
	@Override
	protected void flush() {
		super.flush();
		// Counting starts afresh with the emptied buffer.
		played = 0;
	}

	@Implementation
	@Override
	protected int native_write_byte(byte[] audioData, int offsetInBytes, int sizeInBytes, int format, boolean isBlocking) {
		// No more than fits is written; the returned count tells the player how much was taken.
		return super.native_write_byte(audioData, offsetInBytes, Math.min(sizeInBytes, free()), format, isBlocking);
	}

	@Implementation
	@Override
	protected int native_write_native_bytes(ByteBuffer audioData, int positionInBytes, int sizeInBytes, int format, boolean blocking) {
		return super.native_write_native_bytes(audioData, positionInBytes, Math.min(sizeInBytes, free()), format, blocking);
	}

	/** The bytes the buffer has room for: its size less what is written and not yet played. */
	private int free() {
		// These are the frames written but not yet played.
		int unplayed = super.getPlaybackHeadPosition() - getPlaybackHeadPosition();
		// Stereo 16-bit PCM gives 2 × 2 = 4 bytes per frame; stereo float gives 2 × 4 = 8.
		int frameBytes = track.getChannelCount() * (track.getAudioFormat() == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
		// It is clamped at 0 so a write is never passed a negative size.
		return Math.max(0, (track.getBufferSizeInFrames() - unplayed) * frameBytes);
	}
}
