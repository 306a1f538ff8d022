/*
 * Drives a four-column programme guide screen whose genre, channel, date and event grids, adapters
 * and info controller come from the superclass, and adds focus-driven animation, details display
 * and actions on top. onCreateView looks up the extra views and registers a bookmarks observer
 * that onDestroyView removes. onResume and onPause add and remove a global focus listener. Each
 * focus change resizes the genre column and collapses or reveals the details panel. Menu clicks
 * toggle the details panel, record or delete the selected event, or open a PIN or confirmation
 * dialog. The dialog stays in a field until it is confirmed, dismissed or the fragment pauses.
 */
package com.torteria.tvbox.core.guide;

import app.observers.CallbackObserver;
import app.tvguide.EpgWidthAnimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.widgets.VerticallyCenteredGrid;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

public abstract class FourColumnsEpgFragment extends CoreEpgFragment implements ViewTreeObserver.OnGlobalFocusChangeListener, NotificationDialog.ResultListener
{
	/**
	 * Filled in onCreateView from the superclass layout; later code null-checks some of these but
	 * uses contentRoot and detailsContainer directly, so the layout must contain those two.
	 */
	public ConstraintLayout contentRoot = null;
	public View detailsContainer = null;
	public View eventsGridDivider = null;
	public SeekBar detailsSeekBar = null;
	public View detailsBottomHalf = null;
	public TextView descriptionView = null;
	public TextView channelNameView = null;

	/**
	 * Held so the next focus change can cancel a running width animation before it starts a new
	 * one from the current width.
	 */
	public ValueAnimator genreWidthAnimator;

	/**
	 * Target state read by animateDetailsPanel; the more-info action toggles it, and resuming or
	 * focus leaving the details container resets it.
	 */
	public boolean detailsExpanded = false;

	public ContentNeedsPin pinDialog = null;
	public NeedsConfirmationDialog confirmationDialog = null;

	/**
	 * Kept as one final instance because removeObserver in onDestroyView must receive the same
	 * object that was passed to observeForever.
	 */
	public final CallbackObserver stateListener = new CallbackObserver(this, 11);

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Alpha 140 of 255 black with SRC_ATOP darkens only pixels already drawn, so the channel
		// adapter can dim its items without tinting the transparent areas.
		PorterDuffColorFilter channelsGridColorFilter = new PorterDuffColorFilter(Color.argb(140, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		channelAdapter.useColorFilter = true;
		channelAdapter.dimColorFilter = channelsGridColorFilter;
	}

	@Override
	@NonNull
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View parentView = super.onCreateView(inflater, container, savedInstanceState);
		contentRoot = parentView.findViewById(R.id.epgContentRoot);
		detailsContainer = parentView.findViewById(R.id.epgContentDetailsContainer);
		eventsGridDivider = parentView.findViewById(R.id.epgEventsGridDivider);
		descriptionView = parentView.findViewById(R.id.itemInfoDescription);
		detailsSeekBar = parentView.findViewById(R.id.epgContentDetailsSeekBar);
		channelNameView = parentView.findViewById(R.id.epgContentDetailsChannelName);
		detailsBottomHalf = parentView.findViewById(R.id.epgContentDetailsBottomHalfContainer);

		// observeForever keeps this observer registered past the view's lifecycle, so onDestroyView must
		// remove it or the bookmarks manager keeps a reference to this fragment.
		CoreApplication.instance.bookmarks.observeForever(stateListener);

		return parentView;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// An expanded panel left from before the pause is collapsed: the flag is cleared first
		// because animateDetailsPanel animates toward whatever the flag says.
		if (detailsExpanded)
		{
			detailsExpanded = false;
			animateDetailsPanel();
		}
		// Added here and removed in onPause, so focus-driven animations run only while the
		// fragment is resumed.
		contentRoot.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
		int actionGridSize = getResources().getDimensionPixelOffset(R.dimen.epg_genre_item_root_height);
		// Puts the focus key line two and a half item heights down; with a 100 px genre item this
		// is 300 - 50 = 250 px, the middle of the third row.
		int windowAlignment = actionGridSize * 3 - actionGridSize / 2;
		applyWindowAlignment(windowAlignment, genresGrid);
		applyWindowAlignment(windowAlignment, channelsGrid);
		applyWindowAlignment(windowAlignment, datesGrid);
		applyWindowAlignment(windowAlignment, eventsGrid);
		channelsGrid.requestFocus();

		// Makes the description scrollable, which handleActionsKey relies on when it scrolls with
		// scrollBy.
		if (descriptionView != null) descriptionView.setMovementMethod(new ScrollingMovementMethod());
		//disable item animations of the dates grid
		if (datesGrid != null) datesGrid.setItemAnimator(null);
	}

