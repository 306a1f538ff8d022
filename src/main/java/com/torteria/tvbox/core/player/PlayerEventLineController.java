/*
 * Shows an EPG event line for a live item. loadEventLine filters the channel's entries by the
 * current time, flags the entry covering the playback position and submits the list to a
 * PlayerEventLineAdapter, or hides the line when there is nothing to show. A date label follows
 * the selected or first visible entry. The constructor registers the controller on the lifecycle,
 * and initViews must bind the views before onResume. onResume wires the grid either as a leanback
 * BaseGridView (selection, key intercept and focus listeners) or as a plain RecyclerView
 * (decorator and scroll listener), and onPause undoes that. hasPendingEpg is set when a list is
 * submitted and cleared by updateDateLabel.
 */
package com.torteria.tvbox.core.player;

import app.vod.ui.FocusScrollListener;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.callbacks.FragmentRunnable;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.smartrows.RowHorizontalGridView;
import com.torteria.tvbox.core.smartrows.RowRecyclerView;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.ConfigTask;

import mv.medianet.app.androidtv.R;

import app.player.callbacks.EpgBeforeTimePredicate;

public class PlayerEventLineController implements DefaultLifecycleObserver, View.OnClickListener
{
	/**
	 * Nulled in onDestroy after this controller removes itself from it.
	 */
	public Lifecycle lifecycle;

	@NonNull public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.IN_PLAYER_16_9;

	/**
	 * Fixed at construction. focusTrackingEnabled adds focusListener on resume.
	 * keyInterceptEnabled adds interceptListener together with leanbackEnabled, which the
	 * constructor always sets true. Both apply only when the grid is a BaseGridView.
	 */
	public final boolean focusTrackingEnabled;
	public final boolean keyInterceptEnabled;
	public final boolean leanbackEnabled;

	/**
	 * While this is set, scrollListener leaves the date label alone.
	 */
	public boolean hasPendingEpg = false;
	public boolean autoHideEnabled = false;
	/**
	 * True only between a loadEventLine that finds entries and the next hideEventLine;
	 * BottomBarActionsController reads it to allow its third panel.
	 */
	public boolean eventLineVisible = false;

	@Nullable public View rootView = null;
	@Nullable public ConstraintLayout innerContainer = null;

	@Nullable public ImageView eventLineButton = null;
	@Nullable public RecyclerView eventLineGrid = null;
	@Nullable public PlayerEventLineAdapter eventLineAdapter = null;
	@Nullable public TextView dateTextView = null;
	@Nullable public RecyclerViewDecorator gridDecorator = null;

	@Nullable public ScrollView scrollView = null;
	@Nullable public Group hideGroup = null;
	@Nullable public View mutedButton = null;
	@Nullable public View unmutedButton = null;

	/**
	 * Holds the fragment passed to the constructor, which may be null; it is cast back to
	 * BasePlayerFragment to switch auto-hide.
	 */
	@Nullable public OnUpdateAutoHideListener autoHideListener = null;

	/**
	 * Looks up every view under rootView and applies the template to the grid. It must run before
	 * onResume, which dereferences rootView when focus tracking is on. A RowHorizontalGridView
	 * also gets its window alignment set, while a RowRecyclerView only gets the template.
	 */
	public final void initViews(@NonNull View rootView)
	{
		this.rootView = rootView;

		this.innerContainer = (ConstraintLayout) rootView.findViewById(R.id.playerBottomBarInnerContainer);

		this.eventLineButton = (ImageView) rootView.findViewById(R.id.bottomBarButtonEventLine);
		this.eventLineGrid = (RecyclerView) rootView.findViewById(R.id.bottomBarEventLineGrid);
		this.dateTextView = (TextView) rootView.findViewById(R.id.bottomBarEventLineGridDate);

		this.scrollView = (ScrollView) rootView.findViewById(R.id.playerScrollView);
		this.hideGroup = (Group) rootView.findViewById(R.id.bottomBarEventsGridHide);
		this.mutedButton = (View) this.rootView.findViewById(R.id.bottomBarButtonMuted);
		this.unmutedButton = (View) this.rootView.findViewById(R.id.bottomBarButtonUnmuted);

		if(eventLineGrid instanceof RowHorizontalGridView)
		{
			((RowHorizontalGridView) eventLineGrid).setTemplateType(templateType);
			((BaseGridView) eventLineGrid).setWindowAlignment(0);
		}

		else if(eventLineGrid instanceof RowRecyclerView)
		{
			((RowRecyclerView) eventLineGrid).setTemplateType(templateType);
		}
	}

