/*
 * Notice that the session limit has been reached, following the same pattern as the geoblocked
 * dialog. An optional description held from construction decides, in onResume, between a plain
 * message and one of two strings that include the description.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

/**
 * Shown when number of generated sessions is limited by MW and this limit is reached
 */

public class PlayerSessionLimitDialog extends NotificationDialog
{
    public final String description;
    /**
     * Unlike the geoblocked dialog's flag, true here selects the _with_desc string and false
     * selects the _with_inferred_desc one.
     */
    public final boolean descriptionProvided;

    public PlayerSessionLimitDialog()
    {
        super("PlayerSessionLimitDialog", CoreUtils.isTvMode());

        this.description = null;
        this.descriptionProvided = false;
    }

    public PlayerSessionLimitDialog(String description, boolean descriptionProvided)
    {
        super("PlayerSessionLimitDialog", CoreUtils.isTvMode());

        this.description = description;
        this.descriptionProvided = descriptionProvided;
    }

    /**
     * Not final, unlike the sibling dialogs, so a subclass may extend this setup.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.common_dialog_player_session_limit_title);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);

            // A null or empty description, as the no-argument constructor leaves it, uses the
            // plain message and ignores descriptionProvided.
            if (!TextUtils.isEmpty(description))
            {
                messageView.setText(getString(descriptionProvided ?
                        R.string.common_dialog_player_session_limit_message_with_desc :
                        R.string.common_dialog_player_session_limit_message_with_inferred_desc, description));
            }
            else
            {
                messageView.setText(R.string.common_dialog_player_session_limit_message);
            }
        }

        if (confirmButton != null)
        {
            confirmButton.setText(R.string.common_dialog_player_session_limit_close);
        }
    }
}
