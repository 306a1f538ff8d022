/*
 * Progress dialog that requests play parameters for assetId when it resumes and shows a spinner
 * with only a cancel button while it waits. The onPlayParams callback stores the URL and token,
 * notifies resultListener and closes the dialog. The pending Call is kept so that onDestroyView
 * can cancel it. Callers read playUrl and playToken once onConfirmed fires.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

/**
 * This dialog is shown while MW generates play parameters during new playback start
 * and result in success or failure.
 */

public class StartingPlaybackDialog extends NotificationDialog implements VodPlayParamsRequest.RequestFinished
{
    public final long      assetId;
    /**
     * Null means no request is in flight; onPlayParams clears it and onDestroyView cancels it.
     */
    public Call            playParamsCall = null;
    public String          playUrl = null;
    public String          playToken = null;

    public    final boolean restartOnFail;

    public StartingPlaybackDialog(long assetId, boolean restartOnFail, boolean tvMode)
    {
        super("StartingPlaybackDialog", tvMode);

        this.assetId        = assetId;
        this.restartOnFail  = restartOnFail;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        if (playParamsCall != null)
        {
            playParamsCall.cancel();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.add_starting_playback_title);

        if (spinner != null)
            spinner.setVisibility(View.VISIBLE);

        if (confirmButton != null)
        {
            confirmButton.setVisibility(View.GONE);
        }

        if (cancelButton != null)
        {
            cancelButton.setVisibility(View.VISIBLE);

            if (!CoreUtils.isTvMode())
                cancelButton.setActivated(true);
        }

        // After onDestroyView cancels the call, the next resume issues a fresh request instead of
        // waiting on a dead one.
        if (playParamsCall == null || playParamsCall.isCanceled())
        {
            playParamsCall = CoreApplication.instance.getVodPlayParams(assetId, this);

            // A null Call means no request could be started, so the dialog closes without
            // notifying resultListener.
            if (playParamsCall == null)
                dismiss();
        }
    }

    @Override
    public final void onPlayParams(String url, String token)
    {
        // Cleared first so the onDestroyView path does not cancel a request that has already completed.
        playParamsCall = null;

        this.playUrl = url;
        this.playToken = token;

        if (resultListener != null)
            resultListener.onConfirmed();

        dismiss();
    }

}
