package app.navigation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavBackStackEntry;

import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.player.PlayerFragment;

/**
 * Kind 0 treats target as a PlayerFragment. A target of the wrong type fails with a
 * ClassCastException when the first event arrives.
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
                // On destroy, the fragment's delayedRunnable is removed from the entry's lifecycle,
                // so the entry no longer keeps the fragment alive.
                if (event.equals(Lifecycle.Event.ON_DESTROY))
                    entry.getLifecycle().removeObserver(playerFragment.delayedRunnable);
                break;
        }
    }
}
