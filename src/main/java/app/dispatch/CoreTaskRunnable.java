/*
 * Runnable whose int arg picks the work: 0, 1 and 2 do nothing, and any other value calls
 * setCredentials with two empty strings and true on CoreApplication.instance, then initMwClient.
 * The two-argument constructor ignores its owner.
 */
package app.dispatch;

import com.torteria.tvbox.core.CoreApplication;

public final class CoreTaskRunnable implements Runnable {
    public final int arg;

    public CoreTaskRunnable(int arg) {
        this.arg = arg;
    }

    private final void doNothing() {}

    private final void ignore() {}

    @Override
    public final void run() {
        switch (this.arg) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                CoreApplication application = CoreApplication.instance;
                application.setCredentials("", "", true);
                application.initMwClient();
                break;
        }
    }

    public CoreTaskRunnable(Object owner, int arg) {
        this.arg = arg;
    }
}
