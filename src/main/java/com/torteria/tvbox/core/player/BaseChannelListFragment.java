/*
 * Drives a TV channel-switch list: a vertical grid of channels plus an info panel for an EPG event
 * of the selected channel. Digit keys jump to a channel by its lcn, channel up/down keys move the
 * selection, and left/right keys step through the selected channel's EPG events. The selection,
 * epgList, epgIndex and numpadInput are shared by these paths. A main-looper handler schedules
 * refreshInfoTask and numpadTimeoutTask. onCreate builds the adapter and handler, onCreateView
 * binds views, onResume wires listeners and observers and picks the first selection, and onPause
 * undoes that wiring. Subclasses supply onPlaybackRequested and onChannelBlocked.
 */
package com.torteria.tvbox.core.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.player.callbacks.ChannelListObserver;
import app.player.callbacks.ChannelListResetRunnable;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.List;

import mv.medianet.app.androidtv.R;

public abstract class BaseChannelListFragment extends Fragment implements BaseGridView.OnKeyInterceptListener, ChannelListAdapter.OnChannelActionsListener {

    public VerticalGridView channelGrid = null;
    public ChannelListAdapter channelAdapter = null;
    public ChannelListAdapter.ChannelViewHolder selectedHolder = null;
    /**
     * onResume sets this so the first selection change keeps the typed digits instead of replacing
     * them with the channel's number. The selection listener clears it after one use, and onPause
     * clears it too.
     */
    public boolean suppressSelection = false;

    public ChannelDataModel selectedChannel = null;
    public TextView selectedNameView = null;

    public ImageView screenshotView = null;
    public SeekBar epgSeekBar = null;
    public TextView startTimeView = null;
    public TextView endTimeView = null;
    public PlayableItemInfoController infoController;

    public String numpadInput = "";
    public TextView numpadView = null;

    @SuppressWarnings("rawtypes")
    public List epgList = null;
    /**
     * Position in epgList of the event shown. Integer.MIN_VALUE means no event is chosen, and
     * currentEpg then falls back to the playing or now-airing event.
     */
    public int epgIndex = Integer.MIN_VALUE;

    public Handler handler = null;
    /**
     * Each observer and runnable gets this fragment and an int that tells them apart. The
     * observers are registered on app-wide data in onResume and removed in onPause.
     */
    public final ChannelListObserver channelListObserver = new ChannelListObserver(this, 0);
    public final ChannelListObserver playbackObserver = new ChannelListObserver(this, 1);
    public final ChannelListObserver epgObserver = new ChannelListObserver(this, 2);
    public final ChannelListResetRunnable refreshInfoTask = new ChannelListResetRunnable(this, 0);
    public final ChannelListResetRunnable numpadTimeoutTask = new ChannelListResetRunnable(this, 1);

