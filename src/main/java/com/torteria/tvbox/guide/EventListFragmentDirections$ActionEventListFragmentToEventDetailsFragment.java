/*
 * Navigation action from the event list to event details, carrying one event as "epgItem". The
 * constructor stores the event. getArguments writes it into a Bundle, as a Parcelable or as a
 * Serializable depending on what EpgDataModel implements, and throws if it implements neither.
 * Equality compares the stored events, and the hash code mixes the event with the action id.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.androidtv.R;

public class EventListFragmentDirections$ActionEventListFragmentToEventDetailsFragment implements NavDirections
{
	public final HashMap arguments = new HashMap<>();

	@SuppressWarnings("unused")
	public EventListFragmentDirections$ActionEventListFragmentToEventDetailsFragment(EpgCacDataModel epgItem)
	{
		// A null event fails here, at construction, rather than later when the Bundle is built.
		if(epgItem == null)
		{
			throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
		}
		arguments.put("epgItem", epgItem);
	}

	@Override
	public final int getActionId()
	{
		return R.id.action_eventListFragment_to_eventDetailsFragment;
	}

	@Override
	@SuppressWarnings("unused")
	public final Bundle getArguments()
	{
		Bundle __result = new Bundle();
		if(arguments.containsKey("epgItem"))
		{
			// The event is stored as EpgCacDataModel and read back through EpgDataModel, the type
			// that decides how it is packed.
			EpgDataModel epgItem = (EpgDataModel)arguments.get("epgItem");
			// The check is on the class, not on the object. A null item also takes the Parcelable
			// path and is stored as null.
			if(Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgItem == null)
			{
				__result.putParcelable("epgItem", Parcelable.class.cast(epgItem));
			}
			else if(Serializable.class.isAssignableFrom(EpgDataModel.class))
			{
				__result.putSerializable("epgItem", Serializable.class.cast(epgItem));
			}
			else
				throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		return __result;
	}

	public final EpgDataModel getEpgItem()
	{
		return (EpgDataModel)arguments.get("epgItem");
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
		EventListFragmentDirections$ActionEventListFragmentToEventDetailsFragment that = (EventListFragmentDirections$ActionEventListFragmentToEventDetailsFragment)object;
		if(arguments.containsKey("epgItem") != that.arguments.containsKey("epgItem"))
		{
			return false;
		}
		// This is a null-safe comparison: two null items are equal, and one null item against a
		// non-null one is not.
		if(getEpgItem() != null ? !getEpgItem().equals(that.getEpgItem()) : that.getEpgItem() != null)
		{
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		result = 31 * result + (getEpgItem() != null ? getEpgItem().hashCode() : 0);
		// The action id is folded in, so identical events give a hash that is specific to this
		// action.
		result = 31 * result + R.id.action_eventListFragment_to_eventDetailsFragment;
		return result;
	}

	@Override
	public final String toString()
	{
		return "ActionEventListFragmentToEventDetailsFragment(actionId=" + R.id.action_eventListFragment_to_eventDetailsFragment + "){"
				+ "epgItem=" + getEpgItem()
				+ "}";
	}
}
