/*
 * Shows one channel's programme events next to a strip of day buttons, and keeps the highlighted
 * day in step with the first visible event. beforeSubscribe picks the channel id, and
 * subscribeToData attaches the date adapter. Each events load rebuilds the day list through
 * onEventsLoaded. Scrolling the events calls scrollToEpg, which submits a copy of the day list
 * with one day selected. The submit callback onDatesUpdated then ends that round or starts a new
 * sync, and the isScrollPending flag tells the two cases apart. Click listeners and the divider
 * are attached in onResume and removed in onPause.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.MainNavGraphDirections$ActionGlobalToPlayerFragment;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEventListFragment;
import com.torteria.tvbox.core.guide.DateListAdapter;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.CenteredSmoothScroll;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import mv.medianet.app.androidtv.R;

public class EventListFragment extends CoreEventListFragment implements DateListAdapter.OnDateClickListener, View.OnClickListener
{
	/**
	 * Created in onCreate and set to null in onDestroy, so it exists only between those calls.
	 */
	public DateListAdapter dateAdapter = null;
	public RecyclerView epgDatesGrid = null;
	/**
	 * Day offset of the highlighted date, compared with EpgUtils.daysUntil; Integer.MIN_VALUE
	 * means no day is selected.
	 */
	public int selectedDate = Integer.MIN_VALUE;
	public ImageView nextDatesButton = null, previousDatesButton = null;
	public RecyclerItemDivider gridDivider = null;
	/**
	 * Set by scrollToEpg just before it submits a selection list and cleared in onDatesUpdated;
	 * while true, event scrolling does not start another sync.
	 */
	public boolean isScrollPending = false;
	public CenteredSmoothScroll smoothScroller = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dateAdapter = new DateListAdapter();
		dateAdapter.setHasStableIds(true);
		// Built once so that onPause removes the same instance that onResume added; a new divider
		// on each resume would stack spacing.
		gridDivider = new RecyclerItemDivider(0, getResources().getDimensionPixelOffset(R.dimen.epg_genres_grid_decorator_spacing), null);
		smoothScroller = new CenteredSmoothScroll(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = super.onCreateView(inflater, container, savedInstanceState);
		epgDatesGrid = root.findViewById(R.id.epgDatesGrid);
		nextDatesButton = root.findViewById(R.id.epgDatesNext);
		previousDatesButton = root.findViewById(R.id.epgDatesPrevious);
		return root;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		dateAdapter = null;
		// A negative id makes the next beforeSubscribe fall back to the navigation argument.
		currentChannelId = -1L;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(epgDatesGrid != null)
		{
			// Undone in onResume; detaching keeps the grid from holding the adapter while paused.
			epgDatesGrid.setAdapter(null);
			epgDatesGrid.removeItemDecoration(gridDivider);
		}
		if(nextDatesButton != null)
			nextDatesButton.setOnClickListener(null);
		if(previousDatesButton != null)
			previousDatesButton.setOnClickListener(null);
	}

	@Override
	public void onClick(View view)
	{
		switchChannel(view);
		// The date arrows move the events by one day. The channel arrows clear the selected day,
		// so the next sync marks a day for the new channel.
		if(view == nextDatesButton || view == previousDatesButton)
			scrollCurrentDateIntoView(view == previousDatesButton);
		else if(view == prevChannelButton || view == nextChannelButton)
			selectedDate = Integer.MIN_VALUE;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(epgDatesGrid != null)
		{
			epgDatesGrid.setItemAnimator(null);
			epgDatesGrid.addItemDecoration(gridDivider);
		}
		scheduleScrollUpdate();
		if(nextDatesButton != null)
			nextDatesButton.setOnClickListener(this);
		if(previousDatesButton != null)
			previousDatesButton.setOnClickListener(this);
	}

	@Override
	public final void beforeSubscribe()
	{
        // The id resolves in this order: the kept id if it is not negative, else the "chId"
        // argument (-1 if absent), and the application's channel overrides both. Example: kept -1,
        // argument 42, application Long.MAX_VALUE gives 42.
        long id = currentChannelId;
        if(id < 0)
        {
	        Bundle args = getArguments();
	        id = (args != null) ? EventListFragmentArgs.fromBundle(args).getChId() : -1L;
        }
        // Long.MAX_VALUE means the application holds no channel of its own
        long appChannelId = CoreApplication.instance.getCurrentChannelId();
        if(appChannelId != Long.MAX_VALUE)
	        id = appChannelId;
        // Only a real change clears selectedEventId, so returning to the same channel keeps its
        // selected event.
        if(id != currentChannelId)
        {
	        currentChannelId = id;
	        selectedEventId = -1L;
        }
	}

	@Override
	public final void subscribeToData()
	{
		super.subscribeToData();
		// Cleared again in unsubscribeFromData, so the adapter never points at an unsubscribed
		// fragment.
		dateAdapter.hostFragment = this;
		epgDatesGrid.setItemAnimator(null);
		epgDatesGrid.setAdapter(dateAdapter);
	}

	@Override
	public final void unsubscribeFromData()
	{
		super.unsubscribeFromData();
		dateAdapter.hostFragment = null;
		dateAdapter.submitList(null);
		epgDatesGrid.setAdapter(null);
		// When leaving, the channel's EPG is marked invisible, but only if the id still resolves
		// to a channel.
		ChannelDataModel channel = CoreApplication.instance.findChannel(currentChannelId);
		if(channel != null)
			CoreApplication.instance.updateEpgVisibility(channel, CoreApplication.EpgVisibility.INVISIBLE);
	}

	@Override
	public final void onEpgScrolled()
	{
		// Skipped while a selection submit is in flight, so only one list submission is pending at
		// a time.
		if(!isScrollPending)
		{
			EpgCacDataModel model = null;
			LinearLayoutManager glm = eventLayoutManager;
			// The -1 fallback equals NO_POSITION, so a missing layout manager or an empty list
			// gives a null model, and scrollToEpg then does nothing.
			int pos = (glm != null) ? glm.findFirstVisibleItemPosition() : -1;
			if(pos != RecyclerView.NO_POSITION)
				model = eventAdapter.getItemAt(pos);
			scrollToEpg(model);
		}
	}

	@Override
	public final void onEventsLoaded(List events)
	{
		List<DateDataModel> dates = dateAdapter.getCurrentList();
        // Integer.MIN_VALUE asks for no selection; only the list is used, not the index.
        Pair<List<DateDataModel>, Integer> datesInfo = CoreUtils.buildDateList(Integer.MIN_VALUE, events);
        List<DateDataModel> newDates = datesInfo.first;
		// The list is resubmitted only when the days differ. Clearing selectedDate makes the
		// callback's scrollToEpg see a new day and reselect it.
		if(!newDates.equals(dates))
		{
			selectedDate = Integer.MIN_VALUE;
			dateAdapter.submitList(newDates, this::onDatesUpdated);
		}
	}

	public final void scrollToEpg(EpgDataModel model)
	{
		if(model != null)
		{
			int day = EpgUtils.daysUntil(model);
			// If the day is already selected, nothing is submitted, which stops repeat submits on
			// every scroll.
			if(day != selectedDate)
			{
				Pair<List<DateDataModel>, Integer> datesInfo = EpgUtils.copyDatesWithSelection(day, dateAdapter.getCurrentList());
				// The second value is the selected index, or Integer.MIN_VALUE when the day is not
				// in the list. In that case the list is still submitted, but nothing is scrolled.
				boolean exists = datesInfo.second != Integer.MIN_VALUE;
				if(exists)
					selectedDate = day;
                else
                    selectedDate = Integer.MIN_VALUE;
                int index = datesInfo.second;
				// Must be set before submitList so the callback takes the branch that clears it,
				// not the one that syncs again.
				isScrollPending = true;
                if(exists)
                    dateAdapter.submitList(datesInfo.first, () -> onDatesUpdatedOnSelect(index));
                else
                    dateAdapter.submitList(datesInfo.first, this::onDatesUpdated);
			}
		}
	}

	private void onDatesUpdatedOnSelect(int index)
	{
		onDatesUpdated();
		// This runs only after the list is committed, so the index is valid for the new list.
		epgDatesGrid.scrollToPosition(index);
	}

	private void onDatesUpdated()
	{
		// The pending branch ends a selection round. The other branch runs after onEventsLoaded
		// and syncs the selection with the first visible event.
		if(isScrollPending)
		{
			isScrollPending = false;
			scheduleScrollUpdate();
		}
		else
		{
			EpgCacDataModel model = null;
			LinearLayoutManager glm = eventLayoutManager;
			int pos = (glm != null) ? glm.findFirstVisibleItemPosition() : -1;
			if(pos != RecyclerView.NO_POSITION)
				model = eventAdapter.getItemAt(pos);
			scrollToEpg(model);
		}
	}

	protected void scrollCurrentDateIntoView(boolean previous)
	{
		List<DateDataModel> dates = dateAdapter.getCurrentList();
		// A local copy of the field, read once for this method.
		int selectedDate = this.selectedDate;
		if(!dates.isEmpty() && selectedDate != Integer.MIN_VALUE && eventsRecyclerView != null && eventAdapter != null && eventLayoutManager != null)
		{
			int newDateIndex = EpgUtils.findAdjacentDateIndex(dates, previous, selectedDate);
			// Integer.MIN_VALUE means there is no date in that direction, so the events do not
			// move.
			if(newDateIndex != Integer.MIN_VALUE)
			{
				int firstVisible = eventLayoutManager.findFirstVisibleItemPosition();
				if(firstVisible != RecyclerView.NO_POSITION)
				{
                    EpgCacDataModel firstItem = null;
                    LinearLayoutManager glm = eventLayoutManager;
                    int pos = (glm != null) ? glm.findFirstVisibleItemPosition() : -1;
                    if(pos != RecyclerView.NO_POSITION)
                        firstItem = eventAdapter.getItemAt(pos);
					if(firstItem != null)
					{
						// The search for the target day starts from the first visible event. The
						// current day is passed as a DateDataModel without selection.
						int newFirstIndex = EpgUtils.findNearestDayIndex(eventAdapter.getCurrentList(), firstItem, firstVisible, dates.get(newDateIndex), new DateDataModel(selectedDate, false));
						if(newFirstIndex != Integer.MIN_VALUE)
						{
							eventsRecyclerView.scrollToPosition(newFirstIndex);
						}
					}
				}
			}
		}
	}

	@Override
	public final void onDateClick(DateDataModel date)
	{
		// Local midnight at the start of the clicked day. For example, dayOffset 1 gives tomorrow
		// at 00:00 in the system zone, in epoch milliseconds.
		long midnight = LocalDate.now().plusDays(date.dayOffset).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// The first event in adapter order that starts at or after midnight goes to the top. If
		// none qualifies, the list stays where it is.
		for(int i = 0; i < eventAdapter.getItemCount(); ++i)
		{
			if(eventAdapter.getItemAt(i).startTime >= midnight)
			{
				eventLayoutManager.scrollToPositionWithOffset(i, 0);
				break;
			}
		}
	}

	@Override
	public void onActionClick(EpgCacDataModel epg)
	{
		if(epg == null)
			return;
		// The event's start time is kept as the selected event id.
		selectedEventId = epg.startTime;
		// The constructor rejects null, which the early return above already rules out.
		EventListFragmentDirections$ActionEventListFragmentToEventDetailsFragment directions = new EventListFragmentDirections$ActionEventListFragmentToEventDetailsFragment(epg);
		Navigation.findNavController(getView()).navigate(directions);
	}

	@Override
	public final void handleLockedContent()
	{
		// Locked content opens the demo dialog instead of the event.
		Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
	}

	@Override
	public final void onEventsUnavailable()
	{
		MainNavGraphDirections$ActionGlobalToPlayerFragment directions = new MainNavGraphDirections$ActionGlobalToPlayerFragment(0);
		// The extra argument is put straight into the directions' map next to the constructor
		// argument.
		directions.arguments.put("rotateToExit", Boolean.TRUE);
		Navigation.findNavController(requireView()).navigate(directions);
	}
}
