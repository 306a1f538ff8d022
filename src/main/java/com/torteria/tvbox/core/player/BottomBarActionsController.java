/*
 * Drives the player's bottom bar: up to four buttons each toggle their own panel, a description
 * text opens a full-screen dialog, and a row grid shows tiles through a SmartrowsAdapter. The
 * controller observes the given lifecycle. onResume attaches listeners to whichever view fields
 * have been assigned, onPause detaches them and dismisses the dialog, and onDestroy drops the
 * adapter, the event line controller, the fragment manager and the lifecycle. selectedView records
 * which button's panel is open and is shared by onClick, onKey and onFocusChange. showPanelFor
 * keeps at most one panel visible, and auto-hide of the controls is switched through the two
 * player fragments.
 */
package com.torteria.tvbox.core.player;

import player.input.PlayerKeyListener;

import app.vod.ui.FocusScrollListener;

import app.paging.ui.LoadStateFunction;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.FullScreenDescriptionDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.core.smartrows.RowHorizontalGridView;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.widgets.ChapterSeekBar;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

// handles the bottom bar buttons and shows the panel that belongs to the selected one
public class BottomBarActionsController implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, DefaultLifecycleObserver, SmartrowsAdapter.TileListener
{
	/**
	 * Nulled in onDestroy; the constructor registers this controller on it as its last step.
	 */
	public Lifecycle lifecycle;

	/**
	 * Only secondaryFragment has its auto-hide switched on a panel toggle; primaryFragment is used only to
	 * reach its uiInfoController for auto-hide.
	 */
	public final BasePlayerFragment primaryFragment;
	public final BasePlayerFragment secondaryFragment;

	@Nullable public View rootView = null;
	@Nullable public ScrollView scrollView = null;
	@Nullable public View contentView = null;
	@Nullable public Button firstButton = null;
	@Nullable public Button secondButton = null;
	@Nullable public Button thirdButton = null;
	@Nullable public Button fourthButton = null;

	@Nullable public View firstPanel = null;
	@Nullable public View secondPanel = null;
	@Nullable public View thirdPanel = null;
	@Nullable public View fourthPanel = null;

	/**
	 * The button whose panel is open, or null when none is. onClick toggles it, onKey lets DPAD
	 * down through only while it is set, and onFocusChange reschedules auto-hide only while it is
	 * null.
	 */
	@Nullable public View selectedView = null;

	@Nullable public TextView descriptionView = null;
	@Nullable public ChapterSeekBar chapterSeekBar = null;
	@Nullable public RowHorizontalGridView rowGridView = null;

	@Nullable public FragmentManager fragmentManager;

	/**
	 * The row adapter and the event line controller are built in the constructor and set to null
	 * in onDestroy. onResume, onPause and showPanelFor use them without null checks.
	 */
	@Nullable public SmartrowsAdapter rowAdapter = null;
	@Nullable public PlayerEventLineController eventLineController = null;
	@Nullable public LambdaSubscriber subscription = null;

	/**
	 * Gates the fourth panel: showPanelFor keeps that panel GONE while this is false, even when
	 * its button is clicked.
	 */
	public boolean optionsEnabled = false;

	/**
	 * At most one dialog is kept here. A new description click dismisses the previous dialog
	 * first, and onPause dismisses and clears it.
	 */
	@Nullable public FullScreenDescriptionDialog descriptionDialog = null;


	/**
	 * The row's tile callbacks do nothing here: a long click returns false, and clicks, focus and
	 * back are empty.
	 */
	@Override
	public final boolean onTileLongClicked(@NonNull PlayableItemDataModel playableItem)
	{
		return false;
	}

	@Override
	public final void onTileClicked(@NonNull PlayableItemDataModel playableItem, int dataSourceId, int collectionPosition, @Nullable String sectionTitle, boolean scrollIfNeeded)
	{

	}

	@Override
	public final void onItemFocused(@Nullable PlayableItemDataModel playableItem)
	{

	}
	@Override
	public final void onTileBack()
	{

	}

