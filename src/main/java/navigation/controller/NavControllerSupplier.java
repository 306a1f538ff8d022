/*
 * Function0 bound to one NavController, with a mode that picks the work. Mode 0 recomputes whether
 * the controller's back-press callback f is enabled: only when flag g is set and the back stack
 * deque holds more than one entry whose destination is not a NavGraph. It returns Unit. Any other
 * mode builds a new NavInflater from the controller's a field and b.r.
 */
package navigation.controller;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;

public final class NavControllerSupplier implements Function0 {
    public final int mode;
    public final NavController navController;

    public NavControllerSupplier(NavController navController, int mode) {
        this.mode = mode;
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                boolean backHandlingEnabled = this.navController.g;
                NavController navController = this.navController;
                OnBackPressedCallback onBackPressedCallback = navController.f;
                boolean shouldEnable = false;
                if (backHandlingEnabled) {
                    ArrayDeque arrayDeque = navController.b.f;
                    int i = 0;
                    // An empty deque skips the loop and leaves the count at 0.
                    if (arrayDeque == null || !arrayDeque.isEmpty()) {
                        // Counts back stack entries whose destination is not a graph
                        for (Object obj : arrayDeque) {
                            if (!(((NavBackStackEntry) obj).s instanceof NavGraph)) {
                                i++;
                                // The count only turns negative by wrapping past
                                // Integer.MAX_VALUE, and this check turns that into an
                                // ArithmeticException.
                                if (i < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                    }
                    // Example: a stack of [graph, A, B] counts 2 and enables the callback; [graph,
                    // A] counts 1 and disables it.
                    shouldEnable = i > 1;
                }
                // Runs when g is false too, so turning handling off always disables the callback.
                onBackPressedCallback.setEnabled(shouldEnable);
                return Unit.INSTANCE;
            default:
                boolean staticFlag = NavController.i;
                return new NavInflater(this.navController.a, this.navController.b.r);
        }
    }
}
