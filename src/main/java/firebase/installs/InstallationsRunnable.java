/*
 * Runnable that calls a() on the FirebaseInstallations instance given at construction; mode 0 and
 * every other mode run the same steps.
 */
package firebase.installs;

import com.google.firebase.installations.FirebaseInstallations;

public final class InstallationsRunnable implements Runnable {
    public final int mode;
    public final FirebaseInstallations installations;

    /**
     * The installations reference is final and shared by every run call, so repeated runs, on any
     * thread, call a() on the same instance.
     */
    public InstallationsRunnable(FirebaseInstallations installations, int mode) {
        this.mode = mode;
        this.installations = installations;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FirebaseInstallations firebaseInstallations = this.installations;
                Object staticObject = FirebaseInstallations.m;
                firebaseInstallations.a();
                return;
            }
            default: {
                FirebaseInstallations firebaseInstallations = this.installations;
                Object staticObject = FirebaseInstallations.m;
                firebaseInstallations.a();
                return;
            }
        }
    }
}
