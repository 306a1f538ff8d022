/*
 * Asks the user to turn on notifications and, on confirm, opens the matching system settings
 * screen. On Android 8.0 and later this is the app's notification page or a single channel's page,
 * and on older releases the general settings screen. The enableFor value picks both the message
 * text and the settings target.
 */
package com.torteria.tvbox.core.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import mv.medianet.app.androidtv.R;

public class NotificationsEnableDialog extends NotificationDialog {

    /**
     * Chooses notifications for the whole app or for one of two app notification channels.
     */
    public enum EnableFor {APP_WIDE, REMINDERS_CHANNEL, GENERIC_NOTIFICATION_CHANNEL}

    public final EnableFor enableFor;

    public NotificationsEnableDialog(EnableFor enableFor, boolean is10FootUiMode) {
        super("TVBoxCore.NotificationsEnableDialog", is10FootUiMode);
        this.enableFor = enableFor;
    }

    @Override
    public final void onClick(View v) {
        if (v == this.confirmButton) {
            int sdkInt = Build.VERSION.SDK_INT;
            String action;
            // Build.VERSION_CODES.O is API 26, where the per-app and per-channel notification
            // settings actions exist.
            if (sdkInt >= Build.VERSION_CODES.O) {
                if (this.enableFor == EnableFor.APP_WIDE)
                    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                else if (this.enableFor == EnableFor.REMINDERS_CHANNEL
                        || this.enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL)
                    action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS;
                else
                    action = null;
            } else {
                // Releases before API 26 lack those actions, so the generic settings screen opens.
                action = Settings.ACTION_SETTINGS;
            }
            Intent intent = new Intent(action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (sdkInt >= Build.VERSION_CODES.O) {
                // The package name tells settings which app to show, and the channel id narrows it
                // further to one channel.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                if (this.enableFor == EnableFor.REMINDERS_CHANNEL)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "puzzleware.app.reminders");
                else if (this.enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "puzzleware.app.generic.notification");
            }
            // Runs before super.onClick, so settings is launched before the listener hears
            // onConfirmed and the dialog dismisses.
            startActivity(intent);
        }
        super.onClick(v);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.notification_dialog_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            // The APP_WIDE text is fixed, while both channel cases insert the channel's display
            // name into a shared format string.
            if (this.enableFor == EnableFor.APP_WIDE)
                this.messageView.setText(R.string.notification_dialog_description_app_wide);
            else if (this.enableFor == EnableFor.REMINDERS_CHANNEL ||
                    this.enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL) {
                Context context = getContext();
                String channel;
                if (this.enableFor == EnableFor.REMINDERS_CHANNEL)
                    channel = context.getString(R.string.notification_channel_name_reminders);
                else if (this.enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL)
                    channel = context.getString(R.string.notification_channel_name_generic_notification);
                else
                    channel = "";
                this.messageView.setText(getString(R.string.notification_dialog_description_channel, channel));
            }
        }
        if (this.confirmButton != null) {
            this.confirmButton.setVisibility(View.VISIBLE);
            this.confirmButton.setText(R.string.notification_dialog_confirm);
        }
    }
}
