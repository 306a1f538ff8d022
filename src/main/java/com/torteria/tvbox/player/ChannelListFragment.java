/*
 * Reacts to events from the channel list by navigating. When a channel is picked for playback it
 * opens the player. When a channel is blocked it opens the demo dialog.
 */
package com.torteria.tvbox.player;

import android.os.Bundle;
import android.util.Log;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BaseChannelListFragment;

import mv.medianet.app.androidtv.R;

public class ChannelListFragment extends BaseChannelListFragment {
  @Override public final void onPlaybackRequested() {
    try {
      final var navController = Navigation.findNavController(getView());
      // The helper's boolean result picks the pop target below.
      final var hasPlayerInBackStack = CoreUtils.navigateToDestination(navController, R.id.playerFragment);
      final var optionsBuilder = new NavOptions.Builder();
      // Pops inclusively, without saving state. When the helper returned true it pops up to the
      // player entry, otherwise up to the channel switch list. Either way the new player entry
      // replaces it rather than stacking.
      optionsBuilder.setPopUpTo(hasPlayerInBackStack ? R.id.playerFragment : R.id.channelSwitchListFragment, true, false);
      final var options = optionsBuilder.build();

      navController.navigate(R.id.playerFragment, null, options);
    } catch (Exception ex) { Log.w("TVBoxCore", "Cannot nav?! (" + ex.getMessage() + ")"); }
  }
  /**
   * Opens the demo dialog with no arguments and no navigation options.
   */
  @Override public final void onChannelBlocked() { Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null); }

  @Override public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    switch (CoreApplication.instance.platform) {
      case VIEWSSE_MEDIANET:
        break;
    }
  }
}
