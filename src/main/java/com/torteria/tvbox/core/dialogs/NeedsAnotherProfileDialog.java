/*
 * Shows a fixed notice that another profile is needed, with the confirm button relabelled as a way
 * back.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class NeedsAnotherProfileDialog extends NotificationDialog {

    protected NeedsAnotherProfileDialog() {
        // Passes a null tag and the non-TV mode, so showDialog adds it untagged and the close icon
        // shows instead of the company logo.
        super(null, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.needs_another_profile_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.needs_another_profile_message);
        }
        if (this.confirmButton != null) {
            this.confirmButton.setVisibility(View.VISIBLE);
            this.confirmButton.setText(R.string.needs_another_profile_go_back);
        }
    }
}
