/*
 * Tablet event list shown over the player: it locks the player on creation, hides the player views
 * and shows a content header while resumed, and routes the header's close button to the player
 * fragment's EPG button. Playback clicks are handled by the base class and then followed by
 * publishing the current item to the bookmark subject, while action clicks open the event details
 * screen.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;

import mv.medianet.app.androidtv.R;

public class TabletEventListFragment extends EventListFragment
{
	public View contentHeaderView=null;
	public View contentHeaderCloseButton=null;
	public Group playerViewGroup=null;
	public PlayerFragment playerFragment=null;

	@Override
	public final void handleEpgClick(EpgCacDataModel mItem, EpgCacDataModel.ClickAction action)
	{
		// Details clicks have no effect here. Every other action goes to the base handler, and
		// then, when an item is playing, that item is pushed to bookmarkSubject.
		if(action!=EpgCacDataModel.ClickAction.GO_TO_DETAILS)
		{
			super.handleEpgClick(mItem,action);
			CoreApplication application=CoreApplication.instance;
			PlayableItemDataModel currentItem=application.currentItem;
			if(currentItem!=null)
				application.bookmarkSubject.onNext(currentItem);
		}
	}

	@Override
	public final void onActionClick(EpgCacDataModel epgItem)
	{
		if(epgItem==null)
			return;
		// selectedEventId is given the event's start time, not its id, before navigating away.
		selectedEventId=epgItem.startTime;
		MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment details=new MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment(epgItem);
		Navigation.findNavController(getView()).navigate(details);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set after the base onCreate so that this value is the one in force.
		playerLocked=true;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v=super.onCreateView(inflater, container, savedInstanceState);
		contentHeaderView=v.findViewById(R.id.epgContentHeader);
		contentHeaderCloseButton=v.findViewById(R.id.epgContentHeaderClose);
		playerViewGroup=v.findViewById(R.id.eventListPlayerViewGroup);
		return v;
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		if(contentHeaderCloseButton!=null)
			contentHeaderCloseButton.setOnClickListener(null);
	}

	@Override
	public final void onClick(View v)
	{
		// The base class handles the click first. Then the close button forwards a click on the
		// player fragment's epgButton, but only when playerFragment has been set.
		super.onClick(v);
		if(v==contentHeaderCloseButton&&playerFragment!=null)
			playerFragment.onClick(playerFragment.epgButton);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// While this list is shown, the player view group is hidden and the header is shown.
		if(playerViewGroup!=null)
			playerViewGroup.setVisibility(View.GONE);
		if(contentHeaderView!=null)
			contentHeaderView.setVisibility(View.VISIBLE);
		// This listener is cleared in onPause(), which keeps the attach and detach calls paired.
		if(contentHeaderCloseButton!=null)
			contentHeaderCloseButton.setOnClickListener(this);
	}
}
