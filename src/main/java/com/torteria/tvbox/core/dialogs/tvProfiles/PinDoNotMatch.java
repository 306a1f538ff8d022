/*
 * Notification dialog that, on every resume, sets its title to the PIN-mismatch text and makes its
 * confirm button visible, skipping either view while it is still null.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.androidtv.R;

public class PinDoNotMatch extends NotificationDialog {

    public PinDoNotMatch() {
        super("PinDoNotMatch", true);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null) {
            titleView.setText(R.string.profile_pin_not_match);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

}
