/*
 * Shows smartrows from its own layout and, in TV mode only, activates the recycler view once
 * content is ready.
 */
package com.torteria.tvbox.launcher.vod;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.smartrows.SmartrowsFragment;

import mv.medianet.app.androidtv.R;

public class SimilarVodTvFragment extends SmartrowsFragment {

	public SimilarVodTvFragment() {
		super(R.layout.fragment_similar_vod_cgates);
	}

	@Override
	public final void onContentReady() {
		if (CoreUtils.isTvMode())
			recyclerView.setActivated(true);
	}
}