	@Override
	public final void onResume(@NonNull LifecycleOwner owner)
	{
		if(eventLineGrid != null)
		{
			// A leanback grid reports selection and keys itself, while a plain RecyclerView gets
			// the spacing decorator and the scroll listener instead. The adapter is attached after
			// either path.
			if(eventLineGrid instanceof BaseGridView)
			{
				((BaseGridView) eventLineGrid).setOnChildViewHolderSelectedListener(selectionListener);
				if(leanbackEnabled && keyInterceptEnabled)
				{
					((BaseGridView) eventLineGrid).setOnKeyInterceptListener(interceptListener);
				}
				if(focusTrackingEnabled)
				{
					rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
				}
			}

			else
			{
				// The decorator is added on each resume and removed on each pause, so it is never
				// applied twice.
				eventLineGrid.addItemDecoration(gridDecorator);
				eventLineGrid.addOnScrollListener(scrollListener);
			}

			eventLineGrid.setAdapter(eventLineAdapter);
		}

		if(eventLineButton != null)
		{
			eventLineButton.setOnClickListener(this);
		}
	}

	public final void loadEventLine(@Nullable PlayableItemDataModel playableItem)
	{
		// Long.MAX_VALUE is the no-channel marker, so a channel id equal to it is also treated as
		// absent.
		long channelId = Long.MAX_VALUE;

		if(playableItem != null && playableItem.isLive())
		{
			channelId = playableItem.getChannelId();
		}

		// no playable item, not live or no channel id
		if(channelId == Long.MAX_VALUE)
		{
			hideEventLine();
			return;
		}

		CoreApplication application = CoreApplication.instance;

		// current channel has no EPG
		if(application.getChannelOrDefault(playableItem).epgCount <= 0)
		{
			hideEventLine();
			return;
		}

		List<EpgDataModel> epgList = application.getEpgList(channelId);

		// channel reports EPG but no entries are available
		if(epgList == null || epgList.isEmpty())
		{
			hideEventLine();
			return;
		}

		// Set before the list is submitted, so BottomBarActionsController can show its event line
		// panel while the diff is still running.
		eventLineVisible = true;

		if(eventLineButton != null)
		{
			eventLineButton.setVisibility(View.VISIBLE);
		}

		// Outside TV mode only the button appears here; the grid waits for a click in onClick.
		if(CoreUtils.isTvMode())
		{
			setEventLineVisibility(View.VISIBLE);
		}

		long currentTime = System.currentTimeMillis();

		// collect builds a new list, so the list from getEpgList keeps its size. The loop below
		// still sets nowPlaying on the same entry objects that list holds.
		epgList = (List<EpgDataModel>) epgList.stream().filter(new EpgBeforeTimePredicate(currentTime)).collect(Collectors.toList());

		// the current time is used when no playback position is known
		long playbackPosition = application.playbackPosition == Long.MAX_VALUE ? System.currentTimeMillis() : application.getPlaybackPosition();

		// Flags each kept entry by whether the position lies within its start and end. Example: a
		// position of 10:30 flags a 10:00–11:00 entry and leaves the entries on either side
		// unflagged.
		for(EpgDataModel epgData : epgList)
		{
			epgData.nowPlaying = com.torteria.tvbox.core.helper.DateUtils.isInRange(playbackPosition, epgData.startTime, epgData.endTime);
		}

		// Raised before submitList, so scroll events during the list update leave the label alone.
		hasPendingEpg = true;

		eventLineAdapter.submitList(epgList, new FragmentRunnable(this, 6));
	}

	/**
	 * Clears the pending flag first, even when there is no label view. A null entry empties the
	 * label; otherwise, an entry starting today shows the today string, and any other entry shows
	 * its month and day.
	 */
	public final void updateDateLabel(@Nullable EpgDataModel epgDataModel)
	{
		hasPendingEpg = false;

		if(dateTextView == null)
		{
			return;
		}

		if(epgDataModel == null)
		{
			dateTextView.setText(null);
			return;
		}

		long startTime = epgDataModel.startTime;

		if(DateUtils.isToday(startTime))
		{
			dateTextView.setText(R.string.today);
		}
		else
		{
			dateTextView.setText(com.torteria.tvbox.core.helper.DateUtils.formatMonthDay(new Date(startTime)));
		}
	}

	/**
	 * Applies the given visibility only to the grid and the date label. When hideGroup exists, it
	 * and both mute buttons are made INVISIBLE whatever value is passed.
	 */
	public final void setEventLineVisibility(int visibility)
	{
		// With no grid only the fragment's controls hide again; autoHideListener must be a non-null
		// BasePlayerFragment here or the cast fails.
		if(eventLineGrid == null)
		{
			((BasePlayerFragment)autoHideListener).setAutoHide(true);
			return;
		}
		else
		{
			if(hideGroup != null)
			{
				hideGroup.setVisibility(View.INVISIBLE);

				if(mutedButton != null)
				{
					mutedButton.setVisibility(View.INVISIBLE);
				}

				if(unmutedButton != null)
				{
					unmutedButton.setVisibility(View.INVISIBLE);
				}
			}
		}

		eventLineGrid.setVisibility(visibility);

		if(dateTextView != null)
		{
			dateTextView.setVisibility(visibility);
		}
	}

