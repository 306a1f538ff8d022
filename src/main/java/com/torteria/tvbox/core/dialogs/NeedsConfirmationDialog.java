/*
 * Shows a fixed notice that confirmation is needed. It sets only the title and message, so the
 * confirm button keeps whatever label it already had.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class NeedsConfirmationDialog extends NotificationDialog {

    public NeedsConfirmationDialog(boolean is10FootUiMode) {
        super("NeedsConfirmationDialog", is10FootUiMode);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.common_dialog_needs_confirmation_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.common_dialog_needs_confirmation_message);
        }
    }
}
