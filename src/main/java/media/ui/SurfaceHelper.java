/*
 * Static wrappers over newer platform APIs: two empty methods, a SurfaceSyncGroup with a fixed
 * name, a discarded DeletionRequest builder and a SurfaceView lifecycle setting.
 */
package media.ui;

import android.adservices.measurement.DeletionRequest;
import android.view.SurfaceView;
import android.window.SurfaceSyncGroup;

public abstract class SurfaceHelper {
    public static void noOp() {
    }

    public static void emptyStub() {
    }

    public static SurfaceSyncGroup newSurfaceSyncGroup() {
        return new SurfaceSyncGroup("exo-sync-b-334901521");
    }

    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }

    public static void enableSurfaceLifecycle(SurfaceView view) {
                view.setSurfaceLifecycle(2);
    }
}
