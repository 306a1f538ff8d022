/*
 * Base activity that builds the shared main screen and links it to app-wide services held in
 * CoreApplication.instance. onCreate inflates the layout, marks the window secure, lets system
 * bars show on swipe and adds the activity to the player's listener list, and onDestroy removes
 * it. Navigation, state-observer and window-insets listeners are attached in onResume and detached
 * in onPause, while the media route callback runs from onStart to onStop. Volume keys and route
 * volume changes both set the application's mute state, muting a loaded playable when the volume
 * reads 0.
 */
package com.torteria.tvbox.core;

import app.observers.CallbackObserver;
import app.ui.ConfigTask;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.TVBoxPlayerError;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

/**
 * The class is abstract and does not define onNavigationItemSelected, so concrete subclasses must
 * supply it. Of the player callbacks, which subclasses cannot override, only the
 * picture-in-picture exit does anything.
 */
public abstract class CoreActivity extends AppCompatActivity implements TVBoxPlayer.EventListener, NavigationBarView.OnItemSelectedListener {
    public static final int DEFAULT_VALUE = 0;

    public View containerView = null;
    public Toolbar toolbar = null;
    public BottomNavigationView bottomNavigation = null;
    public int savedOrientation = 0;
    public NavController navController = null;
    public MediaRouter mediaRouter = null;
    public AudioManager audioManager = null;
    public WindowInsetsControllerCompat insetsController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreApplication application = CoreApplication.instance;

        // The layout must be set before the findViewById calls below. A layout without a
        // bottom_navigation view leaves bottomNavigation null, which later code checks for.
        setContentView(R.layout.ref_layout_activity_main);
        containerView = findViewById(R.id.activity_container);
        toolbar = findViewById(R.id.appTopBar);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        Window window;
        window = getWindow();
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        savedOrientation = getRequestedOrientation();

        mediaRouter = MediaRouter.getInstance(this);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        window = getWindow();
        // With this behavior, hidden system bars reappear briefly on a swipe and then hide again.
        insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        // The web-view destination is hidden from the bottom menu, but only when the menu has that
        // item.
        if (bottomNavigation != null) {
            //Hide WebView
            MenuItem item = bottomNavigation.getMenu().findItem(R.id.mobileWebViewFragment);
            if (item != null)
                item.setVisible(false);
        }

        TVBoxPlayer player = application.player;
        if (player != null) {
            final ArrayList<TVBoxPlayer.EventListener> listeners = player.listeners;
            // The contains check keeps this activity from entering the shared list twice.
            // onDestroy removes it again, so the player does not keep a reference to a finished
            // activity.
            if (!listeners.contains(this))
                listeners.add(this);
        }

        DateUtils.initFormats(true);

        application.updateLanguages();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Either volume key re-reads the music stream volume and sets mute from it. The key still
        // goes to super, so normal volume handling is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            CoreApplication application = CoreApplication.instance;
            if (application.hasPlayable())
                application.setMuted(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        CoreApplication application = CoreApplication.instance;

        // Listeners are detached here and reattached in onResume, so selection, state and inset
        // callbacks reach only a resumed activity.
        if (bottomNavigation != null)
            bottomNavigation.setOnItemSelectedListener(null);

        application.profileManager.stateData.removeObserver(stateObserver);

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), null);
    }

    @Override
    public void onResume() {
        super.onResume();

        CoreApplication application = CoreApplication.instance;

        // Looked up again on every resume. It throws if navFragment has no NavController.
        navController = Navigation.findNavController(this, R.id.navFragment);

        if (bottomNavigation != null)
            bottomNavigation.setOnItemSelectedListener(this);

        // Removing first keeps exactly one registration of stateObserver.
        application.profileManager.stateData.removeObserver(stateObserver);
        application.profileManager.stateData.observeForever(stateObserver);

        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), insetsListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        setSupportActionBar(toolbar);

        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        builder.addControlCategory("android.media.intent.category.LIVE_AUDIO");
        builder.addControlCategory("android.media.intent.category.LIVE_VIDEO");
        builder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
        MediaRouteSelector selector = builder.build();

        // The selector covers live audio, live video and remote playback routes. Flags 0 requests
        // no active scan.
        mediaRouter.addCallback(selector, routeCallback, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes the addCallback in onStart, so route volume events stop while the activity is not
        // visible.
        mediaRouter.removeCallback(routeCallback);
    }

    @Override
    public void onDestroy() {
        // Removes the activity from the player's listener list before teardown, undoing the
        // registration in onCreate.
        TVBoxPlayer player = CoreApplication.instance.player;
        if (player != null)
            player.listeners.remove(this);

        super.onDestroy();
    }

    public final void setToolbarScrollable(boolean scrollable) {
        if (toolbar != null) {
            // A scrollable toolbar gets scroll, enter-always and snap, and a fixed one gets
            // flags 0. The layout params are reapplied only when the flags actually change, which
            // avoids needless relayouts.
            final int flags = scrollable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP : 0;
            // The cast assumes the toolbar sits in an AppBarLayout. Any other parent throws a
            // ClassCastException.
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
            if (layoutParams.getScrollFlags() != flags) {
                layoutParams.setScrollFlags(flags);
                toolbar.setLayoutParams(layoutParams);
            }
        }
    }


    //TVBoxPlayer.EventListener


    @Override
    public final void onPlayerReady() {
    }

    @Override
    public final void onError(boolean isFatal, boolean isDrm, boolean isGeoblocked, TVBoxPlayerError error, String errorText, boolean silent) {
    }

    @Override
    public final void onUnsupportedTrack() {
    }

    @Override
    public final void onBufferingChanged(boolean buffering) {
    }

    @Override
    public final void onPictureInPictureExit() {
        // Finishes the activity only if it is still in picture-in-picture mode when the player
        // reports the exit.
        if (isInPictureInPictureMode())
            finish();
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onVideoFormatChanged(Format format) {
    }


    //Helper subclasses and listeners


    public final CallbackObserver stateObserver = new CallbackObserver(this, 8);

    /**
     * These helpers are built once per activity instance, so the lifecycle methods add and remove
     * the same objects.
     */
    public final ConfigTask insetsListener = new ConfigTask(this, 2);

    public final MediaRouter.Callback routeCallback = new CoreActivity$1();
}