	/**
	 * Hides the button, empties the adapter, hides the grid and date label, then clears
	 * eventLineVisible. With no grid, the hiding step only switches the fragment's auto-hide back
	 * on.
	 */
	public final void hideEventLine()
	{
		if(eventLineButton != null)
		{
			eventLineButton.setVisibility(View.GONE);
		}

		// The adapter is used without a null check, so this must not run after onDestroy.
		eventLineAdapter.submitList(null);

		setEventLineVisibility(View.GONE);

		eventLineVisible = false;
	}

	@Override
	public final void onClick(@NonNull View view)
	{
		if(view == eventLineButton && eventLineGrid != null)
		{
			// Toggles the grid; the controls stay while it is visible and hide again once it is hidden.
			int visibility = eventLineGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;

			setEventLineVisibility(visibility);

			if(autoHideListener != null)
			{
				((BasePlayerFragment)autoHideListener).setAutoHide(visibility == View.GONE);
			}
		}
	}

	/**
	 * Undoes onResume for whichever grid type is attached, then detaches the adapter.
	 */
	@Override
	public final void onPause(@NonNull LifecycleOwner owner)
	{
		if(eventLineGrid != null)
		{
			if(eventLineGrid instanceof BaseGridView)
			{
				((BaseGridView) eventLineGrid).removeOnChildViewHolderSelectedListener(selectionListener);
				((BaseGridView) eventLineGrid).setOnKeyInterceptListener(null);
				rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
			}
			else
			{
				eventLineGrid.removeItemDecoration(gridDecorator);
				eventLineGrid.removeOnScrollListener(scrollListener);
			}

			// The adapter is emptied before being detached, so a later resume shows nothing until
			// loadEventLine submits again.
			eventLineAdapter.submitList(null);
			eventLineGrid.setAdapter(null);
		}

		if(eventLineButton != null)
		{
			eventLineButton.setOnClickListener(null);
		}
	}

	@Override
	public final void onDestroy(@NonNull LifecycleOwner owner)
	{
		// After this, any call that reaches eventLineAdapter or lifecycle finds null.
		eventLineAdapter = null;
		lifecycle.removeObserver(this);
		lifecycle = null;
	}

	public PlayerEventLineController(@NonNull Lifecycle lifecycle, @Nullable BasePlayerFragment basePlayerFragment, boolean focusTrackingEnabled, boolean keyInterceptEnabled, @NonNull GroupDataModel.TemplateType templateType)
	{
		this.lifecycle = lifecycle;
		this.autoHideListener = basePlayerFragment;

		this.focusTrackingEnabled = focusTrackingEnabled;
		this.keyInterceptEnabled = keyInterceptEnabled;
		this.templateType = templateType;

		// The decorator is built once and added or removed with the grid in onResume and onPause.
		gridDecorator = new RecyclerViewDecorator(0, 16, null);
		eventLineAdapter = new PlayerEventLineAdapter(new DiffItemCallback<EpgDataModel>());
		eventLineAdapter.templateType = templateType;
		// PREVENT stops the RecyclerView from restoring saved scroll state into this adapter.
		eventLineAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

		leanbackEnabled = true;

		// Registered last because adding an observer can deliver the lifecycle's current state at
		// once, and those callbacks need the adapter and decorator built above.
		this.lifecycle.addObserver(this);
	}

	/**
	 * Has no methods. BasePlayerFragment must implement it, since the constructor assigns one to
	 * autoHideListener.
	 */
	public interface OnUpdateAutoHideListener
	{

	}

	/**
	 * Used only on the plain RecyclerView path and requires a LinearLayoutManager. After each
	 * scroll it shows the date of the first visible entry, or clears the label when no entry is
	 * visible.
	 */
	@NonNull
	public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
		{
			if(!hasPendingEpg)
			{
				EpgDataModel model = null;

				if(eventLineGrid != null && eventLineGrid.getLayoutManager() instanceof LinearLayoutManager)
				{
					int position = ((LinearLayoutManager) eventLineGrid.getLayoutManager()).findFirstVisibleItemPosition();

					if(position != RecyclerView.NO_POSITION)
					{
						model = eventLineAdapter.getCurrentList().get(position);
					}
				}

				updateDateLabel(model);
			}
		}
	};

	@NonNull
	public final OnChildViewHolderSelectedListener selectionListener = new OnChildViewHolderSelectedListener()
	{
		@Override
		public final void onChildViewHolderSelected(@Nullable RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subPosition)
		{
			// Used on the leanback path: the selected entry's date becomes the label, and
			// NO_POSITION clears it. Unlike the scroll listener, it ignores hasPendingEpg.
			updateDateLabel(position == RecyclerView.NO_POSITION ? null : eventLineAdapter.getCurrentList().get(position));
		}
	};

	/**
	 * Built with this controller and kept as the same instance, so onPause removes exactly what
	 * onResume added.
	 */
	@NonNull
	public final FocusScrollListener focusListener = new FocusScrollListener(this, 2);

	@NonNull
	public final ConfigTask interceptListener = new ConfigTask(this, 6);
}
