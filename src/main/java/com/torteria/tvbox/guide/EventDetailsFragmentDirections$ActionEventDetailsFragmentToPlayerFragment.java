/*
 * Describes the navigation action from event details to the player, holding its one boolean
 * argument, rotateToExit, in a raw map. getArguments writes it into a Bundle, using false when it
 * was never put, and getRotateToExit, equals, hashCode and toString read the same value.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment implements NavDirections
{
    public final HashMap arguments = new HashMap();

    public EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment(int i)
    {
        this();
    }

    @Override
    public final int getActionId()
    {
        return R.id.action_eventDetailsFragment_to_playerFragment;
    }

    @Override
    public final Bundle getArguments()
    {
        Bundle __outBundle = new Bundle();

        // The stored value must be a Boolean; any other type under rotateToExit throws
        // ClassCastException on the cast below.
        if (arguments.containsKey("rotateToExit"))
            __outBundle.putBoolean("rotateToExit", (Boolean) arguments.get("rotateToExit"));
        else
            __outBundle.putBoolean("rotateToExit", false);
        return __outBundle;
    }

    public final boolean getRotateToExit()
    {
        // An absent flag reads as false, the value the bundle carries.
        if (!arguments.containsKey("rotateToExit"))
            return false;
        return (Boolean) arguments.get("rotateToExit");
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        com.torteria.tvbox.guide.EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment that = (com.torteria.tvbox.guide.EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment) other;

        // Presence is compared before the value, so an action with rotateToExit put to false is
        // not equal to one where it was never put.
        if (arguments.containsKey("rotateToExit") != that.arguments.containsKey("rotateToExit"))
            return false;
        if (getRotateToExit() != that.getRotateToExit())
            return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        int result = 1;

        // The flag adds 1 or 0: with rotateToExit true, result is 31 * 1 + 1 = 32 before the
        // action id constant is mixed in.
        result = 31 * result + (getRotateToExit() ? 1 : 0);
        result = 31 * result + 2131427409;
        return result;
    }

    @Override
    public final String toString()
    {
        return "ActionEventDetailsFragmentToPlayerFragment(actionId=2131427409){" +
                "rotateToExit=" + getRotateToExit() +
                "}";
    }

    private EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment()
    {
    }
}
