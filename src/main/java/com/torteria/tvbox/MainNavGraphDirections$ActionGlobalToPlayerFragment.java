/*
 * Describes the navigation to the player screen with one boolean argument, "rotateToExit", held in
 * the public arguments map and copied into a Bundle by getArguments when navigation runs. The
 * class has no setter for this key, so it can only be set by writing to the map directly.
 */
package com.torteria.tvbox;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class MainNavGraphDirections$ActionGlobalToPlayerFragment implements NavDirections {
    /**
     * Keys are argument names. The value under "rotateToExit" must be a Boolean, or the unboxing
     * casts in getArguments and the getter throw ClassCastException.
     */
    public final HashMap arguments = new HashMap();

    // the int argument is not used
    public MainNavGraphDirections$ActionGlobalToPlayerFragment(int ignored) {
        this();
    }

    private MainNavGraphDirections$ActionGlobalToPlayerFragment() {
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // The bundle always carries the key. When nothing was stored, the receiving side gets
        // false rather than no value.
        if (arguments.containsKey("rotateToExit")) {
            result.putBoolean("rotateToExit", (boolean) arguments.get("rotateToExit"));
        } else {
            result.putBoolean("rotateToExit", false);
        }
        return result;
    }

    /**
     * Like the bundle path, this getter returns false when the key is absent, which
     * equals, hashCode and toString rely on.
     */
    public boolean getRotateToExit() {
        if (!arguments.containsKey("rotateToExit")) {
            return false;
        }
        return (boolean) arguments.get("rotateToExit");
    }

    @Override
    public int getActionId() {
        return R.id.action_global_to_playerFragment;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToPlayerFragment that = (MainNavGraphDirections$ActionGlobalToPlayerFragment) object;
        // Presence is compared before the value. An explicit false and an absent key therefore
        // make the objects unequal, although both produce the same hash code.
        if (arguments.containsKey("rotateToExit") != that.arguments.containsKey("rotateToExit")) {
            return false;
        }
        if (getRotateToExit() != that.getRotateToExit()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Worked example: result starts at 1, becomes 32 for true or 31 for false, and then ends
        // as 992 or 961 plus the action id.
        result = 31 * result + (getRotateToExit() ? 1 : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionGlobalToPlayerFragment(actionId=" + getActionId() + "){"
            + "rotateToExit=" + getRotateToExit()
            + "}";
    }
}
