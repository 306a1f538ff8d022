/*
 * Shows a confirm screen that, while the client state is active, sends a user-info request on
 * confirm and then moves on to the main screen or to profile login. The pending request is kept in
 * activationCall so that onStop can cancel it. onResult clears activationCall and then either
 * continues or shows a failure dialog. Both the dialog's confirm and dismiss callbacks also
 * continue the flow. Click listeners exist only between onStart and onStop, so clicks arrive only
 * while the fragment is started.
 */
package com.torteria.tvbox.core.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.ArchiveActivationFailedDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.SetUserInfoRequest;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

public class ArchiveActivationFragment extends Fragment implements View.OnClickListener, SetUserInfoRequest.RequestFinished, NotificationDialog.ResultListener {

    public Button confirmButton = null;
    public Button cancelButton = null;

    public ArchiveActivationFailedDialog failedDialog = null;
    public Call activationCall = null;

    /**
     * If finding the controller or running the action throws, for example when the view is already
     * gone, the error is logged and swallowed, not rethrown.
     */
    public final void navigate(final int actionId) {
        try {
            Navigation.findNavController(getView()).navigate(actionId, null, null);
        } catch (Exception e) {
            Log.w("TVBoxCore", "Cannot nav?! (" + e.getMessage() + ")");
        }
    }

    /**
     * The destination depends on the login state: a logged-in profile goes straight to main,
     * otherwise the user is sent to profile login first.
     */
    public final void navigateNext() {
        if (CoreApplication.instance.profileManager.isLoggedIn())
            navigate(R.id.action_top_to_main);
        else
            navigate(R.id.action_to_profileLoginFragment);
    }

    @Override
    public final void onResult(final boolean success, final RemoteAPI.PuzzlewareUserData data) {
        // The call has finished, so onStop must not cancel it any more.
        activationCall = null;
        // A failure does not stop the flow, because the dialog's onConfirmed and onDismissed both
        // call navigateNext.
        if (!success) {
            // Only one failure dialog is kept, so an older one is dismissed before it is replaced.
            if (failedDialog != null) {
                failedDialog.dismiss();
                failedDialog = null;
            }
            failedDialog = new ArchiveActivationFailedDialog("ArchiveActivationFailedDialog", CoreUtils.isTvMode());
            failedDialog.resultListener = this;
            failedDialog.showDialog(getChildFragmentManager());
        } else
            navigateNext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_archive_activation, container, false);

        confirmButton = view.findViewById(R.id.archiveActivationConfirm);

        cancelButton = view.findViewById(R.id.archiveActivationCancel);

        return view;
    }

    @Override
    public final void onClick(final View sender) {
        // Clicks are ignored entirely while the application's client state is not active.
        if (MwUtils.isActiveState((MwClientState) CoreApplication.instance.clientState.getValue())) {
            if (sender == confirmButton) {
                CoreApplication app = CoreApplication.instance;
                // The request is sent only when the client object exists and its own state is
                // active; otherwise activationCall is reset so the check below moves on at once.
                if (app.mwClient != null && MwUtils.isActiveState(app.mwClient.state)) {
                    final PuzzlewareMW client = app.mwClient;
                    //both the client and this fragment get notified when the request finishes
                    final ArrayList listeners = new ArrayList<>();
                    listeners.add(client);
                    listeners.add(this);
                    final SetUserInfoRequest request = new SetUserInfoRequest();
                    request.service = client.puzzlewareService;
                    request.listeners = listeners;
                    request.notify = true;
                    activationCall = request.start();
                } else
                    activationCall = null;
            }

            // With no call pending, onResult will not run, so the flow continues here. This also
            // covers a cancel click when no request is in flight.
            if (activationCall == null)
                navigateNext();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (confirmButton != null) {
            confirmButton.requestFocus();
            confirmButton.setOnClickListener(this);
            if (!CoreUtils.isTvMode())
                confirmButton.setActivated(true);
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);

            // The cancel button still gets this listener, but it is hidden, so only confirm is
            // reachable on screen.
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onStop() {
        if (confirmButton != null)
            confirmButton.setOnClickListener(null);

        if (cancelButton != null)
            cancelButton.setOnClickListener(null);

        if (failedDialog != null) {
            failedDialog.resultListener = null; //avoid receiving onConfirmed/onDismissed() from this dialog anymore
            failedDialog.dismiss();
            failedDialog = null;
        }

        // Cancelling the in-flight request and dropping the reference means a stopped fragment no
        // longer holds the request.
        if (activationCall != null) {
            activationCall.cancel();
            activationCall = null;
        }

        super.onStop();
    }

    @Override
    public final void onDismissed() {
        failedDialog = null;
        navigateNext();
    }

    @Override
    public final void onConfirmed() {
        failedDialog = null;
        navigateNext();
    }

}
