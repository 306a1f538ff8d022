/*
 * Hosts the TV navigation graph and the shared player from the CoreApplication singleton. It
 * routes remote keys, home and view intents to screens and steers back presses between the EPG
 * grid, a top drawer and the system. On each destination change it stops playback when leaving
 * player-related screens and sets the orientation. The callbacks must run in order: onCreate adds
 * this activity as a player listener, and onResume fetches the nav controller and attaches the
 * destination listener and state observer. onPause and onStop detach them again, stop playback and
 * hide the video surface, and onDestroy drops the player listener.
 */
package com.torteria.tvbox;

import app.observers.CallbackObserver;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.TVBoxPlayerError;

import mv.medianet.app.androidtv.R;

public class MainActivityTv extends AppCompatActivity implements TVBoxPlayer.EventListener, NavController.OnDestinationChangedListener {

    /** Orientation requested when the activity was created. */
    public int defaultOrientation = 0;

    /**
     * Stays null until the first onResume. navigateTo tolerates that because the resulting
     * exception is caught and logged.
     */
    public NavController navController = null;
    /** View for top drawer, for handling "back" functionality */
    public View ralvoMexView = null;
    /**
     * Set together with ralvoMexView in onCreate. Back-key drawer handling runs only when both
     * were found in the layout.
     */
    public Fragment ralvoMexFragment = null;

    // Observer of the profile manager state, registered while the activity is visible
    public final CallbackObserver stateObserver = new CallbackObserver(this, 7);

    /** Helper to navigate to specific action. */
    public final void navigateTo(int action){
        try {
            // A null controller or an action that is not valid from the current destination
            // throws, and the failure is only logged, so callers continue as if nothing happened.
            navController.navigate(action, null, null);
        } catch (Exception e) {
            Log.w("TVBoxMain", "Cannot nav?! ("+e.getMessage()+")");
        }
    }

    /** Helper to navigate to "Main" screen. */
    public final void navigateToMainScreen() {
        CoreApplication app = TVBoxApplication.getCoreInstance();
        // When logged out there is no navigation and no data refresh.
        if (!app.profileManager.isLoggedIn()) {
            return;
        }

        NavDestination fragment;
        if (navController != null){
            fragment = navController.getCurrentDestination();
        } else {
            fragment = null;
        }
        // Check if currently not on "main" fragment. If yes - we'll navigate to it.
        if ((fragment != null) && (fragment.getId() != R.id.mainHomeFragment)){
            navigateTo(R.id.action_top_to_main);
            return;
        }
        // We are on desired fragment already - so we'll recheck data anyway.
        app.alarmSubject.onNext(Boolean.TRUE);
    }