	public BottomBarActionsController(@NonNull Lifecycle lifecycle, @NonNull BasePlayerFragment primaryFragment, @NonNull BasePlayerFragment secondaryFragment, @NonNull FragmentManager fragmentManager)
	{
		this.lifecycle = lifecycle;

		this.primaryFragment = primaryFragment;
		this.secondaryFragment = secondaryFragment;

		this.fragmentManager = fragmentManager;

		// Built with no fragment and with focus tracking and key intercept both off. Its own
		// constructor registers it on the same lifecycle, and showPanelFor reads its
		// eventLineVisible flag to decide whether the third panel may show.
		eventLineController = new PlayerEventLineController(
			lifecycle,
			null,
			false,
			false,
			GroupDataModel.TemplateType.IN_PLAYER_16_9_BIG
		);

		rowAdapter = new SmartrowsAdapter(
			CoreSmartrowsUtils.defaultPagingConfig,
			lifecycle,
			false
		);
		// Same template that onResume gives rowGridView, so the adapter's tiles and the grid are
		// both laid out for MEDIUM_2_3.
		rowAdapter.templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
		rowAdapter.showTitles = true;
		rowAdapter.showDescriptions = true;
		// The row adapter is created once per controller and dropped in onDestroy, so it must not be used
		// after destroy.
		rowAdapter.addLoadStateListener(new LoadStateFunction(this, 7));

		// Registering last means onResume and onPause can be called only once the adapters above exist.
		lifecycle.addObserver(this);
	}

	/**
	 * Runs on lifecycle resume, so the view fields must be assigned before then; rootView is
	 * dereferenced without a null check.
	 */
	@Override
	public final void onResume(@NonNull LifecycleOwner owner)
	{
		// Every view field is optional here except rootView. Buttons left null are skipped, so a
		// button must be assigned before resume to receive clicks, focus and keys.
		if(firstButton != null)
		{
			firstButton.setOnClickListener(this);
			firstButton.setOnFocusChangeListener(this);
			firstButton.setOnKeyListener(this);
		}

		if(secondButton != null)
		{
			secondButton.setOnClickListener(this);
			secondButton.setOnFocusChangeListener(this);
			secondButton.setOnKeyListener(this);
		}

		if(thirdButton != null)
		{
			thirdButton.setOnClickListener(this);
			thirdButton.setOnFocusChangeListener(this);
			thirdButton.setOnKeyListener(this);
		}

		if(fourthButton != null)
		{
			fourthButton.setOnClickListener(this);
			fourthButton.setOnFocusChangeListener(this);
			fourthButton.setOnKeyListener(this);
		}

		if(rowGridView != null)
		{
			rowGridView.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);
			// rowAdapter is not null-checked and is cleared in onDestroy, so this must run before destroy.
			rowAdapter.tileListener = this;

			rowGridView.setActivated(true);
			rowGridView.setAdapter(rowAdapter);
		}

		if(descriptionView != null)
		{
			descriptionView.setOnClickListener(this);
		}

		if(chapterSeekBar != null)
		{
			chapterSeekBar.addListener(seekListener);
		}

