/*
 * Replaces the texts of the session-limit dialog on every resume, after the base class has set its
 * own. The message is shown with the link text, cancel becomes a visible close button, and confirm
 * gets its final label and the focus.
 */
package com.torteria.tvbox.dialogs;

import android.view.View;

import com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog;

import mv.medianet.app.androidtv.R;

/**
 * Variant of {@link com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog} with a link message
 * and a confirm button that gets the focus.
 */
public class PlayerSessionLimitLinkDialog extends PlayerSessionLimitDialog
{
    @Override
    public final void onResume()
    {
        super.onResume();

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.common_dialog_player_session_limit_link_message);
        }

        if (confirmButton != null)
            confirmButton.setText(R.string.action_buy);

        if (cancelButton != null)
        {
            cancelButton.setText(R.string.common_dialog_player_session_limit_close);
            cancelButton.setVisibility(View.VISIBLE);
        }

        // Runs after the buy label was set above, so the link-confirm text is what the confirm
        // button ends up showing.
        if (confirmButton != null)
        {
            confirmButton.setText(R.string.common_dialog_player_session_limit_link_confirm);
            confirmButton.requestFocus();
        }
    }
}
