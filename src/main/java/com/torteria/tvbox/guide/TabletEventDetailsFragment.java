/*
 * Tablet event details screen whose only change is opening the player through the global player
 * action.
 */
package com.torteria.tvbox.guide;

import androidx.navigation.Navigation;

import mv.medianet.app.androidtv.R;

public class TabletEventDetailsFragment extends EventDetailsFragment
{
	@Override
	public final void navigateToPlayer()
	{
		Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment,null,null);
	}
}
