/*
 * Confirmation dialog asking whether to leave the player. It only overrides onResume, to fill the
 * base dialog's title and message views and to show the cancel button.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class PlayerExitDialog extends NotificationDialog
{
    public PlayerExitDialog()
    {
        super("PlayerExitDialog", CoreUtils.isTvMode());
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.exit_player_dialog_title);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.exit_player_dialog_message);
        }

        if (cancelButton != null)
        {
            cancelButton.setVisibility(View.VISIBLE);
            // Initial focus lands on cancel rather than on confirm.
            cancelButton.requestFocus();
        }
    }
}
