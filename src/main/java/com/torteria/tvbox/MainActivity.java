package com.torteria.tvbox;

import app.ui.ConfigTask;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavOptions;

import com.torteria.tvbox.core.CoreActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.helper.NotificationUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import mv.medianet.app.androidtv.R;

/**
 * Phone and tablet activity: the main graph between the top bar and the bottom navigation bar.
 */
public class MainActivity extends CoreActivity {

    /** Lets the shown screen handle a top bar item before the activity does. */
    public interface OnInterceptTopBarMenuItemClick {
        /** Returns true when the item was handled. */
        boolean onMenuItemClick(MenuItem item);
    }

    /** Set by the screen while it is resumed; the top bar shows the close item only while set. */
    public OnInterceptTopBarMenuItemClick topBarMenuInterceptor = null;

    /**
     * Added in onCreateOptionsMenu; it stays null until the menu is first built.
     */
    public MenuItem closeMenuItem = null;

    /** Top margin of the bottom bar while the first row of the screen is not screen-wide. */
    public int bottomBarMargin = 0;

    /** Follows the screen-wide flag of the smartrows screens while the activity is resumed. */
    public Disposable screenWideSubscription = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once from the layout before anything changes it, so it can be used for the first
        // row that is not screen-wide.
        if (bottomNavigation != null)
            bottomBarMargin = ((CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams()).topMargin;

        // Screens set the interceptor in onResume and clear it in onPause, so the top bar menu is
        // rebuilt after each of them.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);

        // The phone's notification channels (reminders, notifications), in this activity's language.
        NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL, this);
        NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribed on each resume and disposed in onPause, so at most one subscription is live.
        // Updates arrive on the main thread, where ConfigTask can touch views.
        screenWideSubscription = CoreApplication.instance.networkSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConfigTask(this, 1));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (screenWideSubscription != null) {
            // Disposing stops updates while the activity is not resumed.
            screenWideSubscription.dispose();
            // Cleared so that a later pause finds nothing to dispose again.
            screenWideSubscription = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_bar_menu, menu);
        // Added in code after the inflated items, and shown as an icon at all times; its
        // visibility is set in onPrepareOptionsMenu.
        closeMenuItem = menu.add(R.string.top_bar_menu_item_close_icon);
        closeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before the menu is first built there is no close item to hide.
        if (closeMenuItem != null)
            closeMenuItem.setVisible(topBarMenuInterceptor != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The interceptor sees every item first, the close item included.
        if (topBarMenuInterceptor != null && topBarMenuInterceptor.onMenuItemClick(item))
            return true;
        // The other top bar items are destinations of the main graph, as the bottom bar's are.
        if (item != closeMenuItem && onNavigationItemSelected(item))
            return true;
        // Only reached when neither the interceptor nor navigation handled the item.
        return super.onOptionsItemSelected(item);
    }

    /** A link (a reminder's Watch) takes the running activity back to home, which plays it; logged out, home plays it after the login. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that later getIntent calls see this link and not the intent that started the
        // activity.
        setIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Cleared for every VIEW link, whether or not the user is logged in.
            CoreApplication.instance.isSessionActive = false;
            if (CoreApplication.instance.profileManager.isLoggedIn())
                navController.navigate(R.id.action_top_to_main);
        }
    }

    /** Bottom bar item ids are destinations of the main graph; each opens once over the home screen. */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Before navController is set, no item is handled and the caller can go on.
        if (navController == null)
            return false;
        NavOptions.Builder builder = new NavOptions.Builder();
        // A second tap on the same item does not stack another copy of the screen.
        builder.setLaunchSingleTop(true);
        // Not inclusive, so home stays under the opened screen and back returns to it.
        builder.setPopUpTo(R.id.mainHomeFragment, false, false);
        try {
            navController.navigate(item.getItemId(), null, builder.build());
        } catch (Exception e) {
            Log.w("TVBoxMain", "Cannot nav?! (" + e.getMessage() + ")");
            return false;
        }
        return true;
    }

    public final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            // Registered as recursive, so nested fragments also rebuild the menu when they resume
            // or pause.
            invalidateOptionsMenu();
        }

        @Override
        public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
            invalidateOptionsMenu();
        }
    };
}
