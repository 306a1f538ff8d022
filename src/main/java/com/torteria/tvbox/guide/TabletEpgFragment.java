/*
 * Drives the tablet programme guide, which has a genre strip, a channel list, a horizontal day
 * strip and an event grid. Picking a genre reloads the channels, picking a channel reloads its
 * events, and the day strip follows whichever event is first visible in the grid. Selection lives
 * in selectedGenreId, selectedGroupId, selectedEventId, selectedEventIndex and selectedDateId,
 * where -1 or Integer.MIN_VALUE means nothing is chosen, and choosing at one level resets the
 * levels below it. Lists are rebuilt as copies with their selected flags set and handed to
 * submitList together with a follow-up runnable. Listeners and decorations are attached in
 * onResume and detached in onPause, so those two methods must stay paired.
 */
package com.torteria.tvbox.guide;

import app.tvbox.ui.ChannelFilterPredicate;
import app.tvbox.ui.EpgRefreshRunnable;
import app.tvbox.ui.EpgScrollRunnable;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.guide.DateListAdapter;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.CenteredSmoothScroll;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class TabletEpgFragment extends CoreEpgFragment
		implements View.OnClickListener, DateListAdapter.OnDateClickListener
{
	public ImageView nextDatesButton = null;
	public ImageView previousDatesButton = null;
	/**
	 * Id of the chosen event, or -1 when none is chosen; updateEvents passes it to buildEpgTiles
	 * to find the matching tile again.
	 */
	public long selectedEventId = -1L;
	/**
	 * Position of the chosen tile in the event adapter, or -1; updateDates reads the day from this
	 * tile before falling back to the first visible one.
	 */
	public int selectedEventIndex = -1;
	/**
	 * Day offset of the highlighted date, or Integer.MIN_VALUE when no date is highlighted; the
	 * date buttons do nothing in that state.
	 */
	public int selectedDateId = Integer.MIN_VALUE;
	/**
	 * Set while the date strip is being rebuilt so the resulting scroll callbacks don't start
	 * another date sync. It is cleared again in onResume().
	 */
	public boolean suppressDateSync = false;

	public RecyclerItemDivider genresDivider = null;
	public RecyclerItemDivider channelsDivider = null;
	public RecyclerItemDivider eventsDivider = null;

	public CenteredSmoothScroll smoothScroller = null;

	/**
	 * Every scroll of the event grid works out the day of the first visible event again.
	 * scrollToEvent returns early while that day is unchanged, so only crossing into another day
	 * touches the date strip.
	 */
	public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			if(!suppressDateSync)
				scrollToEvent(findVisibleEvent(),true);
		}
	};

	@Override
	public final List buildMenuItems(EpgDataModel model)
	{
		return null;
	}

	@Override
	public final void createEventAdapter()
	{
		super.createEventAdapter();
		eventAdapter.useCustomLayout=true;
		eventAdapter.customLayoutRes=R.layout.adapter_item_epg_event_tablet_cgates;
	}

	@Override
	public final void showRestrictedMessage()
	{
	}

	@Override
	public final int getSelectedEventPosition()
	{
		// Treats the first visible row as the selected event, giving -1 when the grid is missing
		// or has no LinearLayoutManager.
		return eventsGrid==null
				||!(eventsGrid.getLayoutManager() instanceof LinearLayoutManager)
				?-1
				:((LinearLayoutManager)eventsGrid.getLayoutManager()).findFirstVisibleItemPosition();
	}

	@Override
	public final void onPlaybackStarted()
	{
		Navigation.findNavController(getView()).navigate(R.id.playerFragment,null,null);
	}

	@Override
	public final ChannelDataModel getSelectedChannel()
	{
		// Null when there is no adapter, no channels or no chosen group (-1); otherwise the first
		// channel the filter accepts.
		return channelAdapter==null||channelAdapter.getCurrentList().isEmpty()||selectedGroupId==-1?null:(ChannelDataModel)channelAdapter.getCurrentList().stream().filter(new ChannelFilterPredicate(this,0)).findFirst().orElse(null);
	}

	@Override
	public final EpgCacDataModel getSelectedEvent()
	{
		int i=getSelectedEventPosition();
		// Returns null for a missing position or an empty adapter list, otherwise the item at the
		// first visible row.
		return i==-1||eventAdapter.getCurrentList().isEmpty()?null:eventAdapter.getItemAt(i);
	}

	@Override
	public final void selectEventAtTime(long t)
	{
	}

	//region Override
	@Override
	public final void reloadChannels()
	{
		loadChannels();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// layoutRes is assigned in onCreate, which runs before onCreateView.
		layoutRes=R.layout.fragment_tablet_epg;
		genreAdapter.selectable=true;
		// The dividers are created once per fragment so the same instances can be added in
		// onResume and removed in onPause, because removeItemDecoration matches by instance.
		genresDivider=new RecyclerItemDivider(0,getResources().getDimensionPixelOffset(R.dimen.epg_genres_grid_decorator_spacing),null);
		channelsDivider=new RecyclerItemDivider(1,getResources().getDimensionPixelOffset(R.dimen.epg_channels_grid_decorator_spacing),null);
		eventsDivider=new RecyclerItemDivider(ResourcesCompat.getDrawable(getResources(),R.drawable.divider_grid_epg_event_default,null),ResourcesCompat.getDrawable(getResources(),R.drawable.divider_grid_epg_event_smart,null));
		smoothScroller=new CenteredSmoothScroll(getContext());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v=super.onCreateView(inflater,container,savedInstanceState);
		// Either button may be absent from the layout; every later use checks for null.
		nextDatesButton=v.findViewById(R.id.epgDatesNext);
		previousDatesButton=v.findViewById(R.id.epgDatesPrevious);
		return v;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		if(channelsGrid!=null)
			channelsGrid.addItemDecoration(channelsDivider);
		if(genresGrid!=null)
			genresGrid.addItemDecoration(genresDivider);
		if(datesGrid!=null)
		{
			// The date strip reuses the genre divider instance, and onPause removes it from both
			// grids.
			datesGrid.addItemDecoration(genresDivider);
			// hostFragment is set only while the fragment is resumed and is set back to null in
			// onPause.
			dateAdapter.hostFragment=this;
		}
		if(eventsGrid!=null)
		{
			// The listener and dividers added here are removed in onPause(). Without that pairing, each
			// resume would stack another decoration on the grid.
			eventsGrid.addOnScrollListener(scrollListener);
			eventsGrid.addItemDecoration(eventsDivider);
		}
		if(nextDatesButton!=null)
			nextDatesButton.setOnClickListener(this);
		if(previousDatesButton!=null)
			previousDatesButton.setOnClickListener(this);
		suppressDateSync=false;
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		if(channelsGrid!=null)
			channelsGrid.removeItemDecoration(channelsDivider);
		if(genresGrid!=null)
			genresGrid.removeItemDecoration(genresDivider);
		if(datesGrid!=null)
		{
			datesGrid.removeItemDecoration(genresDivider);
			dateAdapter.hostFragment=null;
		}
		if(eventsGrid!=null)
		{
			eventsGrid.removeOnScrollListener(scrollListener);
			eventsGrid.removeItemDecoration(eventsDivider);
		}
		if(nextDatesButton!=null)
			nextDatesButton.setOnClickListener(null);
		if(previousDatesButton!=null)
			previousDatesButton.setOnClickListener(null);
	}

	@Override
	public final void onChannelAction(ChannelDataModel channel)
	{
		// Tapping the channel that is already chosen does nothing, so its events are not reloaded.
		if(selectedGroupId==channel.id)
			return;
		selectedGroupId=channel.id;
		// A new channel invalidates the event and date choices, so updateEvents and updateDates
		// pick them afresh.
		selectedEventId=-1L;
		selectedEventIndex=-1;
		selectedDateId=Integer.MIN_VALUE;
		List list=channelAdapter.getCurrentList();
		if(list==null||list.isEmpty())
		{
			channelAdapter.submitList(null);
			selectedGroupId=-1L;
			selectedEventId=-1L;
			selectedEventIndex=-1;
			selectedDateId=Integer.MIN_VALUE;
		}
		else
		{
			List<ChannelDataModel> array=new ArrayList<>();
			ChannelDataModel channelData;
			boolean set=false;
			int index=0;
			for(int i=0;i<list.size();i++)
			{
				// Each channel is copied and given a new selected flag, and only the first entry
				// whose id matches is marked. With ids 5, 7, 9 and channel 7, index becomes 1.
				channelData=new ChannelDataModel((ChannelDataModel)list.get(i));
				if(!set&&channelData.id==selectedGroupId)
				{
					channelData.selected=true;
					set=true;
					index=i;
				}
				else channelData.selected=false;
				array.add(channelData);
			}
			// If the id is not in the list, the first channel is chosen instead and index stays 0.
			if(!set)
			{
				array.get(0).selected=true;
				selectedGroupId=array.get(0).id;
			}
			channelAdapter.submitList(array,new EpgScrollRunnable(this,index,0));
		}
		// Events are requested even after the empty-list branch has cleared the selection.
		loadEventsForChannel(true);
	}

	@Override
	public final void onActionClick(EpgCacDataModel epgItem)
	{
		if(epgItem==null)
			return;
		// The directions constructor rejects null, which the check above already excludes.
		TabletEpgFragmentDirections$ActionTabletEpgFragmentToEpgEventDetails details=new TabletEpgFragmentDirections$ActionTabletEpgFragmentToEpgEventDetails(epgItem);
		Navigation.findNavController(getView()).navigate(details);
	}

	@Override
	public final void onGenresLoaded(List array)
	{
		updateGenres(array);
	}

	@Override
	public final void updateDates(List array)
	{
		if(datesGrid==null)
			return;
		int id=selectedDateId;
		// With no chosen date, the day comes from the chosen tile, or else from the first visible
		// tile. With neither, the strip is built with no selection and suppressDateSync is left as
		// it was.
		if(id==Integer.MIN_VALUE)
		{
			EpgCacDataModel event;
			if(selectedEventIndex!=-1)
				event=eventAdapter.getItemAt(selectedEventIndex);
			else
				event=findVisibleEvent();
			if(event==null)
			{
				dateAdapter.submitList((List<DateDataModel>)CoreUtils.buildDateList(Integer.MIN_VALUE,array).first);
				return;
			}
			else
				id=EpgUtils.daysUntil(event);
		}
		// Set before submitting so that scroll callbacks caused by the new strip don't call
		// scrollToEvent.
		suppressDateSync=true;
		Pair<List,Integer> dates=CoreUtils.buildDateList(id,array);
		// An index of Integer.MIN_VALUE, or one past the end of the list, means the day is not in
		// the strip, so the selection is cleared and a refresh follows instead of a scroll.
		if(dates.second==Integer.MIN_VALUE||dates.second>=dates.first.size())
		{
			selectedDateId=Integer.MIN_VALUE;
			dateAdapter.submitList(dates.first,new EpgRefreshRunnable(this,1));
		}
		else
		{
			// The stored id is the entry's dayOffset, the same value scrollToEvent compares
			// against daysUntil.
			selectedDateId=((DateDataModel)dates.first.get(dates.second)).dayOffset;
			dateAdapter.submitList(dates.first,new EpgScrollRunnable(this,dates.second,3));
		}
	}

	@Override
	public final void updateEvents(List array, boolean isRunning)
	{
		// An empty result clears the selection but leaves the adapter's current list in place.
		if(array.isEmpty())
		{
			selectedEventId=-1L;
			selectedEventIndex=-1;
			selectedDateId=Integer.MIN_VALUE;
			return;
		}
		else if(!isRunning)
		{
			// When the list is not running, the previously chosen event id is used to find its
			// tile again, and no scroll is requested.
			Pair<List,Integer> pair=EpgUtils.buildEpgTiles(array,getContext(),adultContent,-1L,selectedEventId);
			eventAdapter.submitList(pair.first);
			selectedEventIndex=pair.second;
		}
		else
		{
			// For the channel now playing, the reference time is the playback position; for any
			// other channel it is the wall clock, so the tile covering that moment is chosen.
			long time=selectedGroupId!=CoreApplication.instance.getCurrentChannelId()?System.currentTimeMillis():CoreApplication.instance.getPlaybackPosition();
			Pair<List,Integer> pair=EpgUtils.buildEpgTiles(array,getContext(),adultContent,time,-1L);
			// If no tile covers that time, the first tile is chosen and marked selected directly.
			if(pair.second!=-1)
			{
				selectedEventIndex=pair.second;
				selectedEventId=((EpgCacDataModel)pair.first.get(selectedEventIndex)).id;
			}
			else
			{
				selectedEventId=((EpgCacDataModel)pair.first.get(0)).id;
				selectedEventIndex=0;
				((EpgCacDataModel)pair.first.get(0)).selected=true;
			}
			eventAdapter.submitList(pair.first,new EpgScrollRunnable(this,selectedEventIndex,1));
		}
	}

	@Override
	public final void onClick(View v)
	{
		List array=dateAdapter.getCurrentList();
		// The buttons act only when a date is highlighted and the event grid exists.
		if(array.isEmpty()||selectedDateId==Integer.MIN_VALUE||eventsGrid==null)
			return;
		// The direction depends on which button was clicked: previousDatesButton steps back, and
		// any other view steps forward.
		int index=EpgUtils.findAdjacentDateIndex(array,v==previousDatesButton,selectedDateId);
		if(index==Integer.MIN_VALUE)
			return;
		DateDataModel date=(DateDataModel)array.get(index);
		// The event position is looked up from the target date and a DateDataModel rebuilt from
		// the current day offset.
		int i=findEventPosition(date,new DateDataModel(selectedDateId,false));
		if(i==-1)
			return;
		EpgCacDataModel e=eventAdapter.getItemAt(i);
		if(e==null)
			return;
		// scrollToEvent updates the date strip first, then the grid jumps to the event without
		// animation.
		scrollToEvent(e,true);
		eventsGrid.scrollToPosition(i);
	}

	@Override
	public final void onGenreClick(GenreDataModel genre)
	{
		// Clicking the current genre again is ignored.
		if(selectedGenreId==genre.id)
			return;
		selectedGenreId=genre.id;
		// Clearing the group makes loadChannels pick the first channel of the new genre.
		selectedGroupId=-1L;
		selectedEventId=-1L;
		selectedEventIndex=-1;
		selectedDateId=Integer.MIN_VALUE;
		updateGenres(genreAdapter.getCurrentList());
		loadChannels();
	}

	//endregion

	//region Methods
	public final void loadChannels()
	{
		List list=CoreApplication.instance.channels.getValue();
		// The global channel list must be non-empty before the genre filter is applied; either
		// empty case clears the whole selection.
		if(list==null||list.isEmpty())
		{
			channelAdapter.submitList(null);
			selectedGroupId=-1L;
			selectedEventId=-1L;
			selectedEventIndex=-1;
			selectedDateId=Integer.MIN_VALUE;
		}
		else
		{
			List<ChannelDataModel> channels=CoreApplication.getChannelsInGroup(selectedGenreId,selectedGroupId);
			if(channels.isEmpty())
			{
				selectedGroupId=-1L;
				selectedEventId=-1L;
				selectedEventIndex=-1;
				selectedDateId=Integer.MIN_VALUE;
				channelAdapter.submitList(null);
				return;
			}
			// With no chosen group, the first channel of the result becomes selected. This marks
			// the object returned by getChannelsInGroup directly, whereas onChannelAction works on
			// copies.
			if(selectedGroupId==-1L)
			{
				selectedGroupId=channels.get(0).id;
				channels.get(0).selected=true;
			}
			channelAdapter.submitList(channels,new EpgRefreshRunnable(this,0));
		}
	}

	public final void updateGenres(List array)
	{
		if(array==null||array.isEmpty())
		{
			genreAdapter.submitList(null);
			selectedGenreId=-1L;
			selectedGroupId=-1L;
			selectedEventId=-1L;
			selectedEventIndex=-1;
			selectedDateId=Integer.MIN_VALUE;
		}
		else
		{
			List<GenreDataModel> genres=new ArrayList<>();
			GenreDataModel genreData;
			boolean set=false;
			boolean addAll=false;
			int index=0;
			for(int i=0;i<array.size();i++)
			{
				// Genres are copied with new selected flags, and only the first match for
				// selectedGenreId is marked; index keeps that match's position in the source list.
				genreData=new GenreDataModel((GenreDataModel)array.get(i));
				if(!set&&genreData.id==selectedGenreId)
				{
					genreData.selected=true;
					set=true;
					index=i;
				}
				else genreData.selected=false;
				// 65535 is the id of the "all genres" entry
				if(genreData.id==65535L)
					addAll=true;
				genres.add(genreData);
			}
			// The all-genres entry is put first in the strip when the source list lacks it.
			if(!addAll)
				genres.add(0,new GenreDataModel(R.drawable.ic_genres_all,65535L,getString(R.string.epg_genres_all),Color.parseColor("#F2B702")));
			// With no match, the first entry is chosen, which is the all-genres entry whenever it
			// was added above.
			if(!set)
			{
				genres.get(0).selected=true;
				selectedGenreId=genres.get(0).id;
			}
			genreAdapter.submitList(genres,new EpgScrollRunnable(this,index,2));
		}
	}

	public final EpgCacDataModel findVisibleEvent()
	{
		if(eventsGrid!=null&&eventsGrid.getLayoutManager() instanceof LinearLayoutManager)
		{
			int i=((LinearLayoutManager)eventsGrid.getLayoutManager()).findFirstVisibleItemPosition();
			// Unlike getSelectedEvent, this does not check for an empty adapter list.
			return i==-1?null:eventAdapter.getItemAt(i);
		}
		return null;
	}

	public final void scrollToEvent(EpgCacDataModel event, boolean refreshDatesGrid)
	{
		if(event==null)
			return;
		// The event's day offset is compared with the highlighted one, so repeated calls within
		// one day return here without touching the adapter.
		int id=EpgUtils.daysUntil(event);
		if(id==selectedDateId)
			return;
		// The strip is copied with the new day marked. An index of MIN_VALUE means that day is not
		// in the strip, so the highlight is cleared and no scroll is requested.
		Pair<List,Integer> res=EpgUtils.copyDatesWithSelection(id,dateAdapter.getCurrentList());
		if(res.second!=Integer.MIN_VALUE)
			selectedDateId=id;
		else
		{
			selectedDateId=Integer.MIN_VALUE;
			refreshDatesGrid=false;
		}
		int i=res.second;
		suppressDateSync=true;
		if(refreshDatesGrid)
			dateAdapter.submitList(res.first,new EpgScrollRunnable(this,i,4));
		else dateAdapter.submitList(res.first,new EpgRefreshRunnable(this,2));
	}

	@Override
	public final void onDateClick(DateDataModel date)
	{
		// Start of the clicked day in the device's time zone; with dayOffset 1 this is midnight at
		// the start of tomorrow.
		LocalDate l=LocalDate.now().plusDays(date.dayOffset);
		long from=l.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		EpgCacDataModel event;
		// Scrolls to the first tile in adapter order that starts at or after that midnight; if
		// none does, nothing happens. scrollToEvent gets false, so the strip is refreshed rather
		// than scrolled.
		for(int i=0;i<eventAdapter.getItemCount();i++)
		{
			event=eventAdapter.getItemAt(i);
			if(event!=null&&event.startTime>=from)
			{
				scrollToEvent(event,false);
				if(eventsGrid!=null)
					eventsGrid.scrollToPosition(i);
				break;
			}
		}
	}
	//endregion
}
