/*
 * Shows a fixed low-battery warning for the remote. It sets only the title and message after the
 * base onResume has cleared them.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

public class BtRemoteBatteryLowDialog extends NotificationDialog {

    public BtRemoteBatteryLowDialog() {
        // The UI mode comes from CoreUtils.isTvMode() when the dialog is built, not from the
        // caller.
        super("BtRemoteBatteryLowDialog", CoreUtils.isTvMode());
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.common_dialog_bt_remote_battery_low_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.common_dialog_bt_remote_battery_low_message);
        }
    }
}
