/*
 * Adapts the core channel list to this app: choosing a channel opens that channel's event list,
 * and the list divider depends on the device. On a tablet, items are separated by blank vertical
 * spacing from a dimension resource; on other devices, by a drawable line with no spacing. The
 * divider is chosen in onCreate, after the base class has run its own onCreate.
 */
package com.torteria.tvbox.guide;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.guide.CoreChannelListFragment;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;

import mv.medianet.app.androidtv.R;

/**
 * EPG screen with the list of channels.
 * Clicking a channel navigates to the event list of that channel.
 */
public class ChannelListFragment extends CoreChannelListFragment
{
    @Override
    public final void onChannelAction(ChannelDataModel item)
    {
        if (item == null)
            return;

        ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment navDirections = new ChannelListFragmentDirections$ActionChannelListFragmentToEventListFragment(0);
        // Widened to long before boxing because the directions object casts the stored value to
        // Long when building its bundle; a boxed Integer would fail that cast.
        navDirections.arguments.put("chId", (long) item.id);
        Navigation.findNavController(getView()).navigate(navDirections);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (CoreUtils.isTablet())
        {
            final int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.channel_list_recycler_vertical_spacing);
            itemDivider = new RecyclerItemDivider(RecyclerView.VERTICAL, verticalSpacing, null);
        }
        else
        {
            final Drawable divider = ResourcesCompat.getDrawable(getResources(), R.drawable.channel_list_divider, null);
            itemDivider = new RecyclerItemDivider(RecyclerView.VERTICAL, 0, divider);
        }
    }
}
