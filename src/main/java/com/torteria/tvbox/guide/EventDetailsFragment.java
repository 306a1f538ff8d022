/*
 * Shows one EPG event with its title, image, info panels and a horizontal menu of actions, and
 * carries out the action the user picks. The event is read from the fragment arguments on every
 * resume. onResume observes the application's NPVR items, attaches the menu adapter with this as
 * click listener, posts the refresh task and checks the content lock; onPause undoes each of
 * these. A locked event gets a PIN or confirmation dialog that reports back through onDismissed or
 * onConfirmed, and confirming unlocks content temporarily and posts the refresh again.
 */
package com.torteria.tvbox.guide;

import app.dispatch.DelayedActionTask;

import app.observers.CallbackObserver;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.torteria.tvbox.smartrows.NoInputSearchFragmentArgs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class EventDetailsFragment extends Fragment implements MenuItemAdapter.OnMenuClickListener, NotificationDialog.ResultListener
{
    /**
     * Background image of an EPG event.
     */
    public ImageView screenshotView = null;
    /**
     * The title of an EPG event.
     */
    public TextView titleView = null;
    /**
     * List of actions available on an EPG event.
     */
    public RecyclerView actionsView = null;
    /**
     * An {@link androidx.recyclerview.widget.RecyclerView.Adapter} for action menu.
     */
    public MenuItemAdapter menuAdapter = null;
    /**
     * The EPG event shown by this fragment, taken from the fragment arguments.
     */
    public EpgDataModel epgItem = null;
    /**
     * Handler for {@link #refreshRunnable}.
     */
    public Handler handler = null;
    /**
     * Controls the item info panels of this screen.
     */
    public PlayableItemInfoController infoController = null;
    /**
     * Description text; its line height is set from resources on resume.
     */
    public TextView descriptionView = null;

    /**
     * Posted to {@link #handler} to refresh the shown {@link #epgItem} data.
     */
    public final DelayedActionTask refreshRunnable = new DelayedActionTask(this, 9);

    /**
     * If not {@code null} then this dialog is shown, and either {@link #onDismissed()} or {@link #onConfirmed()} is called from it.
     * <p>It can be a {@link NeedsConfirmationDialog} or {@link ContentNeedsPin}.</p>
     */
    public NotificationDialog dialog = null;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here and cleared in onDestroy, so it outlives each view made in onCreateView;
        // the RecyclerView holds it only between onResume and onPause.
        menuAdapter = new MenuItemAdapter(CoreUtils.isTvMode());
        menuAdapter.setHasStableIds(true);
        // Bound to the main looper, so the refresh task posted to it runs on the UI thread, where
        // the views may be touched.
        handler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);

        screenshotView = view.findViewById(R.id.eventDetailsScreenshot);
        titleView = view.findViewById(R.id.eventDetailsTitle);
        actionsView = view.findViewById(R.id.epgContentDetailsActions);
        descriptionView = view.findViewById(R.id.itemInfoDescription);

        final Resources resources = getResources();
        final int spacing = resources.getDimensionPixelOffset(R.dimen.epg_content_actions_horizontal_spacing);
        // Spaces the action buttons apart horizontally by a dimension resource, with no divider
        // drawable.
        actionsView.addItemDecoration(new RecyclerItemDivider(RecyclerView.HORIZONTAL, spacing, null));

        infoController = new PlayableItemInfoController(view, false);
        infoController.showSeasonEpisode = true;
        infoController.shownIn = PlayableItemInfoController.ShownIn.EPG_DETAILS;

        return view;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // From here menuAdapter is null until onCreate runs again; onResume, onPause and
        // updateActions use it without a null check.
        menuAdapter = null;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Added here and removed in onPause, so the observer gets NPVR updates only while the
        // fragment is resumed.
        CoreApplication.instance.npvrItems.observeForever(dataListener);

        if (descriptionView != null)
            TextViewCompat.setLineHeight(descriptionView, getResources().getDimensionPixelOffset(R.dimen.event_details_description_line_height));

        actionsView.setAdapter(menuAdapter);
        menuAdapter.onMenuClickListener = this;

        // Reset first so that, without arguments, no event from an earlier resume is kept; with
        // arguments, fromBundle throws if epgItem is missing or null.
        epgItem = null;

        if (getArguments() != null)
            epgItem = EventDetailsFragmentArgs.fromBundle(getArguments()).getEpgItem();

        // Removing before posting keeps at most one pending refresh, even when the fragment
        // resumes again before an earlier post has run.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);

        checkContentLock();
    }

    @Override
    public final void onPause()
    {
        CoreApplication.instance.npvrItems.removeObserver(dataListener);

        // Detaching the adapter and clearing its listener stop menu clicks from reaching this
        // fragment while it is paused.
        actionsView.setAdapter(null);
        menuAdapter.onMenuClickListener = null;
        // Cancels a pending image load into the screenshot view so it is not applied after the
        // fragment has paused.
        if (screenshotView != null)
            Picasso.get().cancelRequest(screenshotView);

        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public final void onItemClick(MenuItemDataModel item)
    {
        // Nothing happens without an event, or when its channel is not found by the application,
        // whatever action was chosen.
        if (epgItem != null)
        {
            final int titleId = item.titleId;

            final CoreApplication application = CoreApplication.instance;

            final ChannelDataModel channelItem = application.findChannel(epgItem.channelId);

            if (channelItem != null)
            {
                // Demo users get the demo dialog instead of playback for all three watch actions;
                // other actions go on as usual.
                if (application.isDemoUser() && ((titleId == R.string.action_watch) || (titleId == R.string.action_watch_from_start) || (titleId == R.string.action_continue_watching)))
                {
                    NavController navController = Navigation.findNavController(getView());
                    navController.navigate(R.id.appInDemoDialog, null, null);
                    return;
                }

                if ((titleId == R.string.action_watch) || (titleId == R.string.action_continue_watching))
                {
                    // For an event with startTime 1000 and endTime 2000, now 1500 plays the
                    // channel live, while now 2500 resumes the event itself with the second
                    // argument true.
                    final long now = System.currentTimeMillis();

                    if (DateUtils.isInRange(now, epgItem.startTime, epgItem.endTime))
                        // The event is on air now, so the channel is played live
                        application.resumeBookmark(new PlayableItemDataModel(channelItem), false);
                    else
                        application.resumeBookmark(new PlayableItemDataModel(epgItem), true);

                    navigateToPlayer();
                }
                else if (titleId == R.string.action_watch_from_start)
                {
                    // Start-over always resumes the event itself with the second argument false,
                    // whether or not it is on air.
                    application.resumeBookmark(new PlayableItemDataModel(epgItem), false);

                    navigateToPlayer();
                }
                else if (titleId == R.string.action_add_reminder)
                {
                    // Without notification permission for the reminders channel, the permission
                    // dialog is shown and no reminder is added; the user must pick the action
                    // again.
                    if (!NotificationUtils.isNotificationEnabledFor(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL))
                    {
                        NotificationUtils.showNotificationPermissionDialog();
                        return;
                    }

                    application.addReminder(epgItem.channelId, epgItem.id);
                }
                else if (titleId == R.string.action_rm_reminder)
                {
                    // The reminder is looked up by channel and event id but deleted by its title;
                    // if none matches, nothing is deleted.
                    final ReminderDataModel reminderItem = application.findReminder(epgItem.channelId, epgItem.id);

                    if (reminderItem != null)
                        application.deleteReminder(reminderItem.title);
                }
                else if (titleId == R.string.action_show_similar)
                {
                    final String text = epgItem.metadata.getTitle();

                    // An empty or null title skips the search, so the menu item then does nothing.
                    if (!TextUtils.isEmpty(text))
                    {
                        final NoInputSearchFragmentArgs searchArgs = new NoInputSearchFragmentArgs.Builder().setQuery(text).build();
                        NavController navController = Navigation.findNavController(getView());
                        navController.navigate(R.id.noInputSearchFragment, searchArgs.toBundle(), null);
                    }
                }
                else if (titleId == R.string.action_record)
                {
                    updateActions();
                    application.setNpvr(epgItem.channelId, epgItem.id);
                }
                else if (titleId == R.string.action_delete)
                {
                    updateActions();
                    application.deleteNpvr(epgItem.channelId, epgItem.id);
                }
                else if (titleId == R.string.action_unlock)
                    checkContentLock();
            }
        }
    }

    /**
     * Rebuild the action menu from the actions available on {@link #epgItem}.
     */
    public final void updateActions()
    {
        final CoreApplication application = CoreApplication.instance;
        // Actions are built from the event and the application's full-access flag, so a change in
        // either shows up only after another call.
        final ArrayList<MenuItemDataModel> actions = EpgUtils.buildActionMenu(epgItem, application.isFullAccess());
        menuAdapter.submitList(actions);
    }

    /**
     * Check the lock status of {@link #epgItem}. If it is locked, show an appropriate confirmation {@link NotificationDialog},
     * set this fragment as its {@link NotificationDialog.ResultListener} and wait for the user to enter something, accept or dismiss.
     */
    public final void checkContentLock()
    {
        final CoreApplication application = CoreApplication.instance;
        final ContentAccessControl.LockStatus lockStatus = application.contentAccessControl.getLockStatus(new PlayableItemDataModel(epgItem));

        // Unlocked or unknown content needs no dialog, so the fragment is left as it is.
        if ((lockStatus == ContentAccessControl.LockStatus.UNLOCKED) || (lockStatus == ContentAccessControl.LockStatus.UNKNOWN))
            return;

        // The PIN dialog is given the active profile's PIN along with two device flags from
        // CoreUtils.
        if (lockStatus == ContentAccessControl.LockStatus.NEEDS_PIN)
            dialog = new ContentNeedsPin(application.profileManager.getActiveProfile().pin, CoreUtils.isTvMode(), CoreUtils.isAmazonFireTv());
        else if (lockStatus == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION)
            dialog = new NeedsConfirmationDialog(CoreUtils.isTvMode());

        // dialog stays null when the status matched neither case and no dialog was pending, and
        // then nothing is shown.
        if (dialog == null)
            return;

        // The listener is set before showing, so onDismissed or onConfirmed reaches this fragment.
        dialog.resultListener = this;
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * Navigate to the player for playback of {@link #epgItem}.
     */
    public void navigateToPlayer()
    {
        final EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment direction = new EventDetailsFragmentDirections$ActionEventDetailsFragmentToPlayerFragment(0);
        // rotateToExit is put as a Boolean because the directions object casts the stored value to
        // Boolean when building its bundle.
        direction.arguments.put("rotateToExit", Boolean.TRUE);
        Navigation.findNavController(requireView()).navigate(direction);
    }

    @Override
    public final void onDismissed()
    {
        // Clearing the field marks that no lock dialog is pending; the content stays locked.
        dialog = null;
    }

    @Override
    public final void onConfirmed()
    {
        dialog = null;
        final CoreApplication application = CoreApplication.instance;
        // The unlock comes first, then the refresh is reposted, replacing any pending one, so the
        // screen is updated after the unlock.
        application.contentAccessControl.unlockTemporarily();
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    /**
     * Observer of the NPVR items of {@link CoreApplication}, registered while this fragment is resumed.
     */
    public final CallbackObserver dataListener = new CallbackObserver(this, 4);
}