	/**
	 * Applies only to VerticallyCenteredGrid; any other RecyclerView, and null, fail the
	 * instanceof test and are left unchanged. The offset is an absolute pixel value, because
	 * percent alignment is disabled and the key line is not relaxed at either end of the list.
	 */
	public static void applyWindowAlignment(int size, RecyclerView gridView)
	{
		if (!(gridView instanceof VerticallyCenteredGrid)) return;
		VerticallyCenteredGrid verticallyCenteredGrid = (VerticallyCenteredGrid) gridView;
		verticallyCenteredGrid.setPreferredWindowAlignment(size);
		verticallyCenteredGrid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
		verticallyCenteredGrid.setWindowAlignmentOffset(size);
		verticallyCenteredGrid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
	}

	@Override
	public final void onGlobalFocusChanged(View oldFocus, View newFocus)
	{
		// Runs on every focus move, so moving anywhere outside the details container collapses an
		// expanded panel.
		if (!detailsContainer.hasFocus() && detailsExpanded)
		{
			//collapse details when focus leaves the details container
			detailsExpanded = false;
			animateDetailsPanel();
		}
		if (detailsBottomHalf != null)
		{
			// The lower half of the details shows only while the events grid or the details
			// container holds focus.
			boolean needsToGetFocus = eventsGrid.hasFocus() || detailsContainer.hasFocus();
			detailsBottomHalf.setVisibility(needsToGetFocus ? View.VISIBLE : View.GONE);
		}

		if (genresGrid != null)
		{
			// Cancelling first lets the new animation start from the width the old one had
			// reached. The cancel callback is empty, so visibility is updated only by the new
			// animator's start and end.
			if (genreWidthAnimator != null) genreWidthAnimator.cancel();
			int genreWidth = genresGrid.getWidth();
			// The genre column grows to its full width while it has focus and shrinks to its
			// minimum width otherwise.
			int needGenreWidth = genresGrid.hasFocus() ? getResources().getDimensionPixelOffset(R.dimen.tv_epg_genres_grid_width) : getResources().getDimensionPixelOffset(R.dimen.tv_epg_genres_grid_min_width);
			if (genreWidth != needGenreWidth)
			{
				genreWidthAnimator = ValueAnimator.ofInt(genreWidth, needGenreWidth);
				genreWidthAnimator.addUpdateListener(new EpgWidthAnimator(this, 1));
				genreWidthAnimator.addListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animation)
					{
						// When the genre column grows, the details and divider are hidden at once
						// so they do not squeeze while the width changes.
						if (detailsContainer != null && genresGrid.hasFocus())
						{
							if (eventsGridDivider != null) eventsGridDivider.setVisibility(View.GONE);
							detailsContainer.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						// Visibility is worked out from focus at the end of the animation rather
						// than at its start, because focus may have moved during the 250 ms.
						if (detailsContainer == null) return;
						if (eventsGridDivider != null)
							eventsGridDivider.setVisibility(genresGrid.hasFocus() ? View.GONE : View.VISIBLE);
						detailsContainer.setVisibility(genresGrid.hasFocus() ? View.GONE : View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) { }

					@Override
					public void onAnimationRepeat(Animator animation) { }
				});
				genreWidthAnimator.setDuration(250);
				genreWidthAnimator.start();
			}
		}
	}

	@Override
	public final void updateDetails()
	{
		super.updateDetails();
		// With no event selected, the details are cleared and no seek bar or info binding takes
		// place.
		EpgDataModel eventModel = getSelectedEvent();
		if (eventModel == null)
		{
			clearDetails();
			return;
		}

		PlayableItemDataModel epgItemDataModel = new PlayableItemDataModel(eventModel);

		if (detailsSeekBar != null)
		{
			long currentTimeMillis = System.currentTimeMillis();
			long startTimeUtc = eventModel.startTime, endTimeUtc = eventModel.endTime;
			long playbackPositionMillis = eventModel.playPositionMillis;

			// The bar is hidden for an event airing now, or when the position equals
			// Long.MIN_VALUE. Otherwise the primary progress shows the playback position and the
			// secondary progress shows the current time, both relative to the event's start and
			// end.
			if (DateUtils.isInRange(currentTimeMillis, startTimeUtc, endTimeUtc) || playbackPositionMillis == Long.MIN_VALUE)
				detailsSeekBar.setVisibility(View.INVISIBLE);
			else
			{
				detailsSeekBar.setProgress(DateUtils.getProgressPercent(startTimeUtc, endTimeUtc, playbackPositionMillis));
				detailsSeekBar.setSecondaryProgress(DateUtils.getProgressPercent(startTimeUtc, endTimeUtc, System.currentTimeMillis()));
				detailsSeekBar.setVisibility(View.VISIBLE);
			}
		}

		// Update the screenshot and details...
		PlayableItemInfoController.UiStatus statusAlign = detailsExpanded ? PlayableItemInfoController.UiStatus.FULL : PlayableItemInfoController.UiStatus.COLLAPSED;
		// The info view is bound in the layout that matches the panel's current expanded state.
		if (infoController != null) infoController.bind(epgItemDataModel, statusAlign, Long.MIN_VALUE);

		// Transfer focus from the details panel to the event panel if it had focus...
		if (detailsContainer.hasFocus())
		{
			// Moving focus out of the details container also fires onGlobalFocusChanged, which
			// collapses an expanded panel for the newly selected event.
			eventsGrid.requestFocus();
		}

		// Reset the scroll position of the plot information
		if (descriptionView != null)
		{
			// Each newly shown event starts with its description scrolled to the top.
			descriptionView.scrollTo(0, 0);
		}

		if (channelNameView != null)
		{
			// Taken from the selected channel holder; with no holder the text is set to null,
			// which leaves the view empty.
			ChannelListAdapter.ChannelViewHolder holder = selectedChannelHolder;
			String channelName = holder == null ? null : holder.channel.name;
			channelNameView.setText(channelName);
		}
	}

	@Override
	public final void clearDetails()
	{
		super.clearDetails();
		// The channel name is cleared too, since updateDetails sets it separately from the
		// superclass details.
		if (channelNameView != null) channelNameView.setText(null);
	}

	@Override
	public final void refreshActions()
	{
		super.refreshActions();
		// Action widths depend on how many actions there are, so they are recalculated after every
		// refresh.
		updateActionsWidth(actionAdapter.getCurrentList().size());
	}

	@Override
	public final void onDestroyView()
	{
		// Observer removal comes before super.onDestroyView() and pairs with the registration in
		// onCreateView.
		CoreApplication.instance.bookmarks.removeObserver(stateListener);
		super.onDestroyView();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume.
		contentRoot.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);

		// Each dialog's listener is cleared before dismissal so the dialog no longer refers back
		// to this fragment, then the field is dropped.
		if (pinDialog != null)
		{
			pinDialog.resultListener = null;
			pinDialog.dismiss();
			pinDialog = null;
		}

		if (confirmationDialog != null)
		{
			confirmationDialog.resultListener = null;
			confirmationDialog.dismiss();
			confirmationDialog = null;
		}
	}

	@Override
	public final boolean handleEventsKey(@NonNull KeyEvent event)
	{
		// Only keys the superclass leaves unhandled reach this point. Channel up moves one date
		// back and channel down moves one date forward.
		if (super.handleEventsKey(event)) return true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP)
		{
			shiftDate(true);
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN)
		{
			shiftDate(false);
			return true;
		}

		return false;
	}

	@Override
	public final boolean handleChannelsKey(@NonNull KeyEvent event)
	{
		if (super.handleChannelsKey(event)) return true;

		// The key that points toward the dates grid is right in left-to-right layouts and left in
		// right-to-left ones. It moves focus only when a dates grid exists and is otherwise not
		// consumed.
		int backKeyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		if (event.getKeyCode() == backKeyCode && datesGrid != null)
		{
			datesGrid.requestFocus();
			return true;
		}

		return false;
	}

	@Override
	public final boolean handleActionsKey(@NonNull KeyEvent event)
	{
		if (super.handleActionsKey(event)) return true;

		// Up and down are consumed even when the description cannot scroll any further, so
		// vertical keys never move focus out of the actions. Each press scrolls 10 px.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			// When the description TextView contains more lines than it can show, we need to consume the UP/DOWN
			// so the focus won't jump anywhere else.
			int scrollY = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? 10 : -10;
			if (descriptionView.canScrollVertically(scrollY)) descriptionView.scrollBy(0, scrollY);
			return true;
		}
		return false;
	}

	@Override
	public final List buildMenuItems(EpgDataModel item)
	{
		// The action list depends on the event and on the adultContent flag.
		return EpgUtils.buildActionMenu(item, adultContent);
	}

	@Override
	public final void onItemClick(MenuItemDataModel menuItem)
	{
		// The superclass handles the click first; the branches below add this screen's own
		// actions.
		super.onItemClick(menuItem);
		CoreApplication application = CoreApplication.instance;
		EpgDataModel selectedEvent = getSelectedEvent();
		if (menuItem.getId() == R.string.action_more_info)
		{
			// Toggles the target state before animating, because animateDetailsPanel reads the
			// flag.
			detailsExpanded = !detailsExpanded;
			animateDetailsPanel();
		}
		else if (menuItem.getId() == R.string.action_record && selectedEvent != null)
		{
			// Recording and deletion are keyed by the selected event's channel id and event id,
			// and both need a selected event.
			application.setNpvr(selectedEvent.channelId, selectedEvent.id);
		}
		else if (menuItem.getId() == R.string.action_delete && selectedEvent != null)
		{
			application.deleteNpvr(selectedEvent.channelId, selectedEvent.id);
		}
		else if (menuItem.getId() == R.string.action_unlock && selectedEvent != null)
		{
			PlayableItemDataModel item = new PlayableItemDataModel(selectedEvent);
			// Only the NEEDS_PIN and NEEDS_CONFIRMATION lock statuses open a dialog; any other
			// status does nothing.
			ContentAccessControl.LockStatus lockStatus = application.contentAccessControl.getLockStatus(item);
			if (lockStatus == ContentAccessControl.LockStatus.NEEDS_PIN)
			{
				// The dialog is kept in a field so onPause, onDismissed and onConfirmed can release it.
				pinDialog = new ContentNeedsPin(application.profileManager.getCurrentProfile().pin, CoreUtils.isTvMode(), CoreUtils.isAmazonFireTv());
				pinDialog.resultListener = this;
				pinDialog.showDialog(getChildFragmentManager());
			}
			else if (lockStatus == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION)
			{
				confirmationDialog = new NeedsConfirmationDialog(CoreUtils.isTvMode());
				confirmationDialog.resultListener = this;
				confirmationDialog.showDialog(getChildFragmentManager());
			}
		}
	}

	@Override
	public final void onDismissed()
	{
		// The dialog has already closed itself, so both references are only dropped here and
		// dismiss is not called.
		pinDialog = null;
		confirmationDialog = null;
	}

	@Override
	public final void onConfirmed()
	{
		// After the temporary unlock, the event list and details are redrawn so locked items
		// appear unlocked. The open dialog is then closed with its listener cleared first.
		CoreApplication.instance.contentAccessControl.unlockTemporarily();
		eventAdapter.notifyDataSetChanged();
		updateDetails();

		if (pinDialog != null)
		{
			pinDialog.resultListener = null;
			pinDialog.dismiss();
			pinDialog = null;
		}

		if (confirmationDialog != null)
		{
			confirmationDialog.resultListener = null;
			confirmationDialog.dismiss();
			confirmationDialog = null;
		}
	}

	/**
	 * Animates the details panel toward the state already stored in detailsExpanded, so callers
	 * set the flag first. Collapsed width is the screenshot dimension w; expanded width is max(2w,
	 * 32:9 medium width). For example, with w = 200 and a 32:9 width of 480 the expanded width is
	 * 480, and with a 32:9 width of 300 it is 400.
	 */
	public final void animateDetailsPanel()
	{
		int minWidth = getResources().getDimensionPixelOffset(R.dimen.epg_content_details_screenshot_width);
		int maxWidth = minWidth * 2;
		int screenshotWidth = getResources().getDimensionPixelOffset(R.dimen.playable_32_9_medium_width);
		int detailsWidth = minWidth;
		if (detailsExpanded)
		{
			minWidth = maxWidth;
			detailsWidth = Math.max(minWidth, screenshotWidth);
		}

		// Starts from the current width, so reversing the panel mid-animation continues smoothly
		// from where it stopped.
		ValueAnimator detailsWidthAnimator = ValueAnimator.ofInt(detailsContainer.getWidth(), detailsWidth);
		detailsWidthAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		detailsWidthAnimator.setDuration(500);
		detailsWidthAnimator.addUpdateListener(new EpgWidthAnimator(this, 0));
		detailsWidthAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Action widths follow the panel's final width. On expansion the channel name and
				// cast list reappear, sized for the new width; after a collapse the COLLAPSED
				// state set at the start remains.
				if (actionAdapter != null) updateActionsWidth(actionAdapter.getItemCount());
				if (detailsExpanded)
				{
					if (channelNameView != null) channelNameView.setVisibility(View.VISIBLE);
					if (infoController != null)
					{
						infoController.updateCastDisplayForWidth(detailsContainer.getWidth());
						infoController.updateVisibility(PlayableItemInfoController.UiStatus.FULL);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancelled animation still recalculates action widths for whatever width was
				// reached.
				if (actionAdapter != null) updateActionsWidth(actionAdapter.getItemCount());
			}

			@Override
			public void onAnimationStart(Animator animation)
			{
				// The channel name, cast list and cast title are hidden and the info view is
				// switched to collapsed before the width changes, so they do not reflow while it
				// animates.
				if (channelNameView != null) channelNameView.setVisibility(View.GONE);
				if (infoController == null) return;
				View castRecyclerView = infoController.castAndCrewList;
				if (castRecyclerView != null)
				{
					castRecyclerView.setVisibility(View.GONE);
					View castAndCrewTitleView = infoController.castAndCrewTitle;
					if (castAndCrewTitleView != null) castAndCrewTitleView.setVisibility(View.GONE);
				}
				infoController.updateVisibility(PlayableItemInfoController.UiStatus.COLLAPSED);
			}

			@Override
			public void onAnimationRepeat(Animator animation) { }
		});
		ArrayList<Animator> animators = new ArrayList<>();
		animators.add(detailsWidthAnimator);

		ValueAnimator topGuideLineAnimator, rightGuideLineAnimator;
		// Expanding moves the top guideline to 0 and the right guideline to the screenshot width.
		// Collapsing restores the top margin from guidelineMargins and sets the right guideline to
		// 0.
		if (detailsExpanded)
		{
			topGuideLineAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.TOP, 0);
			rightGuideLineAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.RIGHT, getResources().getDimensionPixelOffset(R.dimen.epg_content_details_screenshot_width));
		}
		else
		{
			topGuideLineAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.TOP, infoController.guidelineMargins.first);
			rightGuideLineAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.RIGHT, 0);
		}
		// A null guideline animator is left out, and the rest play together with the width
		// animation.
		if (topGuideLineAnimator != null) animators.add(topGuideLineAnimator);
		if (rightGuideLineAnimator != null) animators.add(rightGuideLineAnimator);

		// The expanded panel shows the episode and title on as many lines as they need; the
		// collapsed panel shows a single line.
		infoController.setEpisodeOfSeasonAndTitleMaxLines(detailsExpanded ? Integer.MAX_VALUE : 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();
	}

	/**
	 * True moves one day back (position -1) and false moves one day forward.
	 */
	public final void shiftDate(boolean oneDayBack)
	{
		// Does nothing without a dates grid, an adapter or any dates.
		if (datesGrid == null || dateAdapter == null || dateAdapter.getCurrentList().isEmpty()) return;

		// The dates grid must be a leanback BaseGridView here; with no selection
		// getSelectedPosition returns -1.
		int currentDatePosition = ((BaseGridView) datesGrid).getSelectedPosition();
		int scrollToPos = currentDatePosition + (oneDayBack ? -1 : 1);
		// Stepping past either end does nothing; for example, going back from date 0 gives -1 and
		// returns.
		if (scrollToPos < 0 || scrollToPos >= dateAdapter.getCurrentList().size()) return;

		DateDataModel newDate = null, selectedDate = null;
		// With no selection (-1) a forward step targets position 0, and reading position -1
		// throws, so selectedDate stays null when both dates are passed to findEventPosition.
		try{newDate = dateAdapter.getCurrentList().get(scrollToPos);} catch (IndexOutOfBoundsException e){/**/}
		try{selectedDate = dateAdapter.getCurrentList().get(currentDatePosition);} catch (IndexOutOfBoundsException e){/**/}
		findEventPosition(newDate, selectedDate);
	}
}
