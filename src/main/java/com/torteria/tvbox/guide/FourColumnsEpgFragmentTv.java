package com.torteria.tvbox.guide;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;

import mv.medianet.app.androidtv.R;

/**
 * TV programme guide in four columns (genres, channels, dates, events).
 */
public class FourColumnsEpgFragmentTv extends FourColumnsEpgFragment
{
	@Override
	public void onPlaybackStarted()
	{
		Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}

	@Override
	public void showRestrictedMessage()
	{
		Navigation.findNavController(requireView()).navigate(R.id.appInDemoDialog, null, null);
	}
}
