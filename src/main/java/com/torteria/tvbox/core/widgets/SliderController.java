package com.torteria.tvbox.core.widgets;

import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.slider.Slider;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.BasePlayerFragment;

import io.reactivex.rxjava3.disposables.Disposable;

import player.input.SliderChangeListener;

/**
 * Drives the volume and brightness sliders: moving one sets the music volume or the window
 * brightness, and while the owner is started the volume slider follows the music volume.
 */
public class SliderController implements DefaultLifecycleObserver
{
	public final Slider volumeSlider;
	public final Slider brightnessSlider;
	/** The player screen whose controls stay up while a slider moves; set as listener */
	public BasePlayerFragment playerFragment = null;
	public Disposable volumeSubscription = null;

	public SliderController(Slider volumeSlider, Slider brightnessSlider, Lifecycle lifecycle)
	{
		this.volumeSlider = volumeSlider;
		this.brightnessSlider = brightnessSlider;

		// Either slider may be null. A missing one gets no listener, and handleValue returns early
		// without a volume slider.
		if (volumeSlider != null)
			volumeSlider.addOnChangeListener(new SliderChangeListener(this, 0));

		if (brightnessSlider != null)
			brightnessSlider.addOnChangeListener(new SliderChangeListener(this, 1));

		// The subscription below lives only between onStart and onStop of this lifecycle.
		lifecycle.addObserver(this);
	}

	public final BasePlayerFragment getListener()
	{
		return playerFragment;
	}

	public final void setListener(BasePlayerFragment listener)
	{
		playerFragment = listener;
	}

	@Override
	public void onStart(@NonNull LifecycleOwner owner)
	{
		final CoreApplication application = CoreApplication.instance;

		// Shows the current volume at once, before the subject sends any change.
		if (application.audioManager != null)
			handleValue(application.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Disposed and cleared in onStop, so each start makes one new subscription.
		volumeSubscription = application.volumeSubject.subscribe(new SliderValueConsumer(this));
	}

	@Override
	public void onStop(@NonNull LifecycleOwner owner)
	{
		if (volumeSubscription != null) {
			volumeSubscription.dispose();
			volumeSubscription = null;
		}
	}

	/** Shows a music volume on the volume slider, as a share of the maximum */
	public final void handleValue(Integer volume)
	{
		final AudioManager audioManager = CoreApplication.instance.audioManager;

		if (volumeSlider == null || audioManager == null)
			return;

		final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// A max of 0 would divide by zero. The share is clamped to 0..1; for example, volume 7 of
		// max 15 gives about 0.47.
		if (max > 0)
			volumeSlider.setValue(Math.max(0.0f, Math.min(1.0f, volume / (float) max)));
	}
}