    /** Stops playback when leaving the player screens and applies the orientation of the new destination. */
    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle bundle) {
        CoreApplication app = TVBoxApplication.getCoreInstance();
        PlayableItemDataModel model = app.currentItem;
        if (model != null) {
            // For example, an EPG destination keeps playback when the item is live and the player
            // is on the back stack. The same EPG destination with a non-live item, or reached
            // without the player beneath it, stops playback.
            int id = destination.getId();
            // Keep playing on the player, the channel switch list, or the EPG of live content opened from the player
            if (id != R.id.playerFragment
                    && id != R.id.channelSwitchListFragment
                    && (id != R.id.epgFragment || !model.isLive()
                    || !CoreUtils.isInBackStack(controller, R.id.playerFragment))) {
                app.stopPlayback();
            }
        }

        // The player screen forces its own orientation. Every other destination restores the
        // orientation captured in onCreate, and each call is skipped when the value already
        // matches.
        if (destination.getId() == R.id.playerFragment) {
            // User landscape
            if (getRequestedOrientation() != 11) {
                setRequestedOrientation(11);
            }
        } else {
            int requestedOrientation = getRequestedOrientation();
            if (requestedOrientation != defaultOrientation) {
                setRequestedOrientation(defaultOrientation);
            }
        }
    }

    @Override
    public final void onPlayerIdle() {}

    @Override
    public final void onError(
            boolean callOnBitrateChanged, boolean callOnPlayerIdle, boolean fromUserAction,
            TVBoxPlayerError playbackError, String httpDumpResult, boolean isAfterRetry
    ) {}

    @Override
    public final void onPlaybackEnded() {}

    @Override
    public final void onLoadingChanged(boolean isLoading) {}

    /** Closes the activity when the player is released while in picture-in-picture mode. */
    @Override
    public final void onPictureInPictureExit() {
        // Finishes only if still in picture-in-picture mode when the player signals this event;
        // otherwise the activity is left open.
        if (isInPictureInPictureMode()) {
            finish();
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {}

    @Override
    public final void onVideoFormatChanged(Format format) {}

    /** Called on back pressed. */
    @Override
    public final void onBackPressed() {
        CoreApplication app = TVBoxApplication.getCoreInstance();

        // Looks the controller up directly instead of using the field, so back handling does not
        // depend on onResume having run.
        NavController navController = Navigation.findNavController(this, R.id.navFragment);

        NavDestination dst = navController.getCurrentDestination();
        if (dst != null){
            // On these two screens a back press from the details pane only returns focus to the
            // events grid and is consumed there.
            if ((dst.getId() == R.id.epgFragment) || (dst.getId() == R.id.npvrTvFragment)){
                View detailsView = findViewById(R.id.epgContentDetailsContainer);
                View epgView = findViewById(R.id.epgEventsGrid);
                if ((detailsView != null) && (detailsView.hasFocus()) && (epgView != null)){
                    epgView.requestFocus();
                    return;
                }
            }
        }

        // Move focus to the top drawer first, except on screens that handle "back" themselves.
        if (!(ralvoMexView == null) && !(ralvoMexFragment == null) &&
                !CoreUtils.isCurrentDestination(navController, R.id.aboutFragment) &&
                !CoreUtils.isCurrentDestination(navController, R.id.login_nav_graph) &&
                !CoreUtils.isCurrentDestination(navController, R.id.smartrowsFragment) &&
                !CoreUtils.isCurrentDestination(navController, R.id.noInputSearchFragment) &&
                !CoreUtils.isCurrentDestination(navController, R.id.productPurchaseFragment) &&
                !CoreUtils.isCurrentDestination(navController, R.id.productsForContentFragment)){

            // With the drawer visible, the first back press moves focus to it. A further press on
            // the EPG with the drawer focused opens the player if something is playable; in all
            // other cases the press reaches the system handler.
            if (!(ralvoMexFragment.isHidden()) && !(ralvoMexView.hasFocus())){
                ralvoMexView.requestFocus();
                return;
            }
            if (ralvoMexView.hasFocus() && CoreUtils.isCurrentDestination(navController, R.id.epgFragment)){
                if (app.hasPlayable()){
                    navigateTo(R.id.action_global_to_playerFragment);
                    return;
                }
            }
        }
        // If we ended here - call onBackPressed for system handling
        super.onBackPressed();
    }

    /** Called when activity is created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Redirect to the regular activity when not in TV mode.
        if (!CoreUtils.isTvMode()) {
            // Finishing inside onCreate skips onStart through onStop and goes straight to
            // onDestroy, which only removes a player listener that was never added.
            CoreUtils.startIntent(new Intent(TVBoxApplication.getCoreInstance().appContext, MainActivity.class), true);
            finish();
            return;
        }

        // Prevent screenshots and display on non-secure outputs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_main_tv);

        ralvoMexView = findViewById(R.id.ralvoMexFragment);
        ralvoMexFragment = getSupportFragmentManager().findFragmentById(R.id.ralvoMexFragment);

        // Read before any destination change, so it holds the orientation the activity started
        // with.
        defaultOrientation = getRequestedOrientation();

        CoreApplication app = TVBoxApplication.getCoreInstance();
        if (!(app.player == null)){
            // The contains check keeps at most one entry for this instance in the shared listener
            // list; onDestroy removes it.
            if(!(app.player.eventListeners.contains(this))){
                app.player.eventListeners.add(this);
            }
        }

        // Initialize date formats for list display.
        DateUtils.initFormats(true);

        // Initialize languages info
        app.updateLanguages();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_GUIDE:
            case KeyEvent.KEYCODE_TV: {
                CoreApplication app = TVBoxApplication.getCoreInstance();
                // Only a key-down while logged in and off the EPG navigates: from the player it
                // opens the EPG, and from elsewhere the TV screen. Otherwise, including key-up
                // events and presses on the EPG, the event subject is signalled instead and the
                // key is still consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN && app.profileManager.isLoggedIn()
                        && navController.getCurrentDestination().getId() != R.id.epgFragment) {
                    if (navController.getCurrentDestination().getId() != R.id.playerFragment){
                        navigateTo(R.id.action_global_to_tvFragment);
                    } else {
                        navigateTo(R.id.action_global_to_epgFragment);
                    }
                    return true;
                }

                app.eventSubject.onNext(Boolean.TRUE);
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                CoreApplication app = TVBoxApplication.getCoreInstance();
                // The key is consumed even when nothing is playing, so the default key handling
                // never sees it.
                if (app.isPlayerPlaying()) {
                    app.syncPlaybackPosition();
                }
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                TVBoxApplication.getCoreInstance().checkIdleTimeout();
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                CoreApplication app = TVBoxApplication.getCoreInstance();
                // If playing, this only syncs the position; otherwise it runs the idle-timeout
                // check, matching the separate pause and play keys.
                if (app.isPlayerPlaying()) {
                    app.syncPlaybackPosition();
                    return true;
                }
                app.checkIdleTimeout();
                return true;
            }

            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9: {
                CoreApplication app = TVBoxApplication.getCoreInstance();
                if (app.profileManager.isLoggedIn() && (navController != null)){
                    Bundle arguments = new Bundle();
                    // The raw key code is passed on, so pressing 5 opens the channel list with
                    // KEYCODE_5 as its first input. When logged out, the break hands the key to
                    // the default handler.
                    arguments.putInt("initialKeyPress", keyCode);
                    try {
                        navController.navigate(R.id.channelSwitchListFragment, arguments, null);
                    } catch (Exception e) {
                        Log.w("TVBoxMain", "Cannot nav?! ("+e.getMessage()+")");
                    }
                    return true;
                }
                break;
            }

            case KeyEvent.KEYCODE_F11: {
                CoreApplication app = TVBoxApplication.getCoreInstance();
                if (app.profileManager.isLoggedIn() && (navController != null)){
                    // Navigates by destination id rather than by an action, through the same
                    // exception-logging helper.
                    navigateTo(R.id.vodFragment);
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Home intents and view intents both return to the main screen, and a view intent first
        // clears the session flag. An intent with no action does the same only on one specific
        // device model and manufacturer; all other intents are only stored.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)){
            // User pressed home button
            navigateToMainScreen();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())){
            TVBoxApplication.getCoreInstance().isSessionActive = false;
            navigateToMainScreen();
        } else if ((intent.getAction() == null) && ("MXMINI".equals(Build.MODEL) && "Droidlogic".equals(Build.MANUFACTURER))){
            navigateToMainScreen();
        }

        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the launch intent.
        setIntent(intent);
    }

    @Override
    public final void onPause() {
        // Detached before the back-stack pop below, so that pop does not trigger
        // onDestinationChanged; onResume attaches it again.
        navController.removeOnDestinationChangedListener(this);

        TVBoxApplication.getCoreInstance().toggleView((PlayerView) findViewById(R.id.video_view));

        // Pops the player and everything above it, so resuming does not return to the player
        // unless picture-in-picture kept it on screen.
        if (CoreUtils.isInBackStack(navController, R.id.playerFragment) && (!this.isInPictureInPictureMode())) {
            navController.popBackStack(R.id.playerFragment, true);
        }

        super.onPause();
    }

    /** Called when activity is fully shown to user. */
    @Override
    public final void onResume() {
        super.onResume();
        // Fetched again on every resume and stored for onKeyDown, navigateTo and onPause.
        navController = Navigation.findNavController(this, R.id.navFragment);
        navController.addOnDestinationChangedListener(this);

        CoreApplication app = TVBoxApplication.getCoreInstance();
        PlayerView playerView = (PlayerView) findViewById(R.id.video_view);
        if (!(playerView == null)){
            playerView.setResizeMode(3);
        }

        app.setPlayerViews(playerView, null);

        // Re-register so the observer is attached only once.
        app.profileManager.stateData.removeObserver(stateObserver);
        // observeForever ignores the activity lifecycle, so the matching removal in onStop is what
        // stops callbacks while the activity is not visible.
        app.profileManager.stateData.observeForever(stateObserver);
    }

    @Override
    public final void onStop() {
        CoreApplication app = TVBoxApplication.getCoreInstance();

        if (!(app.player == null)){
            // The surface is marked hidden before playback stops, so the player's state shows that
            // no surface is visible.
            app.player.surfaceVisible = false;
            if (!(app.player.surfaceView == null)){
                app.player.surfaceView.setVisibility(View.INVISIBLE);
            }
        }

        app.stopPlayback();

        app.profileManager.stateData.removeObserver(stateObserver);

        super.onStop();
    }

    @Override
    public final void onDestroy() {
        CoreApplication app = TVBoxApplication.getCoreInstance();
        if (!(app.player == null)){
            // Balances the registration in onCreate so the shared player holds no listener
            // pointing to a destroyed activity.
            app.player.eventListeners.remove(this);
        }
        super.onDestroy();
    }
}
