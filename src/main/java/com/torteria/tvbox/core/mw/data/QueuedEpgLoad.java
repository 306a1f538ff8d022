/*
 * Describes a queued EPG load for a time range with a live flag, ordered by its inherited
 * priority.
 */
package com.torteria.tvbox.core.mw.data;

public class QueuedEpgLoad extends PrioritisableData {
	public final long startTime;
	public final long endTime;
	public final boolean isLive;


	public QueuedEpgLoad(long time, long endTime, boolean isLive) {
		this.startTime = time;
		this.isLive = isLive;
		this.endTime = endTime;
	}

	/**
	 * Equality uses only startTime and isLive; endTime and priority are ignored, so loads with the
	 * same start but different ends compare equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(obj instanceof  QueuedEpgLoad) {
			QueuedEpgLoad epg = (QueuedEpgLoad) obj;
			if (this.startTime == epg.startTime && this.isLive == epg.isLive) {
				return true;
			}
			return false;
		}
		return false;
	}
}