    /**
     * Runs on every grid selection change. It moves the focus state to the new holder, shows the
     * channel name, clears the info panel, refreshes the numpad text, reloads the channel's EPG
     * list, and schedules an info refresh.
     */
    public final OnChildViewHolderSelectedListener channelSelectionListener = new OnChildViewHolderSelectedListener() {
        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
            ChannelListResetRunnable task = refreshInfoTask;

            // Update focus state of the holders
            if (selectedHolder != null)
                selectedHolder.onUnfocused();
            selectedHolder = (ChannelListAdapter.ChannelViewHolder) child;
            if (selectedHolder != null)
                selectedHolder.onFocused();

            // Set channel name
            if (selectedNameView != null) {
                CharSequence text = (selectedHolder == null ? null : selectedHolder.channel.name);
                selectedNameView.setText(text);
            }

            // Cleared before the new EPG list is loaded, so the previous channel's details do not
            // stay visible until the refresh runs.
            clearInfo(true);

            selectedChannel = channelAdapter.getChannelAt(position);
            // For example, selecting a channel with lcn 12 shows "12". Right after onResume, the
            // typed digits stay instead.
            if (!suppressSelection) {
                int filterNumber = (selectedChannel != null ? selectedChannel.lcn : 0);
                numpadInput = Integer.toString(filterNumber);
            }
            else
                suppressSelection = false;
            // Passing false only updates the text and restarts the 5 second timeout. It does not
            // search for a match, so it never changes the selection again from inside this
            // listener.
            applyNumpadInput(false);

            // Load EPG of the selected channel
            epgIndex = Integer.MIN_VALUE;
            if (selectedChannel != null)
                epgList = CoreApplication.instance.getEpgList(selectedChannel.id);
            else
                epgList = null;

            // Removing before posting keeps at most one pending refresh. Posting also defers the
            // refresh until this callback has returned.
            handler.removeCallbacks(task);
            handler.post(task);
        }
    };;

    /**
     * Checks keys in a fixed order: digits, then DEL, then every key except a key-down of DPAD
     * left/right, and finally left/right for EPG stepping. Returning true consumes the key; false
     * lets the grid handle it.
     */
    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        int action = event.getAction();

        if (handleNumpadKey(key, action, false)) {
            return true;
        }
        else if (key == KeyEvent.KEYCODE_DEL) {
            ChannelListResetRunnable task = numpadTimeoutTask;
            if (action != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (TextUtils.isEmpty(numpadInput)) {
                return true;
            }

            // Cut one char from the end
            numpadInput = numpadInput.substring(0, numpadInput.length() - 1);
            if (!TextUtils.isEmpty(numpadInput)) {
                applyNumpadInput(true);
            }
            else {
                // Input cleared
                numpadInput = "";
                if (numpadView != null)
                    numpadView.setText(null);
                handler.removeCallbacks(task);
            }
            return true;
        }
        else if ((action != KeyEvent.ACTION_DOWN) || ((key != KeyEvent.KEYCODE_DPAD_RIGHT) && (key != KeyEvent.KEYCODE_DPAD_LEFT))) {
            final VerticalGridView grid = channelGrid;
            if (grid != null) {
                // Channel up/down keys move the selection by one
                int code = event.getKeyCode();
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((code == KeyEvent.KEYCODE_CHANNEL_UP) || (code == KeyEvent.KEYCODE_CHANNEL_DOWN))) {
                    RecyclerView.Adapter adapter = grid.getAdapter();
                    if (adapter != null) {
                        int count = adapter.getItemCount();
                        if (count < 1)
                            return true;

                        int curpos = grid.getSelectedPosition();
                        if (code == KeyEvent.KEYCODE_CHANNEL_UP)
                            curpos--;
                        else
                            curpos++;

                        // Moves past either end are consumed without wrapping; for example,
                        // channel up at position 0 does nothing.
                        if ((curpos >= 0) && (curpos < count))
                            grid.setSelectedPositionSmooth(curpos);
                        return true;
                    }
                }
            }
            return false;
        }

        // Allow skipping between EPG events
        int direction = (key == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);

        ChannelListResetRunnable task = numpadTimeoutTask;
        if ((epgList == null) || epgList.isEmpty())
            return true;
        // With no event chosen, stepping starts from the one airing now. If no index results, or
        // the step would leave the list, the key is consumed without moving.
        if (epgIndex == Integer.MIN_VALUE)
            selectCurrentEpg();
        if ((epgIndex == Integer.MIN_VALUE) || (epgIndex + direction < 0) || (epgIndex + direction >= epgList.size()))
            return true;
        epgIndex += direction;

        // The pending refresh is dropped and the panel is redrawn at once. The numpad timeout is
        // re-armed to fire 5 seconds after the last step.
        handler.removeCallbacks(task);
        handler.removeCallbacks(refreshInfoTask);
        refreshInfo();
        handler.postDelayed(task, 5000);
        return true;
    }

    /**
     * When epgIndex is set, returns that entry of epgList. For the playing channel with no index,
     * it prefers the app's current event and records that event's position, so later left/right
     * steps start from it. In every other case it returns the channel's event at the current time.
     */
    @Nullable
    public final EpgDataModel currentEpg() {
        if (selectedChannel == null)
            return null;

        EpgDataModel ret;
        if (epgIndex != Integer.MIN_VALUE) {
            try {
                return (EpgDataModel) epgList.get(epgIndex);
            }
            catch (IndexOutOfBoundsException e) {
                // The list shrank under the index, so the index is dropped and the lookup falls
                // back to the event at the current time.
                epgIndex = Integer.MIN_VALUE;
                return CoreApplication.instance.getEpgOfChannel(selectedChannel, System.currentTimeMillis());
            }
        }
        else if (CoreApplication.instance.getCurrentChannelId() == selectedChannel.id) {
            ret = CoreApplication.instance.getCurrentEpg();
            if (ret == null) {
                ret = CoreApplication.instance.getEpgOfChannel(selectedChannel, System.currentTimeMillis());
            }
            else if (epgList != null) {
                // Find the position
                EpgDataModel event;
                for (int i = 0; i < epgList.size(); i++) {
                    event = (EpgDataModel) epgList.get(i);
                    if (event.id == ret.id) {
                        epgIndex = i;
                        break;
                    }
                }
            }
            return ret;
        }
        else
            return CoreApplication.instance.getEpgOfChannel(selectedChannel, System.currentTimeMillis());
    }


    /**
     * Maps the keys 0 to 9 to digits; any other key returns false so callers can try other
     * handling. Input holds up to three digits, and a fourth key starts over: "12" then 3 gives
     * "123", then 4 gives "4". A key-up only makes the view visible. The key is consumed unless
     * updateUi is set; then the result says whether a channel matched.
     */
    public final boolean handleNumpadKey(int code, int action, boolean updateUi) {
        // Reset the input if the numpad view is hidden
        if ((numpadView != null) && (numpadView.getVisibility() != View.VISIBLE))
            numpadInput = "";

        String digit;
        switch (code) {
            case KeyEvent.KEYCODE_0:
                digit = "0";
                break;
            case KeyEvent.KEYCODE_1:
                digit = "1";
                break;
            case KeyEvent.KEYCODE_2:
                digit = "2";
                break;
            case KeyEvent.KEYCODE_3:
                digit = "3";
                break;
            case KeyEvent.KEYCODE_4:
                digit = "4";
                break;
            case KeyEvent.KEYCODE_5:
                digit = "5";
                break;
            case KeyEvent.KEYCODE_6:
                digit = "6";
                break;
            case KeyEvent.KEYCODE_7:
                digit = "7";
                break;
            case KeyEvent.KEYCODE_8:
                digit = "8";
                break;
            case KeyEvent.KEYCODE_9:
                digit = "9";
                break;
            default:
                return false;
        }

        boolean matched = true;

        if (action == KeyEvent.ACTION_DOWN) {
            if (numpadInput.length() >= 3)
                numpadInput = "";
            StringBuilder sb = new StringBuilder();
            sb.append(numpadInput).append(digit);
            numpadInput = sb.toString();

            matched = applyNumpadInput(true);
        }
        if (numpadView != null)
            numpadView.setVisibility(View.VISIBLE);

        // Only report the match result when asked to, otherwise the key is consumed
        if (updateUi)
            return matched;
        return true;
    }

    /**
     * Shows numpadInput. When selectNumber is set, parses the input and selects the first channel
     * whose lcn equals it; "007" parses to 7 and so matches lcn 7. Returns true only when
     * selectNumber is set and a channel matched. Every call restarts the 5 second timeout.
     */
    public final boolean applyNumpadInput(boolean selectNumber) {
        if (numpadView != null)
            numpadView.setText(numpadInput);

        boolean matched = false;
        if (selectNumber) {
            // Find the number that matches
            try {
                int filterNumber = Integer.parseInt(numpadInput);
                int pos = -1;
                for (int i = 0; i < channelAdapter.getItemCount(); i++) {
                    if (channelAdapter.getChannelAt(i).lcn == filterNumber) {
                        pos = i;
                        break;
                    }
                }
                // Select existing position
                if ((pos >= 0) && (pos < channelAdapter.getItemCount())) {
                    channelGrid.setSelectedPosition(pos);
                    matched = true;
                }
            }
            catch (Exception ignored) {
                // Input is not a number
            }
        }

        // Restart the timeout task
        Handler handler = this.handler;
        ChannelListResetRunnable task = numpadTimeoutTask;
        handler.removeCallbacks(task);
        handler.postDelayed(task, 5000);
        return selectNumber && matched;
    }

    /**
     * Applies only when channelId is the selected channel. It reloads epgList and, if an event had
     * been chosen, keeps that same event by matching its id in the new list. If that event is
     * gone, it switches to the one airing now.
     */
    public final void loadEpgForChannel(long channelId) {
        if ((selectedChannel != null) && (channelId == selectedChannel.id)) {
            // Keep selected position
            EpgDataModel current = currentEpg();
            epgList = CoreApplication.instance.getEpgList(channelId);
            if ((epgList != null) && !epgList.isEmpty()) {
                if ((epgIndex != Integer.MIN_VALUE) && (current != null)) {
                    EpgDataModel event;
                    int i;
                    for (i = 0; i < epgList.size(); i++) {
                        event = (EpgDataModel) epgList.get(i);
                        if (event.id == current.id) {
                            epgIndex = i;
                            break;
                        }

                    }
                    // The loop ran to the end without finding the event's id.
                    if (i >= epgList.size())
                        selectCurrentEpg();
                }

                Handler handler = this.handler;
                ChannelListResetRunnable task = refreshInfoTask;
                handler.removeCallbacks(task);
                handler.post(task);
            }
            else
                epgIndex = Integer.MIN_VALUE;
        }
    }

    /**
     * When names is false, the start and end times are kept; refreshInfo relies on this for
     * parental-locked events.
     */
    public final void clearInfo(boolean names) {
        // Reset controls
        if (infoController != null)
            infoController.clearContent();
        if (names) {
            if (startTimeView != null)
                startTimeView.setText(null);
            if (endTimeView != null)
                endTimeView.setText(null);
        }
        if (screenshotView != null)
            screenshotView.setImageDrawable(null);
        if (epgSeekBar != null) {
            epgSeekBar.setProgress(0);
            epgSeekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Fills the panel from currentEpg, or shows the no_data text in the title when there is no
     * event. It always ends by re-posting refreshInfoTask for one second later, and onPause's
     * removeCallbacksAndMessages cancels that post.
     */
    public final void refreshInfo() {
        EpgDataModel current = currentEpg();
        TileData data;

        if (current == null) {
            // Nothing to show
            clearInfo(true);
            if (infoController != null) {
                String noData = getContext().getString(R.string.no_data);
                TextView titleView = infoController.titleText;
                if (titleView != null)
                    titleView.setText(noData);
            }
        }
        else {
            // TileData derives the formatted times, progress values, title, screenshot URL and
            // lock flag from the event.
            data = new TileData(new PlayableItemDataModel(current), false, getContext());
            if (infoController != null)
                infoController.bind(new PlayableItemDataModel(current), PlayableItemInfoController.UiStatus.FULL, Long.MIN_VALUE);
            if (startTimeView != null)
                startTimeView.setText(data.startTime);
            if (endTimeView != null)
                endTimeView.setText(data.endTime);
            if (epgSeekBar != null) {
                epgSeekBar.setProgress(data.progress);
                epgSeekBar.setSecondaryProgress(data.secondaryProgress);
            }
            // A locked event keeps its times and progress but hides the other details. It shows
            // only the title and a lock image in place of the screenshot.
            if (data.parentalLocked) {
                clearInfo(false);
                if (infoController != null) {
                    TextView titleView = infoController.titleText;
                    if (titleView != null)
                        titleView.setText(data.title);
                }
                screenshotView.setImageResource(R.drawable.ic_parental_lock);
            }
            else if (screenshotView != null) {
                if (!TextUtils.isEmpty(data.screenshotUrl)) {
                    UiUtils.loadChannelLogo(data.screenshotUrl, screenshotView);
                    screenshotView.setVisibility(View.VISIBLE);
                }
                else
                    screenshotView.setVisibility(View.INVISIBLE);
            }
        }

        Handler handler = this.handler;
        ChannelListResetRunnable task = refreshInfoTask;
        handler.removeCallbacks(task);
        handler.postDelayed(task, 1000);
    }

    /**
     * Picks the first event whose time range contains the current time. If no event does, epgIndex
     * keeps its previous value.
     */
    public final void selectCurrentEpg() {
        if ((epgList == null) || epgList.isEmpty()) {
            epgIndex = Integer.MIN_VALUE;
            return;
        }
        for (int i = 0; i < epgList.size(); i++) {
            if (DateUtils.isInRange(System.currentTimeMillis(), ((EpgDataModel)epgList.get(i)).startTime, ((EpgDataModel)epgList.get(i)).endTime)) {
                epgIndex = i;
                return;
            }
        }
    }


    /**
     * Demo users are routed to onChannelBlocked. With no event, or with the now-airing event, the
     * channel itself resumes. A past event resumes that event with the flag set to true. A future
     * event does nothing.
     */
    @Override
    public final void onChannelAction(@NonNull ChannelDataModel channel) {
        if (CoreApplication.instance.isDemoUser()) {
            onChannelBlocked();
            return;
        }

        EpgDataModel epg = currentEpg();
        if ((epg == null) || DateUtils.isInRange(System.currentTimeMillis(), epg.startTime, epg.endTime)) {
            // We don't have EPG data, or we're in the current program row - just start playback
            CoreApplication.instance.resumeBookmark(new PlayableItemDataModel(channel), false);
            onPlaybackRequested();
        }
        else if (epg.startTime <= System.currentTimeMillis()) {
            // Past EPG event requested, play it
            PlayableItemDataModel currItem = new PlayableItemDataModel(epg);
            CoreApplication.instance.resumeBookmark(currItem, true);
            onPlaybackRequested();
        }
    }

    public abstract void onPlaybackRequested();

    public abstract void onChannelBlocked();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and handler are created here so they outlive view recreation; onDestroy
        // nulls them.
        channelAdapter = new ChannelListAdapter(ChannelListAdapter.ItemType.CHANNEL);
        epgList = null;
        // Posted tasks run on the main thread, where they can update the views.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set fields
        View view = inflater.inflate(R.layout.ref_layout_channel_switch_list, container, false);

        channelGrid = view.findViewById(R.id.channelListGrid);

        selectedNameView = view.findViewById(R.id.channelSelectedName);
        screenshotView = view.findViewById(R.id.epgEventScreenshot);
        epgSeekBar = view.findViewById(R.id.epgEventSeekBar);
        startTimeView = view.findViewById(R.id.epgEventStartTime);
        endTimeView = view.findViewById(R.id.epgEventEndTime);

        numpadView = view.findViewById(R.id.channelNumpadInput);

        // The controller is rebuilt with each view and released in onDestroyView.
        infoController = new PlayableItemInfoController(view, false);
        infoController.shownIn = PlayableItemInfoController.ShownIn.CHANNEL_LIST;

        return view;

    }

    /**
     * Registers the channel list observer and wires the grid, then picks the first selection in
     * this order. First, the "initialKeyPress" argument as a digit. Next, for DPAD up/down, the
     * channel of the playing item. Then the current channel id. Finally, the top row. Every path
     * registers the playback and EPG observers and requests focus.
     */
    @Override
    public final void onResume() {
        super.onResume();

        CoreApplication.instance.filteredChannels.observeForever(channelListObserver);

        // Set fields
        channelAdapter.actionsListener = this;

        int windowAlignmentOffsetPx = getResources().getDimensionPixelOffset(R.dimen.channel_list_grid_alignment_offset);

        // Set list grid
        channelGrid.setOnKeyInterceptListener(this);
        channelGrid.setOnChildViewHolderSelectedListener(channelSelectionListener);
        channelGrid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
        channelGrid.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
        channelGrid.setWindowAlignmentOffset(-windowAlignmentOffsetPx);
        channelGrid.setAdapter(channelAdapter);

        // Apply the key that opened the list, if any
        int keyCode = -1;
        Bundle args = getArguments();
        if (args != null)
            keyCode = args.getInt("initialKeyPress", -1);

        // Makes the selection change caused by a digit jump keep the typed digit.
        suppressSelection = true;
        // Without the argument, keyCode is -1, which is not a digit, so this call returns false.
        if (!handleNumpadKey(keyCode, KeyEvent.ACTION_DOWN, true)) {
            // Key is not a digit, or no channel has the typed number
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                // Select the channel of the current item
                CoreApplication app = CoreApplication.instance;
                PlayableItemDataModel currentItem = app.currentItem;
                ChannelDataModel currentChannel = null;
                if (currentItem != null)
                    currentChannel = app.getChannelOrDefault(currentItem);
                if (currentChannel != null) {
                    for (int i = 0; i < channelAdapter.getItemCount(); i++) {
                        if (channelAdapter.getChannelAt(i).id == currentChannel.id) {
                            channelGrid.setSelectedPosition(i);
                            CoreApplication.instance.lastChannelId.observeForever(playbackObserver);
                            CoreApplication.instance.bookmarks.observeForever(epgObserver);
                            channelGrid.requestFocus();
                            return;
                        }
                    }
                }
            }

            long id = CoreApplication.instance.getCurrentChannelId();
            // Negative ids and Long.MAX_VALUE are treated as no current channel.
            if ((id >= 0L) && (id != Long.MAX_VALUE)) {
                // Select and focus current channel
                for (int i = 0; i < channelAdapter.getItemCount(); i++) {
                    if (channelAdapter.getChannelAt(i).id == id) {
                        channelGrid.setSelectedPosition(i);
                        CoreApplication.instance.lastChannelId.observeForever(playbackObserver);
                        CoreApplication.instance.bookmarks.observeForever(epgObserver);
                        channelGrid.requestFocus();
                        return;
                    }
                }
            }

            if (channelAdapter.getItemCount() > 0) {
                // Set list focus to the top
                channelGrid.setSelectedPosition(0);
            }
        }
        CoreApplication.instance.lastChannelId.observeForever(playbackObserver);
        CoreApplication.instance.bookmarks.observeForever(epgObserver);
        channelGrid.requestFocus();
    }

    /**
     * Undoes the onResume wiring. It unfocuses the holder, detaches the listeners and adapter,
     * empties the list, cancels every pending handler task, and removes all three observers.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (selectedHolder != null)
            selectedHolder.onUnfocused();
        channelGrid.setOnChildViewHolderSelectedListener(null);
        channelGrid.setOnKeyInterceptListener(null);
        selectedHolder = null;
        suppressSelection = false;

        channelAdapter.actionsListener = null;
        channelGrid.setAdapter(null);
        channelAdapter.submitList(null);

        // A null token removes every pending callback, both the info refresh and the numpad
        // timeout.
        handler.removeCallbacksAndMessages(null);

        CoreApplication.instance.filteredChannels.removeObserver(channelListObserver);
        CoreApplication.instance.lastChannelId.removeObserver(playbackObserver);
        CoreApplication.instance.bookmarks.removeObserver(epgObserver);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (infoController != null) {
            infoController.releaseViews();
            infoController = null;
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // After this, the handler is null, so no task may be posted to it.
        channelAdapter = null;
        epgList = null;
        handler = null;
    }

}
