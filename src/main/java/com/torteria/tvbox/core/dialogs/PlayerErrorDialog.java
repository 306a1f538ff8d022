/*
 * Reports a playback error. When a detail string is given, it goes into the message through one of
 * two format strings.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class PlayerErrorDialog extends NotificationDialog {

    /**
     * Null from the no-argument constructor. A null or empty value falls back to the plain
     * message.
     */
    public final String errorDetail;
    /**
     * Chooses which format string receives the detail, and has no effect when errorDetail is
     * empty.
     */
    public final boolean inferredDescription;

    public PlayerErrorDialog() {
        super("PlayerErrorDialog", CoreUtils.isTvMode());
        this.errorDetail = null;
        this.inferredDescription = false;
    }

    public PlayerErrorDialog(String errorDetail, boolean inferredDescription) {
        super("PlayerErrorDialog", CoreUtils.isTvMode());
        this.errorDetail = errorDetail;
        this.inferredDescription = inferredDescription;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.common_dialog_player_error_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.errorDetail)) {
                // For example, errorDetail "timeout" with inferredDescription true fills the
                // inferred-description format with "timeout".
                int formatId = this.inferredDescription
                        ? R.string.common_dialog_player_error_message_with_inferred_desc
                        : R.string.common_dialog_player_error_message_with_desc;
                this.messageView.setText(getString(formatId, this.errorDetail));
            } else
                this.messageView.setText(R.string.common_dialog_player_error_message);
        }
        // Only the label changes. Confirm still reports onConfirmed and dismisses through the base
        // onClick.
        if (this.confirmButton != null)
            this.confirmButton.setText(R.string.common_dialog_player_error_close);
    }
}
