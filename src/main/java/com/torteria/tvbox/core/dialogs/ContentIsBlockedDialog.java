/*
 * Shows a fixed notice that content is blocked, with the confirm button relabelled as a way back.
 * Confirm and close both end in dismiss through the base click handling.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class ContentIsBlockedDialog extends NotificationDialog {

    public ContentIsBlockedDialog(boolean is10FootUiMode) {
        super("ContentIsBlockedDialog", is10FootUiMode);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.content_is_blocked_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.content_is_blocked_message);
        }
        if (this.confirmButton != null) {
            // Visibility is set again here, although the base onResume already shows the confirm
            // button.
            this.confirmButton.setVisibility(View.VISIBLE);
            this.confirmButton.setText(R.string.content_is_blocked_go_back);
        }
    }
}
