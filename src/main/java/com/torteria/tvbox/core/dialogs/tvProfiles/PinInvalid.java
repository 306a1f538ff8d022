/*
 * Notification dialog for a wrong PIN that, on every resume, hides its title, shows the message
 * view with the incorrect-PIN text and makes the confirm button visible, skipping any view that is
 * still null.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.androidtv.R;

public class PinInvalid extends NotificationDialog {

    public PinInvalid() {
        super("PinInvalid", true);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.pin_dialog_error_message_pin_incorrect);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

}
