/*
 * Base for items ordered by integer priority: lower values sort first and the default
 * Integer.MAX_VALUE sorts last. The comparator casts both arguments to this type.
 */
package com.torteria.tvbox.core.mw.data;

import java.util.Comparator;

public abstract class PrioritisableData {
	public int priority = Integer.MAX_VALUE;

	public static class PrioritisableDataComparator implements Comparator
	{
		@Override
		public final int compare(Object a,Object b) {
			int p1 = ((PrioritisableData)a).priority;
			int p2 = ((PrioritisableData)b).priority;
			if(p1<p2) {
				return -1;
			}
			if(p1>p2) {
				return 1;
			}
			return 0;
		}
	}
}
