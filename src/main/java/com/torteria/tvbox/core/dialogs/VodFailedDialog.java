/*
 * Generic VOD failure notice whose tag and TV mode come from the caller. onResume sets a fixed
 * title and message and puts the platform's OK label on the confirm button.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class VodFailedDialog extends NotificationDialog
{
    public VodFailedDialog(String tag, boolean tvMode)
    {
        // The caller's tag goes straight to the base dialog.
        super(tag, tvMode);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.common_dialog_vod_failed_title);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.common_dialog_vod_failed_message);
        }

        if (confirmButton != null)
            confirmButton.setText(android.R.string.ok);
    }
}
