/*
 * Adds option buttons to the player screen, a nested navigation host for option panels and, on
 * tablets, an EPG side panel. onCreateView finds these views and, on a tablet, attaches an event
 * list for the current channel. onStart sets visibility and listeners, installs the options graph
 * and subscribes to bookmark changes. onDestroyView undoes the listeners and the subscription.
 * Clicks either toggle the EPG panel or go through toggleOption. toggleOption shares
 * selectedOptionButton with hideOptions to track which option panel is open.
 */
package com.torteria.tvbox.player;

import app.navigation.NavEntryObserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavGraph;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.guide.TabletEventListFragment;
import com.torteria.tvbox.player.origin.Origin;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import mv.medianet.app.androidtv.R;

public class PlayerFragment extends BasePlayerFragment {
  /**
   * The same fragment is passed in as both tablet and TV info host; hideControls runs only
   * after all three views are set.
   */
  @Override public final void setupViews(View rootView) {
    final var controller = new PlayerUiInfoController(rootView, this, this);
    controller.itemInfoView = rootView.findViewById(R.id.itemInfoInfoLine);
    controller.channelNameView = rootView.findViewById(R.id.topBarChannelName);
    controller.lcnView = rootView.findViewById(R.id.topBarLCN);
    // uiInfoController must be set here because onStart, onClick, hideOptions and toggleOption all
    // dereference it.
    uiInfoController = controller;
    controller.hideControls();
  }
  @Override public final void onBeforeResume() {
    // Reset before reading the arguments, so a missing bundle means false rather than a value left
    // from an earlier resume.
    finishOnExit = false;

    final var args = getArguments();
    if (args != null) {
      final var playerArgs = PlayerFragmentArgs.fromBundle(args);
      // fromBundle supplies false when the bundle lacks the rotateToExit key.
      finishOnExit = playerArgs.getRotateToExit();
    }
  }

  @Override public final void onKeyCommand(int keyCode) {
    // The key code goes to the channel switch list under "initialKeyPress", so that screen can act
    // on the key that opened it.
    hideWebView();

    final var args = new Bundle();
    args.putInt("initialKeyPress", keyCode);

    Navigation.findNavController(getView()).navigate(R.id.channelSwitchListFragment, args, null);
  }
  @Override public final void setupLayout() { Navigation.findNavController(requireView()).navigate(R.id.action_global_to_epgFragment, null, null); }

