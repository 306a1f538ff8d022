/*
 * Reads this fragment's navigation Bundle into a map with a single long "chId" that falls back to
 * -1 when absent. Equality, hashing and the text form all use that one value.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;

import java.util.HashMap;

public class EventListFragmentArgs
{
	@SuppressWarnings("FieldCanBeLocal")
	public final HashMap arguments = new HashMap<>();

	private EventListFragmentArgs()
	{
	}

	@SuppressWarnings("unused")
	public static EventListFragmentArgs fromBundle(Bundle bundle)
	{
		EventListFragmentArgs __result = new EventListFragmentArgs();
		// The class loader is set on the bundle before any read.
		bundle.setClassLoader(EventListFragmentArgs.class.getClassLoader());
		if(bundle.containsKey("chId"))
		{
			long chId = bundle.getLong("chId");
			__result.arguments.put("chId", chId);
		}
		else
		{
			// The -1 default is negative, which beforeSubscribe treats as no channel.
			__result.arguments.put("chId", -1L);
		}
		return __result;
	}

	@SuppressWarnings("unused")
	public final long getChId()
	{
		// The unboxing cast is safe for instances from fromBundle, since both branches store a
		// long.
		return (long)arguments.get("chId");
	}

	@Override
	public final boolean equals(Object object)
	{
		if(this == object)
		{
			return true;
		}
		if(object == null || getClass() != object.getClass())
		{
			return false;
		}
		EventListFragmentArgs that = (EventListFragmentArgs)object;
		return arguments.containsKey("chId") == that.arguments.containsKey("chId") && getChId() == that.getChId();
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		// This is the usual fold of a long's high and low halves into an int.
		result = 31 * result + (int)(getChId() ^ (getChId() >>> 32));
		return result;
	}

	@Override
	public final String toString()
	{
		return "EventListFragmentArgs{"
				+ "chId=" + getChId()
				+ "}";
	}
}
