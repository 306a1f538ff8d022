package app.navigation;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.player.PlayerFragment;

import java.util.List;

/**
 * Serves two roles chosen by kind: 0 treats target as a PlayerFragment, any other value treats it
 * as a FragmentNavigator. A target of the wrong type fails with a ClassCastException when the
 * first event arrives.
 */
public final class NavEntryObserver implements LifecycleEventObserver {
    public final Object target;
    public final NavBackStackEntry entry;
    public final int kind;

    public NavEntryObserver(Object target, NavBackStackEntry entry, int kind) {
        this.kind = kind;
        this.target = target;
        this.entry = entry;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        int kind = this.kind;
        NavBackStackEntry entry = this.entry;
        Object target = this.target;
        switch (kind) {
            case 0:
                BasePlayerFragment playerFragment = (PlayerFragment)target;
                // On destroy, the fragment's delayedRunnable is passed to b on the entry's y.j, so
                // the fragment no longer has to outlive that call.
                if (event.equals(Lifecycle.Event.ON_DESTROY))
                    entry.y.j.b(playerFragment.delayedRunnable);
                break;
            default:
                Navigator navigator = (FragmentNavigator)target;
                int j = FragmentNavigator.j;

                // The transition is marked complete on resume only while the entry is still in the
                // list held by e. An entry that has already left the list is not marked a second
                // time from here.
                if (event == Lifecycle.Event.ON_RESUME
                        && ((List<?>) navigator.b().e.getValue())
                        .contains(entry)) {
                    if (FragmentNavigator.n()) {
                        Log.v("FragmentNavigator", "Marking transition complete for entry "
                                + entry + " due to fragment " + lifecycleOwner
                                + " view lifecycle reaching RESUMED");
                    }
                    navigator.b().b(entry);
                }
                // Destroy marks the transition complete without checking the list, so an entry
                // whose view is torn down before it resumes still gets completed.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (FragmentNavigator.n()) {
                        Log.v("FragmentNavigator", "Marking transition complete for entry "
                                + entry + " due to fragment " + lifecycleOwner
                                + " view lifecycle reaching DESTROYED");
                    }
                    navigator.b().b(entry);
                }
                break;
        }
    }
}
