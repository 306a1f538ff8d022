package com.torteria.tvbox.player.origin;

import com.torteria.tvbox.player.TVBoxPlayerError;

/**
 * Base origin template class
 */
public abstract class Origin
{
	/** Identifying name of this origin */
    public abstract String getName();

    /** This method returns string with an URL matching desired index */
	public abstract String getUrlForIndex(int index);

    /** This is origin specific method to create error/info object */
	public abstract TVBoxPlayerError createError(String description, int code, boolean fatal);

    /** This method returns whether origin can be used for passed in URL */
    public abstract boolean isSupported(String url);

    /** This method returns the length, or Long.MAX_VALUE when the length is negative or already Long.MAX_VALUE */
    public long sanitizeLength(long length, long maxLength)
	{
		// maxLength is never consulted; a negative length and Long.MAX_VALUE both collapse to
		// Long.MAX_VALUE, for example -1 gives Long.MAX_VALUE.
		if (length == Long.MAX_VALUE || length < 0)
			return Long.MAX_VALUE;

		// Any non-negative length below Long.MAX_VALUE, including zero, is returned unchanged.
		return length;
	}

    /** This enum lists origins */
    public enum Type
	{
    	/** Flussonic origin */
        FLUSSONIC,
		/** Flussonic DASH origin */
        FLUSSONIC_DASH,
		/** Synamedia origin */
        SYNAMEDIA,
		/** StreamVX origin */
		STREAMVX,
		/** XUI origin */
        XUI
	}
}