  @Override public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final var platform = CoreApplication.instance.platform;
    switch (platform) {
      // Only a default branch exists, so every platform gets STREAMVX.
      default -> originType = Origin.Type.STREAMVX;
    }
  }

  @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final var result = super.onCreateView(inflater, container, savedInstanceState);

    videoButton = result.findViewById(R.id.bottomBarButtonVideo);
    tracksButton = result.findViewById(R.id.bottomBarButtonTracks);

    optionsNavContainer = result.findViewById(R.id.bottomBarOptionsNavigation);
    // The cast expects the options container to hold a NavHostFragment in the child fragment
    // manager.
    optionsNavHost = (NavHostFragment)getChildFragmentManager().findFragmentById(R.id.bottomBarOptionsNavigation);

    // On non-tablets epgButton and tabletEpgContainer stay null, and onStart and onClick rely on
    // that to skip all EPG handling.
    if (CoreUtils.isTablet()) {
      epgButton = result.findViewById(R.id.bottomBarButtonEpg);

      tabletEpgContainer = result.findViewById(R.id.playerTabletEpgFragment);

      final var chId = CoreApplication.instance.getCurrentChannelId();

      final var args = new Bundle();
      args.putLong("chId", chId);

      final var tabletEpgFragment = new TabletEventListFragment();
      // The event list gets a back-reference to this player and the current channel id before the
      // transaction commits.
      tabletEpgFragment.playerFragment = this;
      tabletEpgFragment.setArguments(args);

      final var transaction = getChildFragmentManager().beginTransaction();


      // replace swaps out any fragment already in the container instead of stacking a second one.
      transaction.replace(R.id.playerTabletEpgFragment, tabletEpgFragment, null);
      transaction.commit();

    }

    return result;
  }

  @Override public final void onStart() {
    super.onStart();

    if (epgButton != null) {
      // Shown only on a tablet with a current item that is not live; a live item hides it.
      epgButton.setVisibility(CoreUtils.isTablet() && (currentItem != null) && !currentItem.isLive() ? View.VISIBLE : View.GONE);
      epgButton.setOnClickListener(this);
    }

    if (tracksButton != null) {
      tracksButton.setVisibility(View.VISIBLE);
      tracksButton.setOnClickListener(this);
    }

    if (videoButton != null) {
      videoButton.setVisibility(View.VISIBLE);
      videoButton.setOnClickListener(this);
    }

    // epgVisible is a field, so the panel comes back in its last toggled state when the view is
    // rebuilt.
    if (tabletEpgContainer != null) tabletEpgContainer.setVisibility(epgVisible ? View.VISIBLE : View.GONE);

    if (optionsNavHost != null) {
      // The options graph is set afresh on each onStart; toggleOption does nothing until
      // optionsNavController is set here.
      optionsNavController = optionsNavHost.getNavController();
      NavGraph navGraph = optionsNavController.getNavInflater().inflate(R.navigation.player_options_graph);
      optionsNavController.setGraph(navGraph, null);
    }

    if (!CoreUtils.isTvMode() && (uiInfoController.trackMenuButton != null)) uiInfoController.trackMenuButton.setVisibility(View.GONE);

    // Any earlier subscription is disposed first, so only one bookmark listener is active at a
    // time.
    if (epgSubscription != null) DisposableHelper.dispose(epgSubscription);
    // Each bookmark emission refreshes progress on the main thread.
    epgSubscription = (LambdaObserver) CoreApplication.instance.bookmarkSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(bkms -> {
      uiInfoController.updateProgress();
    });

  }

  @Override public final void onDestroyView() {
    super.onDestroyView();

    // The listeners are detached because the buttons belong to the destroyed view.
    if (epgButton != null) epgButton.setOnClickListener(null);
    if (tracksButton != null) tracksButton.setOnClickListener(null);
    if (videoButton != null) videoButton.setOnClickListener(null);

    if (epgSubscription != null) {
      DisposableHelper.dispose(epgSubscription);
      epgSubscription = null;
    }

    // Clearing this means the next toggleOption opens a panel instead of treating the button as
    // already open.
    selectedOptionButton = null;
  }

  @Override public final void onClick(final View v) {
    if (v == epgButton) {
      epgVisible = !epgVisible;
      if (tabletEpgContainer != null) tabletEpgContainer.setVisibility(epgVisible ? View.VISIBLE : View.GONE);
    } else if (v == tracksButton) {
      toggleOption(tracksButton, R.id.action_global_to_playerOptionsTopFragment);
    } else if (v == videoButton) {
      toggleOption(videoButton, R.id.action_global_to_playerOptionsVideoFragment);
    } else {
      // Outside TV mode, a click elsewhere while the top bar is visible closes the options, hides
      // the event line grid and date, and hides the controls. Otherwise the base class handles the
      // click.
      if (!CoreUtils.isTvMode() && uiInfoController.isTopBarVisible()) {
        hideOptions();
        if (eventLineController != null) {
          if (eventLineController.eventLineGrid != null) eventLineController.eventLineGrid.setVisibility(View.GONE);
          if (eventLineController.dateTextView != null) eventLineController.dateTextView.setVisibility(View.GONE);
        }
        uiInfoController.hideControls();
      } else {
        super.onClick(v);
      }
    }
  }

  @Override public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    final var navController = NavHostFragment.findNavController(this);
    final var entry = navController.getBackStackEntry(R.id.playerFragment);

    // delayedRunnable observes the lifecycle of the player back stack entry, not the fragment's
    // view.
    entry.getLifecycle().addObserver(delayedRunnable);

    final var customObserver = new NavEntryObserver(this, entry, 0);

    // The entry observer is tied to the view lifecycle, so it is registered for each new view.
    getViewLifecycleOwner().getLifecycle().addObserver(customObserver);
  }

  /**
   * Clears the open panel, pops the options graph and turns auto-hide back on, which toggleOption
   * turned off.
   */
  public final void hideOptions() {
    selectedOptionButton = null;
    if (optionsNavContainer != null) optionsNavContainer.setVisibility(View.GONE);
    if (optionsNavController != null) optionsNavController.navigate(R.id.action_global_popOut, null, null);
    uiInfoController.setAutoHide(true);
  }
  /**
   * welcomeTo is the navigation action for the panel. Clicking the same button again closes it,
   * and clicking another button switches panels. Nothing happens until onStart has set
   * optionsNavController.
   */
  public final void toggleOption(final View button, final int welcomeTo) {
    if (selectedOptionButton == button) {
      hideOptions();
      selectedOptionButton = null;
    } else {
      if (optionsNavController != null) {
        selectedOptionButton = button;
        optionsNavController.navigate(welcomeTo, null, null);
        if (optionsNavContainer != null) optionsNavContainer.setVisibility(View.VISIBLE);
        // Auto-hide is off while a panel is open, so the controls stay visible around it.
        uiInfoController.setAutoHide(false);
      }
    }
  }

  public ImageView epgButton = null;
  public ImageView tracksButton = null;
  public ImageView videoButton = null;
  /**
   * The button whose panel is currently open, or null when none is.
   */
  public View selectedOptionButton = null;

  public FragmentContainerView tabletEpgContainer = null;
  public FragmentContainerView optionsNavContainer = null;
  public NavHostFragment optionsNavHost = null;
  public NavController optionsNavController = null;

  public boolean epgVisible = false;

  /**
   * Bookmark subscription created in onStart and disposed in onDestroyView.
   */
  public LambdaObserver epgSubscription = null;
}
