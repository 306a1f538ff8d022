/*
 * Waits for a network at startup. onStart shows the waiting text, posts a 30-second timeout and
 * observes the network state, and onStop undoes all three. The skip button logs an analytics event
 * with the current network state and then calls startLogin. startLogin moves to the logging-in
 * screen and resumes the client session.
 */
package com.torteria.tvbox.core.login;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.fragment.callbacks.FragmentRunnable;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.net.FbAnalytics;

import mv.medianet.app.androidtv.R;

import app.observers.CallbackObserver;

public class NetWaitFragment extends Fragment implements View.OnClickListener {

    public TextView progressText = null;
    public AppCompatButton skipButton = null;
    public ProgressBar progressBar = null;
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final FragmentRunnable timeoutRunnable = new FragmentRunnable(this, 4);
    public final CallbackObserver netStateListener = new CallbackObserver(this, 14);

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_netwait, container, false);
        progressText = view.findViewById(R.id.progressText);
        skipButton = view.findViewById(R.id.skipNetWaitBtn);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    /**
     * Navigation runs first. If it throws, for example because the view is gone, the method
     * returns without resuming the session, so no login starts from a fragment that could not
     * leave this screen.
     */
    public final void startLogin() {
        try {
            Navigation.findNavController(getView()).navigate(R.id.action_to_loggingInFragment, null, null);
        } catch (Exception e) {
            return;
        }

        final TVBoxApplication app = CoreApplication.instance;
        if (app.mwClient != null) {
            app.initDeviceId();
            //the client id is picked from the array depending on TV mode
            final int clientIdIndex = CoreUtils.isTvMode() ? 1 : 0;
            final TypedArray clientIds = app.getResources().obtainTypedArray(R.array.mw_client_ids);
            // getString can return null for a missing entry, and it is then passed on as an empty
            // string.
            final String clientId = clientIds.getString(clientIdIndex);
            // The string is read before the array is recycled, as TypedArray requires.
            clientIds.recycle();
            app.mwClient.resumeSession(clientId == null ? "" : clientId);
        }
    }

    @Override
    public final void onClick(final View sender) {
        final CoreApplication app = CoreApplication.instance;
        //notify that user cancelled network wait and moved on
        final Pair netState = app.netMonitor.getStateInfo();
        final Bundle params = new Bundle();
        // The value is the monitor's state pair joined as first/second, with a dash when second is
        // empty, so a pair of A and an empty string becomes A/-. The result is then shortened by
        // FbAnalytics.truncateString.
        params.putString("net_state", FbAnalytics.truncateString(netState.first + "/"
                + (TextUtils.isEmpty((CharSequence) netState.second) ? "-" : (String) netState.second)));
        app.analytics.logEvent("medianet_no_net_on_start", params);
        // The event is logged before startLogin, so it is recorded even if navigation then fails.
        startLogin();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // progressText, skipButton and progressBar are used without null checks, so the layout
        // must provide all three.
        progressText.setText(R.string.waiting_for_net);

        skipButton.setOnClickListener(this);

        progressBar.requestFocus();

        final CoreApplication app = CoreApplication.instance;
        // The timeout is posted on the main looper. It is removed in onStop so it never fires after
        // stop.
        timeoutHandler.postDelayed(timeoutRunnable, 30000L);
        app.networkState.observeForever(netStateListener);
    }

    @Override
    public final void onStop() {
        // Removing both the observer and the pending timeout balances onStart, so a restart posts
        // a fresh 30-second timeout instead of adding a second one.
        CoreApplication.instance.networkState.removeObserver(netStateListener);
        timeoutHandler.removeCallbacks(timeoutRunnable);
        skipButton.setOnClickListener(null);
        super.onStop();
    }

}
