/*
 * LiveData observer that routes middleware client state to the logging-in fragment. Kind 0 handles
 * every state it is given. Other kinds react to a pending-init flag by re-reading the
 * application's current client state.
 */
package app.login.callbacks;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.login.LoggingInFragment;
import com.torteria.tvbox.core.mw.MwClientState;

public final class LoggingInObserver implements Observer {
    public final int kind;
    public final LoggingInFragment fragment;

    public LoggingInObserver(LoggingInFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (kind) {
            case 0:
                MwClientState state = (MwClientState) object;
                fragment.handleClientState(state);
                break;
            default:
                // The Boolean value is not inspected, so any change, true or false, triggers the
                // re-check below.
                Boolean finishedPendingInit = (Boolean) object;
                // RESUMED is the highest lifecycle state, so this passes only while the fragment
                // is resumed. State changes arriving at other times are not handled here and are
                // picked up on a later flag change.
                if (fragment.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    MwClientState currentState = (MwClientState) CoreApplication.instance.clientState.getValue();
                    fragment.handleClientState(currentState);
                }
                break;
        }
    }
}
