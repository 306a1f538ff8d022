/*
 * Reminder popup offering to watch or cancel. onResume shows the stored title and both buttons.
 * Clicking confirm opens activityClass with dataUri as an ACTION_VIEW intent, and the dialog is
 * then dismissed.
 */
package com.torteria.tvbox.core.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import mv.medianet.app.androidtv.R;

public class ReminderNotificationDialog extends NotificationDialog
{
    public final String title;

    public final Class activityClass;
    public final Uri dataUri;

    public ReminderNotificationDialog(boolean tvMode, String title, Class activityClass, Uri dataUri)
    {
        super("ReminderNotificationDialog", tvMode);

        this.title = title;

        this.activityClass = activityClass;
        this.dataUri = dataUri;
   }

    @Override
    public final void onClick(View view)
    {
        if (view == confirmButton)
        {
            Context context = getActivity();

            Intent intent = new Intent(context, activityClass);
            // With CLEAR_TOP, if an instance of the target activity is already in the task, the
            // activities above it are finished instead of another copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            try
            {
                intent.setData(dataUri);
                // Any failure to set the data or start the activity is swallowed, so the dialog
                // still dismisses.
                context.startActivity(intent, null);
            }
            catch (Exception e) {}
        }

        dismiss();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(title);

        if (confirmButton != null)
        {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.common_dialog_watch);
        }

        if (cancelButton != null)
        {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(android.R.string.cancel);
        }
    }
}
