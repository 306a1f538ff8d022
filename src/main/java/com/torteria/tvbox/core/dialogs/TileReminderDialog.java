/*
 * Dialog that toggles a reminder for one EPG event. The constructor looks up an existing reminder
 * once, and that result fixes the dialog's mode. The mode decides the title and message shown in
 * onResume. It also decides whether confirm adds a reminder by channel and event id or deletes the
 * found one by its title.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ReminderDataModel;

import java.util.Date;

import mv.medianet.app.androidtv.R;

/**
 * Shown when user wants to add or remove a reminder for an EPG event
 */
public class TileReminderDialog extends NotificationDialog
{
    public final EpgDataModel epgModel;
    /**
     * Null when no reminder existed at construction. It is never refreshed, so a reminder changed
     * elsewhere while the dialog is open goes unseen.
     */
    public final ReminderDataModel reminderModel;


    public TileReminderDialog(EpgDataModel model)
    {
        super("TileReminderDialog", CoreUtils.isTvMode());

        this.epgModel = model;

        CoreApplication app = CoreApplication.instance;

        // Reminders are matched by channel id and event id, not by start time.
        reminderModel = app.findReminder(model.channelId, model.id);
    }

    @Override
    public final void onClick(View view)
    {
        // Confirm toggles the reminder and closes the dialog; any other view falls back to the
        // base click handling.
        if (view == confirmButton)
        {
            CoreApplication app = CoreApplication.instance;

            if (reminderModel == null)
                app.addReminder(epgModel.channelId, epgModel.id);
            else
                app.deleteReminder(reminderModel.title);

            dismiss();
        }
        else
        {
            super.onClick(view);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
        {
            titleView.setText(reminderModel == null ? R.string.action_add_reminder : R.string.action_rm_reminder);
        }

        Date date = new Date(epgModel.startTime);
        // Date reads startTime as milliseconds since the epoch, and shortDateFormat is used only
        // after initFormats(false) has run.
        DateUtils.initFormats(false);
        String dateString = DateUtils.shortDateFormat.format(date);

        if (messageView != null)
        {
            int resource = reminderModel == null ? R.string.tile_reminder_add : R.string.tile_reminder_remove;
            String message = getString(resource, dateString);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }

        if (cancelButton != null)
        {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (confirmButton != null)
        {
            confirmButton.requestFocus();
        }
    }
}
