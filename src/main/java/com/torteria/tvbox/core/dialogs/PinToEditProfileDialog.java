/*
 * Guards profile editing with the PIN prompt, replacing the generic title with a profile-specific
 * one and adding a message.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class PinToEditProfileDialog extends PinDialog {

    public PinToEditProfileDialog(String expectedPin, boolean is10FootUiMode, boolean readOnly) {
        super(expectedPin, is10FootUiMode, readOnly);
    }

    @Override
    public final void onResume() {
        // Must run after super.onResume(), which sets the generic PIN title.
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.pin_to_edit_profile_title);
        // The PIN prompt leaves the message empty, so this is the only text shown there.
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.pin_to_edit_profile_message);
        }
    }
}
