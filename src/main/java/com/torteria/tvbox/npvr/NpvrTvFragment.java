/*
 * Replaces the guide's event list for the selected channel with the stored recordings of that
 * channel before handing it to the base fragment.
 */
package com.torteria.tvbox.npvr;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.guide.FourColumnsEpgFragmentTv;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.NpvrDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * TV recordings: the four-column guide listing the recordings of the selected channel in place of
 * its programme.
 */
public class NpvrTvFragment extends FourColumnsEpgFragmentTv
{
	@Override
	public final void updateEvents(List<EpgDataModel> list, boolean isDefault)
	{
		// The incoming list is ignored; with no selected channel or no recordings loaded, an empty
		// list goes to the base class.
		List<EpgDataModel> recorded = new ArrayList<>();
		ChannelDataModel channel = getSelectedChannel();
		List<NpvrDataModel> recordings = CoreApplication.instance.npvrItems.getValue();
		if (channel != null && recordings != null)
		{
			for (NpvrDataModel recording : recordings)
			{
				if (recording.channelId == channel.id)
					recorded.add(recording);
			}
		}
		super.updateEvents(recorded, isDefault);
	}
}
