/*
 * Shows a fixed notice that a purchase is needed, setting just the title and message.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.androidtv.R;

public class NeedsPurchaseDialog extends NotificationDialog {

    protected NeedsPurchaseDialog() {
        // The false mode shows the close icon rather than the company logo.
        super(null, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.needs_purchase_dialog_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.needs_purchase_dialog_message);
        }
    }
}
