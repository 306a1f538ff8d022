/*
 * Shows the demo-mode notice with both a confirm and a cancel button. Unlike the base class, any
 * click simply dismisses, so the listener hears onDismissed and never onConfirmed.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class CoreAppInDemoDialog extends NotificationDialog {

    /**
     * Always true, since the only constructor sets it. It decides whether the cancel button, which
     * the base onResume hides, is shown again.
     */
    public final boolean showCancel;

    public CoreAppInDemoDialog() {
        super("CoreAppInDemoDialog", CoreUtils.isTvMode());
        this.showCancel = true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.demo_dialog_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.demo_dialog_message);
        }
        if (this.confirmButton != null) {
            this.confirmButton.setText(R.string.demo_dialog_confirm);
            this.confirmButton.setVisibility(View.VISIBLE);
        }
        if (this.cancelButton != null && this.showCancel) {
            this.cancelButton.setText(R.string.demo_dialog_cancel);
            this.cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