		// The same focusChangeListener instance is removed in onPause, which is why the field is
		// final.
		rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
	}

	/**
	 * Shows the given panel and sets every other assigned panel to GONE; passing null hides them
	 * all. The third panel also needs eventLineController.eventLineVisible, and the fourth also
	 * needs optionsEnabled. Example: with eventLineVisible false, showPanelFor(thirdPanel) leaves
	 * all four panels GONE.
	 */
	public final void showPanelFor(@Nullable View panel)
	{
		if(firstPanel != null)
		{
			firstPanel.setVisibility(firstPanel == panel ? View.VISIBLE : View.GONE);
		}

		if(secondPanel != null)
		{
			secondPanel.setVisibility(secondPanel == panel ? View.VISIBLE : View.GONE);
		}

		if(thirdPanel != null)
		{
			thirdPanel.setVisibility(thirdPanel == panel && eventLineController.eventLineVisible ? View.VISIBLE : View.GONE);
		}

		if(fourthPanel != null)
		{
			fourthPanel.setVisibility(fourthPanel == panel && optionsEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Undoes everything onResume attached, in the same order, plus the dialog and subscription, so
	 * nothing holds the views after they go away.
	 */
	@Override
	public final void onPause(@NonNull LifecycleOwner owner)
	{
		if(firstButton != null)
		{
			firstButton.setOnClickListener(null);
			firstButton.setOnFocusChangeListener(null);
			firstButton.setOnKeyListener(null);
		}

		if(secondButton != null)
		{
			secondButton.setOnClickListener(null);
			secondButton.setOnFocusChangeListener(null);
			secondButton.setOnKeyListener(null);
		}

		if(thirdButton != null)
		{
			thirdButton.setOnClickListener(null);
			thirdButton.setOnFocusChangeListener(null);
			thirdButton.setOnKeyListener(null);
		}

		if(fourthButton != null)
		{
			fourthButton.setOnClickListener(null);
			fourthButton.setOnFocusChangeListener(null);
			fourthButton.setOnKeyListener(null);
		}

		if(rowGridView != null)
		{
			// Clears the tile listener and detaches the adapter, mirroring what onResume set.
			rowAdapter.tileListener = null;
			rowGridView.setAdapter(null);
		}

		if(descriptionView != null)
		{
			descriptionView.setOnClickListener(null);
		}

		// Removal is skipped when the seek bar's listener list is null or empty.
		if(chapterSeekBar != null && chapterSeekBar.listeners != null && !chapterSeekBar.listeners.isEmpty())
		{
			chapterSeekBar.listeners.remove(seekListener);
		}

		if(descriptionDialog != null)
		{
			descriptionDialog.dismiss();
			descriptionDialog = null;
		}

		if(subscription != null)
		{
			// Cancels the upstream subscription held by the LambdaSubscriber, then clears the
			// field so a later pause does nothing.
			SubscriptionHelper.cancel(subscription);
			subscription = null;
		}

		rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
	}

	/**
	 * Runs on destroy after onPause, dropping references so the controller holds nothing that belongs to
	 * the lifecycle.
	 */
	@Override
	public final void onDestroy(@NonNull LifecycleOwner owner)
	{
		eventLineController = null;
		rowAdapter = null;
		fragmentManager = null;
		lifecycle = null;
	}

	@Override
	public final void onClick(@NonNull View view)
	{
		// The description text opens a dialog with the current item's description; every other
		// clicked view is treated as a panel button.
		if(view == descriptionView)
		{
			if(descriptionDialog != null)
			{
				// Dismisses the dialog from a previous click so only one is shown. If
				// fragmentManager or currentItem is null, no new dialog replaces it.
				descriptionDialog.dismiss();
			}

			if(fragmentManager != null)
			{
				PlayableItemDataModel currentItem = CoreApplication.instance.currentItem;

				if(currentItem != null)
				{
					// TileData derives the description from the current item using the MEDIUM_16_9
					// template and rootView's context, so rootView must be set.
					TileData tileData = new TileData(
						currentItem,
						GroupDataModel.TemplateType.MEDIUM_16_9,
						rootView.getContext()
					);

					descriptionDialog = new FullScreenDescriptionDialog(
						"FullScreenDescriptionDialog",
						CoreUtils.isTvMode()
					);
					descriptionDialog.description = tileData.description;
					descriptionDialog.showDialog(fragmentManager);
				}
			}
		}

		else
		{
			// Clicking the open button again acts as a toggle: it closes its panel, scrolls back
			// to the top and lets the controls hide again.
			boolean isSelected = selectedView == view;

			// The controls stay while a panel is open and hide again once it closes.
			secondaryFragment.setAutoHide(isSelected);

			// Each branch needs its panel assigned. If the panel is null, no panel changes, but
			// the scroll and selectedView below still update. Example: the first panel is open and
			// secondButton is clicked; isSelected is false, showPanelFor(secondPanel) hides the
			// first panel, and selectedView becomes secondButton.
			if(view == firstButton && firstPanel != null)
			{
				showPanelFor(isSelected ? null : firstPanel);
			}
			else if(view == secondButton && secondPanel != null)
			{
				showPanelFor(isSelected ? null : secondPanel);
			}
			else if(view == thirdButton && thirdPanel != null)
			{
				showPanelFor(isSelected ? null : thirdPanel);

				if(!isSelected)
				{
					// Only the third panel takes focus on opening; for the other panels focus
					// stays on their button.
					thirdPanel.requestFocus();
				}
			}
			else if(view == fourthButton && fourthPanel != null)
			{
				showPanelFor(isSelected ? null : fourthPanel);
			}

			if(scrollView != null)
			{
				// Opening scrolls to scrollView's bottom coordinate, which ScrollView clamps to
				// its scroll range, bringing the opened panel into view. Closing scrolls back to
				// the top.
				scrollView.scrollTo(0, isSelected ? 0 : scrollView.getBottom());
			}

			selectedView = isSelected ? null : view;
		}
	}

	@Override
	public final void onFocusChange(@NonNull View view, boolean hasFocus)
	{
		// Auto-hide is restarted through primaryFragment's uiInfoController only when a button
		// gains focus, no panel is open and the player is playing.
		if(hasFocus && selectedView == null && CoreApplication.instance.isPlayerPlaying())
		{
			BasePlayerUiInfoController uiInfoController = primaryFragment.uiInfoController;

			if(uiInfoController != null)
			{
				uiInfoController.scheduleAutoHide();
			}
		}
	}

	@Override
	public final boolean onKey(@NonNull View view, int keyCode, @NonNull KeyEvent event)
	{
		// Consumes DPAD down presses while no panel is open, so focus cannot leave the buttons
		// downward. With a panel open, returning false lets the system move focus into it. Key-up
		// events and all other keys are never consumed.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			return selectedView == null;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Both listeners are built with this controller; onResume attaches them and onPause detaches
	 * the same instances.
	 */
	@NonNull public final FocusScrollListener focusChangeListener = new FocusScrollListener(this, 1);

	@NonNull public final PlayerKeyListener seekListener = new PlayerKeyListener(this, 1);
}
