/*
 * Overrides the base EPG fragment's two loading hooks so that neither loads data: requesting
 * events opens the demo dialog, and requesting channels navigates to the player.
 */
package com.torteria.tvbox.horizontalEpg;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.horizontalEpg.CoreHoriEpgFragment;

import mv.medianet.app.androidtv.R;

public class HoriEpgFragment extends CoreHoriEpgFragment
{
    @Override
    public final void loadEpgEvents()
    {
        Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
    }

    @Override
    public final void loadChannels()
    {
        Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment, null, null);
    }
}
