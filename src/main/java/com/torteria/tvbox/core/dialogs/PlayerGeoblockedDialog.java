/*
 * Notice that playback is blocked by region, built on the base notification dialog. An optional
 * description is stored at construction, and in onResume it chooses one of three message strings.
 * The confirm button gets its own label.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class PlayerGeoblockedDialog extends NotificationDialog
{
    public final String description;
    /**
     * Selects which format string wraps description; it has no effect when description is null or
     * empty.
     */
    public final boolean descriptionInferred;

    public PlayerGeoblockedDialog()
    {
        super("PlayerGeoblockedDialog", CoreUtils.isTvMode());

        this.description = null;
        this.descriptionInferred = false;
    }

    public PlayerGeoblockedDialog(String description, boolean descriptionInferred)
    {
        super("PlayerGeoblockedDialog", CoreUtils.isTvMode());

        this.description = description;
        this.descriptionInferred = descriptionInferred;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.common_dialog_player_geoblocked_title);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty covers both null and "", so the no-argument constructor always
            // falls through to the plain message.
            if (!TextUtils.isEmpty(description))
            {
                // The description becomes the single format argument of whichever string is
                // chosen.
                messageView.setText(getString(descriptionInferred ?
                        R.string.common_dialog_player_geoblocked_message_with_inferred_desc :
                        R.string.common_dialog_player_geoblocked_message_with_desc, description));
            }
            else
            {
                messageView.setText(R.string.common_dialog_player_geoblocked_message);
            }
        }

        if (confirmButton != null)
        {
            confirmButton.setText(R.string.common_dialog_player_geoblocked_confirm);
        }
    }
}
