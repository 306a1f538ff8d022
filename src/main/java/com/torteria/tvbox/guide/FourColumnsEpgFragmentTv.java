package com.torteria.tvbox.guide;

import android.text.TextUtils;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;
import com.torteria.tvbox.smartrows.NoInputSearchFragmentArgs;

import mv.medianet.app.androidtv.R;

/**
 * TV programme guide in four columns (genres, channels, dates, events).
 */
public class FourColumnsEpgFragmentTv extends FourColumnsEpgFragment
{
	@Override
	public void onPlaybackStarted()
	{
		// Uses the global action, so the player opens from wherever the guide sits in the graph.
		Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}

	@Override
	public void showRestrictedMessage()
	{
		Navigation.findNavController(requireView()).navigate(R.id.appInDemoDialog, null, null);
	}

	/** Searches for the event's title, as the event details do; an empty title does nothing. */
	@Override
	public void onShowSimilar(String text)
	{
		if (!TextUtils.isEmpty(text))
			Navigation.findNavController(requireView()).navigate(R.id.noInputSearchFragment, new NoInputSearchFragmentArgs.Builder().setQuery(text).build().toBundle(), null);
	}
}
