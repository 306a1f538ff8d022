/*
 * Notification dialog that, on every resume, shows a PIN-length title built from a plural
 * resource, plus the confirm button.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.androidtv.R;

public class PinLength extends NotificationDialog {

    public PinLength() {
        super("PinLength", true);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The same 4 selects the plural form and fills the format argument, so changing it updates
        // both the wording and the number shown.
        final int requiredLength = 4;

        if (titleView != null) {
            // getResources() supplies the resources used to resolve the plural string.
            titleView.setText(getResources().getQuantityString(R.plurals.profile_pin_length, requiredLength, requiredLength));
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

}
