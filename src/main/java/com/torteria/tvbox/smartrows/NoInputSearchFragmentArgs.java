/*
 * Holds the no-input search screen's navigation arguments in a map keyed by argument name and
 * converts them to and from a Bundle. fromBundle fills all four keys and falls back to
 * "noInputSearch" for the group id, an empty query, and null colour data and hint. toBundle writes
 * the same defaults for keys the map lacks. Instances made through the Builder or the map
 * constructor skip fromBundle's checks, so equals, hashCode and toString work on whatever the map
 * holds.
 */
package com.torteria.tvbox.smartrows;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.models.ColorData;

import java.io.Serializable;
import java.util.HashMap;

public class NoInputSearchFragmentArgs
{
	/**
	 * Public and mutable; the getters cast stored values without checking their type.
	 */
	public final HashMap arguments = new HashMap<>();

	private NoInputSearchFragmentArgs() {}

	@NonNull
	public static NoInputSearchFragmentArgs fromBundle(@NonNull Bundle bundle)
	{
		NoInputSearchFragmentArgs __result = new NoInputSearchFragmentArgs();
		// The class loader is set before any read so that a Parcelable ColorData can be
		// unmarshalled.
		bundle.setClassLoader(NoInputSearchFragmentArgs.class.getClassLoader());

		if (bundle.containsKey("groupId"))
		{
			String groupId;
			groupId = bundle.getString("groupId");
			// A key that is present but holds null throws instead of falling back. For example,
			// groupId=null fails, while a missing groupId gives "noInputSearch".
			if (groupId == null)
				throw new IllegalArgumentException("Argument \"groupId\" is marked as non-null but was passed a null value.");
			__result.arguments.put("groupId", groupId);
		}
		else
			__result.arguments.put("groupId", "noInputSearch");

		if (bundle.containsKey("query"))
		{
			String query;
			query = bundle.getString("query");
			if (query == null)
				throw new IllegalArgumentException("Argument \"query\" is marked as non-null but was passed a null value.");
			__result.arguments.put("query", query);
		}
		else
			__result.arguments.put("query", "");

		if (bundle.containsKey("parentColorData"))
		{
			// The type check happens at runtime; the stored value may still be null when the
			// bundle maps the key to null.
			if (Parcelable.class.isAssignableFrom(ColorData.class) || Serializable.class.isAssignableFrom(ColorData.class))
				__result.arguments.put("parentColorData", (ColorData) bundle.get("parentColorData"));
			else
				throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		else
			__result.arguments.put("parentColorData", null);

		// The hint is optional, so it is null both when the key is absent and when it maps to
		// null.
		if (bundle.containsKey("noInputHint"))
			__result.arguments.put("noInputHint", bundle.getString("noInputHint"));
		else
			__result.arguments.put("noInputHint", null);

		return __result;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public final String getGroupId()
	{
		return (String) arguments.get("groupId");
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final String getNoInputHint()
	{
		return (String) arguments.get("noInputHint");
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public final ColorData getParentColorData()
	{
		return (ColorData) arguments.get("parentColorData");
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public final String getQuery()
	{
		return (String) arguments.get("query");
	}

	@Override
	public final boolean equals(Object object)
	{
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		NoInputSearchFragmentArgs that = (NoInputSearchFragmentArgs) object;
		// Key presence is compared as well as the value, so a map lacking a key is not equal to
		// one that maps it to null.
		if (arguments.containsKey("groupId") != that.arguments.containsKey("groupId")) {
			return false;
		}
		if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
			return false;
		}
		if (arguments.containsKey("query") != that.arguments.containsKey("query")) {
			return false;
		}
		if (getQuery() != null ? !getQuery().equals(that.getQuery()) : that.getQuery() != null) {
			return false;
		}
		if (arguments.containsKey("parentColorData") != that.arguments.containsKey("parentColorData")) {
			return false;
		}
		if (getParentColorData() != null ? !getParentColorData().equals(that.getParentColorData()) : that.getParentColorData() != null) {
			return false;
		}
		if (arguments.containsKey("noInputHint") != that.arguments.containsKey("noInputHint")) {
			return false;
		}
		if (getNoInputHint() != null ? !getNoInputHint().equals(that.getNoInputHint()) : that.getNoInputHint() != null) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public final Bundle toBundle()
	{
		Bundle __result = new Bundle();
		if (arguments.containsKey("groupId"))
		{
			String groupId = (String) arguments.get("groupId");
			__result.putString("groupId", groupId);
		}
		else
			__result.putString("groupId", "noInputSearch");
		if (arguments.containsKey("query"))
		{
			String query = (String) arguments.get("query");
			__result.putString("query", query);
		}
		else
			__result.putString("query", "");
		if (arguments.containsKey("parentColorData"))
		{
			ColorData parentColorData = (ColorData) arguments.get("parentColorData");
			// A null colour goes through the Parcelable branch, because casting null always
			// succeeds.
			if (Parcelable.class.isAssignableFrom(ColorData.class) || parentColorData == null)
				__result.putParcelable("parentColorData", (Parcelable) Parcelable.class.cast(parentColorData));
			else if (Serializable.class.isAssignableFrom(ColorData.class))
				__result.putSerializable("parentColorData", (Serializable) Serializable.class.cast(parentColorData));
			else
				throw new UnsupportedOperationException(ColorData.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
		}
		else
			__result.putSerializable("parentColorData", null);
		if (arguments.containsKey("noInputHint"))
		{
			String noInputHint = (String) arguments.get("noInputHint");
			__result.putString("noInputHint", noInputHint);
		}
		else
			__result.putString("noInputHint", null);
		return __result;
	}

	@Override
	public final int hashCode()
	{
		int result = 1;
		// Only values feed the hash, not key presence, which stays consistent with equals because
		// equal objects hold equal values. Each null value contributes 0.
		result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
		result = 31 * result + (getQuery() != null ? getQuery().hashCode() : 0);
		result = 31 * result + (getParentColorData() != null ? getParentColorData().hashCode() : 0);
		result = 31 * result + (getNoInputHint() != null ? getNoInputHint().hashCode() : 0);
		return result;
	}

	@Override
	public final String toString()
	{
		return "NoInputSearchFragmentArgs{groupId=" + getGroupId() + ", query=" + getQuery() + ", parentColorData=" + getParentColorData() + ", noInputHint=" + getNoInputHint() + "}";
	}

	/**
	 * putAll copies the entries, so later changes to the passed map do not reach this instance.
	 */
	public NoInputSearchFragmentArgs(HashMap argumentsMap)
	{
		arguments.putAll(argumentsMap);
	}

	/**
	 * The Builder has no setters for the group id or colour data, so build() leaves those keys
	 * absent. getGroupId then returns null, while toBundle still writes "noInputSearch".
	 */
	public static final class Builder
	{
		@SuppressWarnings("unchecked")
		public final HashMap arguments = new HashMap<>();

		@SuppressWarnings("unchecked")
		public final Builder setQuery(@NonNull String query)
		{
			// The @NonNull annotation is not enforced at runtime, so null is rejected here
			// explicitly.
			if (query == null)
				throw new IllegalArgumentException("Argument \"query\" is marked as non-null but was passed a null value.");
			arguments.put("query", query);
			return this;
		}

		@SuppressWarnings("unchecked")
		public final Builder setNoInputHint(String noInputHint)
		{
			arguments.put("noInputHint", noInputHint);
			return this;
		}

		public final NoInputSearchFragmentArgs build()
		{
			// The constructor copies the map, so the builder can keep being changed and reused
			// after build().
			return new NoInputSearchFragmentArgs(arguments);
		}
	}
}
