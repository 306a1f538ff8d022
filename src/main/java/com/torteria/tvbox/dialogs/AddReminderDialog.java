/*
 * Fills a notification dialog with the add-reminder title and message each time it resumes, after
 * the base class has run its own resume. The cancel button is made visible only in TV mode, and
 * each view is used only when it is not null.
 */
package com.torteria.tvbox.dialogs;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.androidtv.R;

/**
 * Dialog with the add reminder title and message.
 */
public class AddReminderDialog extends NotificationDialog
{
    protected AddReminderDialog()
    {
        super(null, false);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.add_reminder_title);

        if ((cancelButton != null) && CoreUtils.isTvMode())
            cancelButton.setVisibility(View.VISIBLE);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.add_reminder_message);
        }
    }
}
