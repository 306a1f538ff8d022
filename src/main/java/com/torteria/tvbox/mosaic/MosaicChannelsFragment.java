package com.torteria.tvbox.mosaic;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mosaic.CoreMosaicChannelsFragment;

import mv.medianet.app.androidtv.R;

/**
 * Mosaic of live channel tiles; a clicked channel that passes the lock check plays full screen.
 */
public class MosaicChannelsFragment extends CoreMosaicChannelsFragment
{
	@Override
	public final void reloadChannels()
	{
		// The item goes to the application first, so the player screen has something to play when
		// it opens.
		CoreApplication.instance.resumeBookmark(pendingItem, false);
		Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null);
	}
}
