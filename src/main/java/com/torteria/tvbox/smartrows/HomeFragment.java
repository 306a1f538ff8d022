/*
 * Home screen that shows smartrows in the playable group layout unless a subclass passes another
 * layout.
 */
package com.torteria.tvbox.smartrows;

import androidx.annotation.LayoutRes;

import mv.medianet.app.androidtv.R;

public class HomeFragment extends SmartrowsFragment
{
	public HomeFragment()
	{
		this(R.layout.ref_layout_fragment_playable_group);
	}

	public HomeFragment(@LayoutRes int layoutResId)
	{
		super(layoutResId);
	}
}
