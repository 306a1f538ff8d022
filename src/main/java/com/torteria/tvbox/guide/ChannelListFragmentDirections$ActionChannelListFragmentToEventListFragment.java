/*
 * Describes the navigation action from the channel list to the event list, holding its single
 * argument, chId, in a raw map. getArguments copies that value into a Bundle, and getChId, equals,
 * hashCode and toString read it back, treating a missing chId as -1.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment implements NavDirections
{
    public final HashMap arguments = new HashMap();

    public ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment(int i)
    {
        this();
    }

    @Override
    public final int getActionId()
    {
        return R.id.action_channelListFragment_to_eventListFragment;
    }

    @Override
    public final Bundle getArguments()
    {
        Bundle __outBundle = new Bundle();

        // The stored value must be a Long; any other type under chId throws ClassCastException on
        // the cast below.
        if (arguments.containsKey("chId"))
            __outBundle.putLong("chId", (Long) arguments.get("chId"));
        else
            __outBundle.putLong("chId", -1L);
        return __outBundle;
    }

    public final long getChId()
    {
        // An absent "chId" reads as -1, the value the bundle carries.
        if (!arguments.containsKey("chId"))
            return -1L;
        return (Long) arguments.get("chId");
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        com.torteria.tvbox.guide.ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment that = (com.torteria.tvbox.guide.ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment) other;

        // Presence is compared first, so an action with chId put to -1 is not equal to one where
        // it was never put, although both read back as -1.
        if (arguments.containsKey("chId") != that.arguments.containsKey("chId"))
            return false;
        if (getChId() != that.getChId())
            return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        int result = 1;

        // Folds the 64-bit id into an int by XORing its high and low halves; for chId 5 that gives
        // 5, so result is 31 * 1 + 5 = 36 before the action id constant is mixed in.
        result = 31 * result + (int) (getChId() ^ (getChId() >>> 32));
        result = 31 * result + 2131427405;
        return result;
    }

    @Override
    public final String toString()
    {
        return "ActionChannelListFragmentToEventListFragment(actionId=2131427405){" +
                "chId=" + getChId() +
                "}";
    }

    private ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment()
    {
    }
}
