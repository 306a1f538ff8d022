/*
 * Runs a TV programme-guide screen built from linked lists of genres, channels, the selected
 * channel's events, dates and actions for the selected event, with a details panel beside them.
 * Selection flows downward. A genre filters the channels taken from CoreApplication. A channel
 * loads its EPG list into the event and date adapters. An event binds the details panel and, after
 * a short delay when it changes, the action menu that the subclass builds. Adapters live as long
 * as the fragment, while grids, LiveData observers, listeners and key interceptors are attached
 * and released in step with the view and resume lifecycle.
 */
package com.torteria.tvbox.core.guide;

import app.filters.GenreIdPredicate;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import mv.medianet.app.androidtv.R;

import app.tvguide.EpgChangeObserver;
import app.tvguide.EpgKeyHandler;
import app.tvguide.EpgStateTask;

/**
 * Serves as the click listener for the genre, channel, event and menu adapters, so each adapter's
 * callbacks are handled here against the current selection state.
 */
public abstract class CoreEpgFragment extends Fragment
	implements GenreListAdapter.OnGenreClickListener, ChannelListAdapter.OnChannelActionsListener,
			   EventListAdapter.OnEpgClickListener, MenuItemAdapter.OnMenuClickListener {

	/**
	 * Present only in some layouts; when found, it is inflated with the EPG content layout before
	 * any grid is looked up, so grids inside that layout can be found.
	 */
	@Nullable
	public ViewStub contentStub = null;

	@Nullable
	public RecyclerView genresGrid = null;

	/**
	 * Created in onCreate and nulled in onDestroy; onResume and onPause dereference it whenever
	 * genresGrid exists.
	 */
	public GenreListAdapter genreAdapter = null;

	/**
	 * Kept so the selection listener can clear the selected state of the previous holder when the
	 * selection moves.
	 */
	@Nullable
	public GenreListAdapter.GenreViewHolder selectedGenreHolder = null;

	@Nullable
	public RecyclerView channelsGrid = null;

	public ChannelListAdapter channelAdapter = null;

	/**
	 * Receives onUnfocused when another channel is selected and onFocused when it becomes the
	 * current holder.
	 */
	public ChannelListAdapter.ChannelViewHolder selectedChannelHolder = null;

	/**
	 * Passed with selectedGenreId to CoreApplication.getChannelsInGroup; stays -1 here unless a
	 * subclass sets it.
	 */
	public long selectedGroupId = -1;

	@Nullable
	public RecyclerView eventsGrid = null;

	public EventListAdapter eventAdapter = null;

	/**
	 * Holds the highlighted event row; setSelectedState(false) is called on it before the next row
	 * is marked.
	 */
	public EventListAdapter.EventViewHolder selectedEventHolder = null;

	@Nullable
	public RecyclerView datesGrid = null;

	public DateListAdapter dateAdapter = null;

	/**
	 * Holds the highlighted date; its selected state and side line are switched off when another
	 * date is chosen.
	 */
	public DateListAdapter.DateViewHolder selectedDateHolder = null;

	@Nullable
	public BaseGridView actionsGrid = null;

	public MenuItemAdapter actionAdapter = null;

	@Nullable
	public TextView selectedActionView = null;

	@Nullable
	public ShapeableImageView screenshotView = null;

	/**
	 * Public and non-final so a subclass can swap the root layout before onCreateView inflates it.
	 */
	public int layoutRes = R.layout.fragment_epg;

	/**
	 * Read once in onCreate from isFullAccess and passed to EpgUtils.buildEpgTiles, so an access
	 * change only shows once the fragment is created again.
	 */
	public boolean adultContent = false;

	public final boolean enabled = true;
	/**
	 * Built for each view in onCreateView and released in onDestroyView, so it never outlives the
	 * views it was given.
	 */
	public PlayableItemInfoController infoController = null;

	/**
	 * Id of the event whose details were last bound; updateDetails compares against it to choose
	 * between a delayed and an immediate menu rebuild.
	 */
	public long lastEventId = -1;

	/**
	 * Runs detailsUpdater on the main looper; it is created in onCreate and nulled in onDestroy.
	 */
	public Handler mainHandler;

	/**
	 * Set to the all-genres id each time onGenresLoaded runs.
	 */
	public long defaultGenreId = -1;
	// 65535 is the id of the "all genres" entry
	public long selectedGenreId = 65535L;
	public boolean pendingFocus = true;

	/**
	 * Each grid gets its own EpgKeyHandler bound to this fragment under a distinct selector. The
	 * handlers are installed in onResume and cleared in onPause; the subscription in onResume
	 * builds one more handler with selector 0.
	 */
	public final EpgKeyHandler genresKeyInterceptor = new EpgKeyHandler(this, 5);
	public final EpgKeyHandler channelsKeyInterceptor = new EpgKeyHandler(this, 1);
	public final EpgKeyHandler eventsKeyInterceptor = new EpgKeyHandler(this, 2);
	public final EpgKeyHandler datesKeyInterceptor = new EpgKeyHandler(this, 3);
	public final EpgKeyHandler actionsKeyInterceptor = new EpgKeyHandler(this, 4);


	/**
	 * Builds the adapters once per fragment instance, so they survive view recreation. The PREVENT
	 * policy keeps RecyclerView from restoring saved scroll state, leaving positions to
	 * selectChannelById and selectEventAtTime.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CoreApplication app = CoreApplication.instance;

		adultContent = app.isFullAccess();

		genreAdapter = new GenreListAdapter();
		genreAdapter.setHasStableIds(true);
		genreAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

		channelAdapter = new ChannelListAdapter();
		channelAdapter.setHasStableIds(true);
		channelAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

		createEventAdapter();

		dateAdapter = new DateListAdapter();
		dateAdapter.setHasStableIds(true);
		dateAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

		// The action adapter is told whether the app runs in TV mode at creation; later mode
		// changes are not picked up.
		actionAdapter = new MenuItemAdapter(CoreUtils.isTvMode());
		actionAdapter.setHasStableIds(true);
		actionAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Inflates the layout, expands the content stub, finds the grids and the details views, and
	 * attaches adapters and application LiveData observers.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(layoutRes, container, false);

		contentStub = root.findViewById(R.id.epgContentStub);
		if (contentStub != null) {
			contentStub.setLayoutResource(R.layout.ref_layout_tv_epg_content);
			contentStub.inflate();
		}

		genresGrid = root.findViewById(R.id.epgGenresGrid);
		channelsGrid = root.findViewById(R.id.epgChannelsGrid);
		eventsGrid = root.findViewById(R.id.epgEventsGrid);
		datesGrid = root.findViewById(R.id.epgDatesGrid);

		actionsGrid = root.findViewById(R.id.epgContentDetailsActions);
		selectedActionView = root.findViewById(R.id.epgContentDetailsSelectedAction);
		screenshotView = root.findViewById(R.id.epgContentDetailsScreenshot);

		// Each new view gets a fresh details controller set to scroll and to show season and
		// episode in the TV EPG context.
		PlayableItemInfoController controller = new PlayableItemInfoController(root, false);
		controller.setScrollable(true);
		controller.showSeasonEpisode = true;
		controller.shownIn = PlayableItemInfoController.ShownIn.TV_EPG;
		infoController = controller;

		CoreApplication app = CoreApplication.instance;

		// Each observer is registered only when its grid exists. observeForever is not tied to a
		// lifecycle, so onDestroyView must remove every one of them.
		if (genresGrid != null) {
			genresGrid.setAdapter(genreAdapter);
			app.filteredGenres.observeForever(genresObserver);
		}

		if (channelsGrid != null) {
			channelsGrid.setAdapter(channelAdapter);
			app.filteredChannels.observeForever(channelsObserver);
		}

		if (eventsGrid != null) {
			eventsGrid.setAdapter(eventAdapter);
			app.lastChannelId.observeForever(eventsObserver);
		}

		if (datesGrid != null) {
			datesGrid.setAdapter(dateAdapter);
		}
		if (actionsGrid != null) {
			actionsGrid.setAdapter(actionAdapter);
		}

		// The dates observer listens to both reminders and recordings even when no dates grid
		// exists; onDestroyView removes it from both.
		app.reminders.observeForever(datesObserver);
		app.npvrItems.observeForever(datesObserver);

		return root;
	}

	/**
	 * Drops the adapters, the remembered holders and the handler; the holders reference item
	 * views, so keeping them would hold on to the old view tree.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		genreAdapter = null;
		selectedGenreHolder = null;

		channelAdapter = null;
		selectedChannelHolder = null;

		eventAdapter = null;
		selectedEventHolder = null;

		dateAdapter = null;
		selectedDateHolder = null;

		actionAdapter = null;

		mainHandler = null;
	}

	/**
	 * Attaches selection listeners, key interceptors and adapter callbacks for the resumed state,
	 * then selects the current channel.
	 */
	@Override
	public void onResume() {
		super.onResume();

		CoreApplication app = CoreApplication.instance;
		if (genresGrid != null) {
			// Item animators are turned off so that list swaps and selection moves redraw at once.
			genresGrid.setItemAnimator(null);
			// Key interception and child-selection listeners exist only on leanback BaseGridView;
			// a plain RecyclerView grid still gets its adapter callback.
			if (genresGrid instanceof BaseGridView) {
				((BaseGridView) genresGrid).setOnKeyInterceptListener(genresKeyInterceptor);
				((BaseGridView) genresGrid).setOnChildViewHolderSelectedListener(genreSelectedListener);
			}
			genreAdapter.listenerFragment = this;
		}

		if (channelsGrid != null) {
			channelsGrid.setItemAnimator(null);
			if (channelsGrid instanceof BaseGridView) {
				((BaseGridView) channelsGrid).setOnKeyInterceptListener(channelsKeyInterceptor);
				((BaseGridView) channelsGrid).setOnChildViewHolderSelectedListener(channelSelectedListener);
			}
			channelAdapter.actionsListener = this;
		}

		if (eventsGrid != null) {
			eventsGrid.setItemAnimator(null);
			if (eventsGrid instanceof BaseGridView) {
				((BaseGridView) eventsGrid).setOnKeyInterceptListener(eventsKeyInterceptor);
				((BaseGridView) eventsGrid).setOnChildViewHolderSelectedListener(eventSelectedListener);
			}
			eventAdapter.fragment = this;
			// onPause detaches the events adapter and removes eventsObserver, so both are restored
			// here before events can update again.
			if (eventsGrid.getAdapter() != eventAdapter) {
				eventsGrid.setAdapter(eventAdapter);
			}
			app.lastChannelId.observeForever(eventsObserver);
		}

		if (datesGrid != null) {
			datesGrid.setItemAnimator(null);
			if (datesGrid instanceof BaseGridView) {
				((BaseGridView) datesGrid).setOnKeyInterceptListener(datesKeyInterceptor);
				((BaseGridView) datesGrid).setOnChildViewHolderSelectedListener(dateSelectedListener);
			}
			dateAdapter.epgFragment = this;
		}

		if (actionsGrid != null) {
			actionsGrid.setOnKeyInterceptListener(actionsKeyInterceptor);
			actionAdapter.epgFragment = this;
			actionAdapter.onMenuClickListener = this;
		}

		// Key events from the application's subject are handled on the main thread. The
		// subscription is disposed in onPause.
		subscription = (LambdaObserver) app.eventSubject
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new EpgKeyHandler(this, 0));

		// Runs after the channel selection listener is attached, so selecting the current channel
		// also loads its events.
		if (channelAdapter != null) {
			selectChannelById(CoreApplication.instance.getCurrentChannelId());
		}
	}

	/**
	 * Undoes everything onResume attached, cancels the screenshot load, disposes the key
	 * subscription and drops any pending details update.
	 */
	@Override
	public void onPause() {
		super.onPause();

		CoreApplication app = CoreApplication.instance;
		if (genresGrid != null) {
			if (genresGrid instanceof BaseGridView) {
				((BaseGridView) genresGrid).removeOnChildViewHolderSelectedListener(genreSelectedListener);
				((BaseGridView) genresGrid).setOnKeyInterceptListener(null);
			}
			genreAdapter.listenerFragment = null;
		}

		if (channelsGrid != null) {
			if (channelsGrid instanceof BaseGridView) {
				((BaseGridView) channelsGrid).removeOnChildViewHolderSelectedListener(channelSelectedListener);
				((BaseGridView) channelsGrid).setOnKeyInterceptListener(null);
			}
			channelAdapter.actionsListener = null;
		}

		if (eventsGrid != null) {
			if (eventsGrid instanceof BaseGridView) {
				((BaseGridView) eventsGrid).removeOnChildViewHolderSelectedListener(eventSelectedListener);
				((BaseGridView) eventsGrid).setOnKeyInterceptListener(null);
			}

			if (eventAdapter != null) {
				eventAdapter.fragment = null;
			}

			// Detaching the events adapter while paused stops its rows from being rebound until
			// onResume reattaches it.
			eventsGrid.setAdapter(null);
			app.lastChannelId.removeObserver(eventsObserver);
		}

		if (datesGrid != null) {
			if (datesGrid instanceof BaseGridView) {
				((BaseGridView) datesGrid).setOnKeyInterceptListener(null);
				((BaseGridView) datesGrid).removeOnChildViewHolderSelectedListener(dateSelectedListener);
			}
			dateAdapter.epgFragment = null;
		}

		if (actionsGrid != null) {
			actionsGrid.setOnKeyInterceptListener(null);
			actionAdapter.epgFragment = null;
			actionAdapter.onMenuClickListener = null;
		}

		if (screenshotView != null) {
			Picasso.get().cancelRequest(screenshotView);
		}

		if (subscription != null) {
			subscription.dispose();
			subscription = null;
		}

		// A pending delayed menu build would otherwise run while the fragment is paused.
		mainHandler.removeCallbacks(detailsUpdater);
	}

	/**
	 * Releases the details controller and detaches adapters and LiveData observers tied to this
	 * view instance; the adapters stay for the next view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (infoController != null) {
			infoController.releaseViews();
			infoController = null;
		}

		CoreApplication app = CoreApplication.instance;
		if (genresGrid != null) {
			genresGrid.setAdapter(null);
			app.filteredGenres.removeObserver(genresObserver);
		}
		if (channelsGrid != null) {
			channelsGrid.setAdapter(null);
			app.filteredChannels.removeObserver(channelsObserver);
		}
		if (eventsGrid != null) {
			eventsGrid.setAdapter(null);
			app.lastChannelId.removeObserver(eventsObserver);
		}
		if (datesGrid != null) {
			datesGrid.setAdapter(dateAdapter);
		}
		if (actionsGrid != null) {
			actionsGrid.setAdapter(null);
		}
		app.reminders.removeObserver(datesObserver);
		app.npvrItems.removeObserver(datesObserver);
	}

	/**
	 * Called by updateMenuItems with the selected event tile; the returned list is submitted to
	 * the action adapter.
	 */
	public abstract List<MenuItemDataModel> buildMenuItems(EpgDataModel epg);

	/**
	 * The back direction is DPAD_LEFT in left-to-right layouts and DPAD_RIGHT in right-to-left
	 * ones; from channels it moves focus to genres and consumes the key.
	 */
	public boolean handleChannelsKey(KeyEvent event) {
		int keyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		if (event.getKeyCode() == keyCode) {
			if (genresGrid != null) {
				genresGrid.requestFocus();
				return true;
			}
		}
		return false;
	}

	/**
	 * From events, the back direction goes to dates and the forward direction goes to actions. In
	 * a left-to-right layout, LEFT focuses dates and RIGHT focuses actions; other keys return
	 * false so the grid handles them.
	 */
	public boolean handleEventsKey(KeyEvent event) {
		int keyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		if (event.getKeyCode() == keyCode) {
			if (datesGrid != null) {
				datesGrid.requestFocus();
				return true;
			}
		}

		// Flips the mapping for the forward direction: RIGHT in left-to-right layouts, LEFT in
		// right-to-left ones.
		keyCode = !CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		if (event.getKeyCode() == keyCode) {
			if (actionsGrid != null) {
				actionsGrid.requestFocus();
				return true;
			}
		}
		return false;
	}

	/**
	 * Back leaves the actions row only from its first item; at any other position the grid moves
	 * within the row itself.
	 */
	public boolean handleActionsKey(KeyEvent event) {
		int keyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		if (actionsGrid.getSelectedPosition() == 0 && event.getKeyCode() == keyCode) {
			eventsGrid.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * No-op hook; onItemClick passes it the selected event's title for the show-similar action.
	 */
	public void onShowSimilar(String text) {
	}

	public final OnChildViewHolderSelectedListener genreSelectedListener = new OnChildViewHolderSelectedListener() {
		// Moves the selected highlight to the new genre, records its id (or the all-genres id when
		// there is no holder) and refreshes the channel list for that genre and group.
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
			if (selectedGenreHolder != null) {
				selectedGenreHolder.itemView.setSelected(false);
			}
			selectedGenreHolder = (GenreListAdapter.GenreViewHolder) child;
			if (selectedGenreHolder != null) {
				selectedGenreId = selectedGenreHolder.genre.id;
				selectedGenreHolder.itemView.setSelected(true);
			} else {
				selectedGenreId = 65535L;
			}

			List<ChannelDataModel> channels = CoreApplication.getChannelsInGroup(selectedGenreId, selectedGroupId);
			// An empty channel list yields no channel selection to clear the events, so they are
			// cleared here.
			if (channels.isEmpty()) {
				eventAdapter.submitList(null);
			}
			// channelsCallback runs once the channel diff has been applied to the adapter.
			channelAdapter.submitList(channels, channelsCallback);
		}
	};

	/**
	 * Submits the loaded genres with an all-genres entry guaranteed to be present, then runs
	 * EpgStateTask with selector 0 once the list is applied.
	 */
	public void onGenresLoaded(List<GenreDataModel> list) {
		// Each entry is rebuilt as a new GenreDataModel rather than submitting the instances held
		// by the caller's list.
		List<GenreDataModel> copy = new ArrayList<>();
		for (GenreDataModel dm : list) {
			copy.add(new GenreDataModel(dm));
		}

		GenreDataModel allGenresDM = (GenreDataModel) copy.stream()
				.filter(new GenreIdPredicate(3))
				.findFirst()
				.orElse(null);

		// With no entry matching the predicate, a synthetic all-genres entry is put first. For
		// example, [News, Sports] becomes [All, News, Sports].
		if (allGenresDM == null) {
			String name = getString(R.string.epg_genres_all);
			int color = Color.parseColor("#F2B702");
			allGenresDM = new GenreDataModel(R.drawable.ic_genres_all, 65535L, name, color);
			copy.add(0, allGenresDM);
		}

		defaultGenreId = 65535L;

		CoreEpgFragment.this.genreAdapter.submitList(copy, new EpgStateTask(this, 0));
	}

	/**
	 * Resubmits channels for the current genre and group without channelsCallback.
	 */
	public void reloadChannels() {
		List<ChannelDataModel> models = new ArrayList<>();
		List<ChannelDataModel> list;
		list = CoreApplication.getChannelsInGroup(selectedGenreId, selectedGroupId);
		channelAdapter.submitList(list);
	}

	public void updateEvents(List<EpgDataModel> list, boolean isDefault) {
		long reminderChannelId = -1;
		long reminderEventId = -1;

		// Only the first value of the pair that buildEpgTiles returns is used; reminder channel
		// and event are both passed as -1.
		List<EpgCacDataModel> tiles = (List<EpgCacDataModel>) EpgUtils.buildEpgTiles(list, getContext(), adultContent,
				reminderChannelId, reminderEventId).first;

		eventAdapter.submitList(tiles);
	}

	/**
	 * Does nothing when no event is selected, so the action list keeps whatever was last submitted
	 * until clearDetails or updateDetails empties it.
	 */
	public void updateMenuItems() {
		EpgCacDataModel epgTile = getSelectedEvent();
		if (epgTile != null) {
			List<MenuItemDataModel> items = buildMenuItems(epgTile);
			if (actionAdapter != null) {
				actionAdapter.submitList(items, new EpgStateTask(this, 1));
			}
		}
	}

	/**
	 * Runs once the action list has been applied; subclasses also resize the actions grid.
	 */
	public void refreshActions() {
		actionsGrid.requestLayout();
	}

	/**
	 * A single shared instance, so removeCallbacks can cancel the delayed post made by
	 * updateDetails.
	 */
	public final EpgStateTask detailsUpdater = new EpgStateTask(this, 2);

	public final EpgStateTask channelsCallback = new EpgStateTask(this, 3);

	/**
	 * Empties the action text, screenshot, info panel and action list, and cancels any pending
	 * menu build.
	 */
	public void clearDetails() {
		if (selectedActionView != null) {
			selectedActionView.setText(null);
		}
		if (screenshotView != null) {
			screenshotView.setImageDrawable(null);
		}
		if (infoController != null) {
			infoController.clearContent();
		}
		actionAdapter.submitList(null);
		mainHandler.removeCallbacks(detailsUpdater);
	}

	/**
	 * Binds the selected event to the details panel and schedules its menu. Scrolling from event
	 * 10 through 11 and 12 within 500 ms cancels each earlier post, so only 12 builds a menu.
	 * Rebinding the same event id builds the menu at once.
	 */
	public void updateDetails() {
		EpgDataModel epgData = getSelectedEvent();
		if (epgData == null) {
			clearDetails();
		} else {
			long eventId = epgData.id;
			PlayableItemDataModel playableItem = new PlayableItemDataModel(epgData);
			TileData tileData = new TileData(playableItem, true, getContext());

			if (infoController != null) {
				infoController.bind(playableItem, PlayableItemInfoController.UiStatus.FULL,
										   -2147483648L);
			}

			if (screenshotView != null) {
				Picasso.get().cancelRequest(screenshotView);

				String imageUrl = tileData.imageUrl;
				// INVISIBLE rather than GONE keeps the screenshot's layout space when there is no
				// image.
				screenshotView.setVisibility(TextUtils.isEmpty(imageUrl) ? View.INVISIBLE
																		 : View.VISIBLE);
				if (!TextUtils.isEmpty(imageUrl)) {
					UiUtils.loadChannelLogo(imageUrl, screenshotView);
				}
			}

			// The actions grid is made unfocusable and emptied so focus cannot land on the
			// previous event's actions while the new menu is pending.
			if (actionsGrid != null) {
				actionsGrid.setFocusable(false);
				actionAdapter.submitList(null);
			}
			if (selectedActionView != null) {
				selectedActionView.setText(null);
			}
			mainHandler.removeCallbacks(detailsUpdater);

			// menu items are loaded with a delay when the selected event changes
			if (lastEventId != eventId) {
				mainHandler.postDelayed(detailsUpdater, 500L);
			} else {
				updateMenuItems();
			}

			lastEventId = eventId;
		}
	}

	/**
	 * One observer per data source, all bound to this fragment under distinct selectors; they are
	 * registered in onCreateView.
	 */
	public final EpgChangeObserver genresObserver = new EpgChangeObserver(this, 0);
	public final EpgChangeObserver channelsObserver = new EpgChangeObserver(this, 1);
	public final EpgChangeObserver eventsObserver = new EpgChangeObserver(this, 2);
	public final EpgChangeObserver datesObserver = new EpgChangeObserver(this, 3);

	/**
	 * Creates a new events adapter with stable ids off, used on every initial channel load so the
	 * old channel's rows are not diffed against the new one's.
	 */
	public void createEventAdapter() {
		eventAdapter = new EventListAdapter();
		eventAdapter.setHasStableIds(false);
		eventAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
		eventAdapter.fragment = this;
	}

	/**
	 * With events already listed, they are updated in place without moving the selection; an empty
	 * list takes the initial-load path, which recreates the adapter and selects the event at the
	 * reference time.
	 */
	public final void reloadEvents() {
		if (eventAdapter.getItemCount() > 0) {
			loadEventsForChannel(false);
		} else {
			loadEventsForChannel(true);
		}
		// Reminders, recordings and bookmarks change the selected event's actions too.
		updateMenuItems();
	}

	/**
	 * Fetches the selected channel's EPG from the application and feeds the event and date
	 * adapters; does nothing when no channel is selected.
	 */
	public final void loadEventsForChannel(boolean initialLoad) {
		ChannelDataModel channel = getSelectedChannel();
		if (channel == null) {
			return;
		}

		long channelId = channel.id;

		List<EpgDataModel> events = CoreApplication.instance.getEpgList(channelId);

		if (eventsGrid != null) {
			// With no EPG for the channel, the events are cleared and updateDetails then finds no
			// selection and clears the panel.
			if (events == null) {
				eventAdapter.submitList(null);
				updateDetails();
			} else if (initialLoad) {
				createEventAdapter();
				eventsGrid.setAdapter(eventAdapter);

				updateEvents(events, true);

			} else {
				updateEvents(events, false);
			}
		}

		// Dates are rebuilt even when the events are null or there is no events grid.
		updateDates(events);

		// Only a fresh load moves the selection to the event airing at the reference time;
		// in-place updates keep the user's position.
		if (initialLoad) {
			selectEventAtTime(channelId);
		}
	}

	/**
	 * Rebuilds the date strip from the given events; returns early when there is no dates grid.
	 */
	public void updateDates(@Nullable List<EpgDataModel> fromEvents) {
		if (datesGrid == null) {
			return;
		}

		int position = Integer.MIN_VALUE;
		List<DateDataModel> dates = (List<DateDataModel>) CoreUtils.buildDateList(position, fromEvents).first;

		dateAdapter.submitList(dates);
	}

	public abstract void onPlaybackStarted();

	public abstract void showRestrictedMessage();

	/**
	 * Chooses between catch-up of the event and the live channel, then asks the application to
	 * resume playback. It plays the event only when the event has started, has an archive, starts
	 * inside the timeshift window, and is not both airing now and asked to play live.
	 */
	public final void playItem(ChannelDataModel channel, EpgDataModel epg,
						  boolean playLive, boolean ignoreBookmark) {
		if (channel == null) {
			return;
		}

		CoreApplication app = CoreApplication.instance;

		if (app.isDemoUser()) {
			showRestrictedMessage();
			return;
		}

		PlayableItemDataModel item;
		boolean ignoreBookmarking;
		if (epg == null) {

			item = new PlayableItemDataModel(channel);
			ignoreBookmarking = false;
		} else {
			long now = System.currentTimeMillis();
			// Example: at 10:00 with a two-hour window, an archived 9:00 event plays from the
			// archive and a 7:00 event falls back to live. An event airing from 9:45 plays live
			// when playLive is true and from its archive when playLive is false.
			if (epg.startTime < now
					&& epg.archiveAvailable
					&& epg.startTime >= (now - channel.timeshiftWindow)
					&& !(DateUtils.isInRange(now, epg.startTime, epg.endTime) && playLive)) {

				item = new PlayableItemDataModel(epg);
				ignoreBookmarking = ignoreBookmark;
			} else {

				item = new PlayableItemDataModel(channel);
				ignoreBookmarking = false;
			}
		}
		// The bookmark flag is honoured only for archive playback; live playback always passes
		// false.
		app.resumeBookmark(item, ignoreBookmarking);

		if (app.hasPlayable()) {
			onPlaybackStarted();
		}
	}

	public final OnChildViewHolderSelectedListener channelSelectedListener = new OnChildViewHolderSelectedListener() {
		// Unfocuses the previous channel, then either clears events (no child) or focuses the new
		// holder and reloads its events as an initial load.
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
			if (selectedChannelHolder != null) {
				selectedChannelHolder.onUnfocused();
				selectedChannelHolder = null;
			}

			if (child == null) {
				eventAdapter.submitList(null);
				return;
			}

			selectedChannelHolder = (ChannelListAdapter.ChannelViewHolder) child;
			selectedChannelHolder.onFocused();

			loadEventsForChannel(true);
		}
	};

	/**
	 * Picks the action by the menu item's title string id. Watch and continue play live and ignore
	 * the bookmark, while watch-from-start does neither. Reminder and show-similar actions need a
	 * selected event and are skipped without one.
	 */
	@Override
	public void onItemClick(MenuItemDataModel item) {
		ChannelDataModel channel = getSelectedChannel();
		EpgDataModel epg = getSelectedEvent();
		CoreApplication app = CoreApplication.instance;
		int action = item.titleId;
		if (action == R.string.action_watch || action == R.string.action_continue_watching) {
			playItem(channel, epg, true, true);
		} else if (action == R.string.action_watch_from_start) {
			playItem(channel, epg, false, false);
		} else if (action == R.string.action_add_reminder && epg != null) {
			app.addReminder(epg.channelId, epg.id);
		} else if (action == R.string.action_rm_reminder && epg != null) {
			// A reminder is looked up by channel and event id and then deleted by its title;
			// nothing happens if none is found.
			ReminderDataModel reminder = app.findReminder(epg.channelId, epg.id);
			if (reminder != null) {
				app.deleteReminder(reminder.title);
			}
		} else if (action == R.string.action_show_similar && epg != null) {
			onShowSimilar(epg.metadata.getTitle());
		}
	}

	/**
	 * Plays the channel currently selected in the grid as live, with no event.
	 */
	@Override
	public void onChannelAction(ChannelDataModel channel) {
		ChannelDataModel selected = getSelectedChannel();

		playItem(selected, null, true, false);
	}

	/**
	 * Genre selection has already filtered the channels, so a click only moves focus to the
	 * channel list.
	 */
	@Override
	public void onGenreClick(GenreDataModel genre) {
		View view = channelsGrid;
		if (view != null) {
			view.requestFocus();
		}
	}

	/**
	 * Always prefers live for an airing event; the bookmark is ignored only for the
	 * CONTINUE_BOOKMARK action.
	 */
	@Override
	public final void onEventClick(EpgCacDataModel event, EpgCacDataModel.ClickAction action) {
		boolean playLive = true;
		boolean ignoreBookmark = action == EpgCacDataModel.ClickAction.CONTINUE_BOOKMARK;

		ChannelDataModel channel = getSelectedChannel();

		playItem(channel, event, playLive, ignoreBookmark);
	}

	@Override
	public final void onStatusClick(EpgCacDataModel event, EpgCacDataModel.ClickAction action) {
	}

	/**
	 * Sizes the actions grid to fit count buttons, capped at the screenshot width. With 60px
	 * buttons and 10px margins, three actions give 3×60 + 2×10 = 200px. A count of 0 gives width 0
	 * instead of the negative margin the formula would yield.
	 */
	public final void updateActionsWidth(int count) {
		if (actionsGrid == null) {
			return;
		}

		Resources resources = getResources();
		int width = resources.getDimensionPixelOffset(R.dimen.epg_content_action_size) * count;
		width += resources.getDimensionPixelOffset(R.dimen.epg_content_details_action_long_horizontal_margin) * (count - 1);
		int max = resources.getDimensionPixelOffset(R.dimen.epg_content_details_screenshot_width);
		if (width >= max) {
			width = max;
		}

		ViewGroup.LayoutParams params = actionsGrid.getLayoutParams();
		params.width = count > 0 ? width : 0;
		actionsGrid.setLayoutParams(params);
	}

	public final OnChildViewHolderSelectedListener eventSelectedListener = new OnChildViewHolderSelectedListener() {
		// Moves the row highlight, updates the details panel, and then selects the first date
		// whose day offset is at least the selected event's day.
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
			if (selectedEventHolder != null) {
				selectedEventHolder.setSelectedState(false);
			}
			selectedEventHolder = (EventListAdapter.EventViewHolder) child;
			if (selectedEventHolder != null) {
				selectedEventHolder.setSelectedState(true);
			}

			updateDetails();

			EpgCacDataModel selectedEvent = eventAdapter.getItemAt(position);
			if (selectedEvent == null) {
				return;
			}

			if (datesGrid == null) {
				return;
			}

			// select the first date not earlier than the selected event's day
			int epgDayTs = EpgUtils.daysUntil(selectedEvent);
			// Example: date offsets [0, 1, 2] and an event value of 1 select index 1. If every
			// offset is smaller, the date selection stays as it was. The catch covers a current
			// list shorter than getItemCount.
			for (int i = 0; i < dateAdapter.getItemCount(); i++) {
				DateDataModel date = null;
				try {
					date = dateAdapter.getCurrentList().get(i);
				} catch (IndexOutOfBoundsException e) {
				}
				if (date != null) {
					if (date.dayOffset >= epgDayTs) {
						if (((BaseGridView) datesGrid).getSelectedPosition() != i) {
							((BaseGridView) datesGrid).setSelectedPosition(i);
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Selects the first event whose time range contains the reference time. That time is the
	 * playback position for the channel currently playing and wall-clock time for any other
	 * channel. A negative id or Long.MAX_VALUE counts as no channel, and no match leaves the
	 * selection unchanged.
	 */
	public void selectEventAtTime(long channelId) {
		if (eventsGrid == null || eventAdapter.getCurrentList().isEmpty() || channelId < 0 || channelId == Long.MAX_VALUE) {
			return;
		}

		CoreApplication app = CoreApplication.instance;

		long playablePosition = channelId != app.getCurrentChannelId()
									? System.currentTimeMillis()
									: app.getPlaybackPosition();

		for (int i = 0; i < eventAdapter.getItemCount(); i++) {
			EpgDataModel event = eventAdapter.getItemAt(i);
			if (event == null) {
				continue;
			}
			if (DateUtils.isInRange(playablePosition, event.startTime, event.endTime)) {
				if (eventsGrid instanceof BaseGridView) {
					((BaseGridView) eventsGrid).setSelectedPosition(i);
				}
				break;
			}
		}
	}

	public final OnChildViewHolderSelectedListener dateSelectedListener = new OnChildViewHolderSelectedListener() {
		// Moves the selected state and the optional side line from the previous date holder to the
		// new one.
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
			if (selectedDateHolder != null) {
				selectedDateHolder.itemView.setSelected(false);
				if (selectedDateHolder.sideLine != null) {
					selectedDateHolder.sideLine.setVisibility(View.GONE);
				}
			}
			selectedDateHolder = (DateListAdapter.DateViewHolder) child;
			if (selectedDateHolder != null) {
				selectedDateHolder.itemView.setSelected(true);
				if (selectedDateHolder.sideLine != null) {
					selectedDateHolder.sideLine.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * No-op in this class.
	 */
	@Override
	public void onActionClick(EpgCacDataModel epgData) {
	}

	/**
	 * Reselects the event matching the selected event's position when the date changes from
	 * previous to current. It returns the new position, or -1 when either the adapter or grid is
	 * missing, nothing is selected, or EpgUtils reports Integer.MIN_VALUE for no match.
	 */
	public final int findEventPosition(@Nullable DateDataModel previous, @NonNull DateDataModel current) {
		if ((eventAdapter == null) || (eventsGrid == null)) {
			return -1;
		}

		int position = getSelectedEventPosition();
		if (position != -1) {
			EpgCacDataModel model = getSelectedEvent();
			if (model != null) {
				int selectedPosition = EpgUtils.findNearestDayIndex(eventAdapter.getCurrentList(),
						model, position, previous, current);
				if (selectedPosition != Integer.MIN_VALUE) {
					if (eventsGrid instanceof BaseGridView) {
						((BaseGridView) eventsGrid).setSelectedPosition(selectedPosition);
					}
					return selectedPosition;
				}
			}
		}

		return -1;
	}

	/**
	 * Reads the grid's selected position; a plain RecyclerView grid or no selection (-1) gives
	 * null.
	 */
	@Nullable
	public ChannelDataModel getSelectedChannel() {
		if (channelsGrid == null) {
			return null;
		}
		int position = -1;
		if (channelsGrid instanceof BaseGridView) {
			position = ((BaseGridView) channelsGrid).getSelectedPosition();
		}
		return position >= 0 ? channelAdapter.getChannelAt(position) : null;
	}

	/**
	 * Returns -1 when the events grid is not a leanback grid or has no selection.
	 */
	public int getSelectedEventPosition() {
		int position = -1;
		if (eventsGrid instanceof BaseGridView) {
			position = ((BaseGridView) eventsGrid).getSelectedPosition();
		}
		return position;
	}

	/**
	 * Maps the events grid's selected position to its tile, or null when there is no grid or no
	 * selection.
	 */
	@Nullable
	public EpgCacDataModel getSelectedEvent() {
		if (eventsGrid == null) {
			return null;
		}
		int position = -1;
		if (eventsGrid instanceof BaseGridView) {
			position = ((BaseGridView) eventsGrid).getSelectedPosition();
		}
		if (position != -1) {
			return eventAdapter.getItemAt(position);
		}
		return null;
	}

	/**
	 * Set in onResume and disposed and cleared in onPause, so only one key subscription exists
	 * while resumed.
	 */
	public LambdaObserver subscription = null;

	/**
	 * Selects the channel with the given id in the current filtered list, or leaves the selection
	 * unchanged if it is absent. Long.MAX_VALUE means no current channel.
	 */
	private void selectChannelById(long channelId) {
		if (channelAdapter == null) {
			return;
		}

		// fall back to the last channel of the current profile
		if (channelId == Long.MAX_VALUE) {
			CoreApplication app = CoreApplication.instance;

			ProfileManager manager = app.profileManager;
			// The profile manager's lock is held only while reading the active profile; the
			// settings lookup runs after it is released.
			ReentrantLock lock = manager.lock;
			lock.lock();
			ProfileDataModel profile = manager.activeProfile;
			lock.unlock();

			if (profile == null) {
				channelId = Long.MAX_VALUE;
			} else {
				channelId = app.settings.getLastChannelId(profile.id);
			}
		}

		if (channelId == Long.MAX_VALUE) {
			return;
		}

		for (int i = 0; i < channelAdapter.getItemCount(); i++) {
			ChannelDataModel model = channelAdapter.getChannelAt(i);
			if (model != null && channelId == model.id) {
				if (channelsGrid instanceof BaseGridView) {
					((BaseGridView) channelsGrid).setSelectedPosition(i);
				}
				return;
			}
		}
	}
}
