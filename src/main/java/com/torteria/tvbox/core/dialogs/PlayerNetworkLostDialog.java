/*
 * Notice for lost connectivity during playback. On each resume it only sets the title, the message
 * and the confirm-button label, and leaves button behaviour to the base dialog.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

/**
 * Shown when there is no connectivity available during playback
 */

public class PlayerNetworkLostDialog extends NotificationDialog
{
    public PlayerNetworkLostDialog()
    {
        super("PlayerNetworkLostDialog", CoreUtils.isTvMode());
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.common_dialog_player_lost_net_title);

        // Each view reference is checked for null before use, so if one of them is missing only
        // that step is skipped.
        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.common_dialog_player_lost_net_message);
        }

        if (confirmButton != null)
        {
            confirmButton.setText(R.string.common_dialog_player_lost_net_close);
        }
    }
}
