package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

import player.input.PlayerKeyListener;

/**
 * The player's seek bar. Its keys go to several key listeners in turn, the first to consume a key
 * ending the round.
 */
public class ChapterSeekBar extends SeekBar
{
	/** The key listeners, in the order they are asked; listeners and controlKeyListeners are the same list */
	public final ArrayList<View.OnKeyListener> keyListeners = new ArrayList<>();
	/**
	 * Aliases of one list: adding to any of the three adds to all of them.
	 */
	public final ArrayList<View.OnKeyListener> listeners = keyListeners;
	public final ArrayList<View.OnKeyListener> controlKeyListeners = keyListeners;

	public ChapterSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnKeyListener(new PlayerKeyListener(this, 0));
	}

	/** Adds a key listener, once */
	public final void addListener(View.OnKeyListener listener)
	{
		// contains uses equals, so adding the same listener twice changes nothing and its place in
		// the order stays.
		if (!keyListeners.contains(listener))
			keyListeners.add(listener);
	}

	/** Adds the player controls' key listener, once */
	public final void setKeyListener(View.OnKeyListener listener)
	{
		// The player controls' listener joins the same list and is asked in the order it was
		// added.
		addListener(listener);
	}
}
