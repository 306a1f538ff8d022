/*
 * Shows a fixed notice that an archive activation failed. It fills the title, message and confirm
 * label after the base onResume has cleared them.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class ArchiveActivationFailedDialog extends NotificationDialog {

    public ArchiveActivationFailedDialog(String tag, boolean is10FootUiMode) {
        super(tag, is10FootUiMode);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.common_dialog_archive_activation_failed_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.common_dialog_archive_activation_failed_message);
        }
        // Uses the platform's own OK string rather than an app resource.
        if (this.confirmButton != null)
            this.confirmButton.setText(android.R.string.ok);
    }
}
