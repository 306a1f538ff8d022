/*
 * Drives the overlay of a small tile player, which holds a screenshot, a title, a seek bar, and
 * full-screen, mute and unmute buttons. A single tap toggles the controls group; when the group is
 * shown, the mute buttons are set from the application's current mute state. Clicks on the mute
 * buttons update CoreApplication and swap the buttons, and the full-screen button hands the player
 * over to the event list fragment. The constructor neither feeds touches to gestureDetector nor
 * registers this object as a click listener.
 */
package com.torteria.tvbox.core;

import app.observers.CallbackObserver;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.torteria.tvbox.core.guide.CoreEventListFragment;

import mv.medianet.app.androidtv.R;

public class TilePlayerViewController implements View.OnClickListener {

    public final ImageView screenshot;
    public final TextView titleText;
    public final SeekBar seekBar;
    public final ImageView fullScreenButton;
    public final ImageView muteButton;
    public final ImageView unmuteButton;
    public final Group controlsGroup;

    public final GestureDetector gestureDetector;

    public final CallbackObserver observer = new CallbackObserver(this, 9);

    /**
     * While this is null, the full-screen button does nothing.
     */
    public CoreEventListFragment eventListFragment = null;

    public TilePlayerViewController(View view) {
        screenshot = view.findViewById(R.id.tilePlayerViewScreenshot);
        titleText = view.findViewById(R.id.tilePlayerViewTitle);
        seekBar = view.findViewById(R.id.tilePlayerViewSeekBar);
        fullScreenButton = view.findViewById(R.id.tilePlayerViewFullScreen);
        muteButton = view.findViewById(R.id.tilePlayerViewMute);
        unmuteButton = view.findViewById(R.id.tilePlayerViewUnmute);
        controlsGroup = view.findViewById(R.id.tilePlayerControlsGroup);

        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
           @Override
           public boolean onSingleTapUp(MotionEvent e) {
               if (controlsGroup != null) {
                   int current = controlsGroup.getVisibility();

                   if (current == View.VISIBLE) {
                       if (muteButton != null) {
                           muteButton.setVisibility(View.INVISIBLE);
                       }
                       if (unmuteButton != null) {
                           unmuteButton.setVisibility(View.GONE);
                       }
                   } else {
                       CoreApplication coreApplication = CoreApplication.instance;

                       boolean mute = coreApplication.muteState.getValue();

                       setMuted(!mute);
                   }

                   controlsGroup.setVisibility(current == View.VISIBLE ? View.GONE : View.VISIBLE);
               }

               return super.onSingleTapUp(e);
           }
        });
    }

    /**
     * Clears the screenshot, the title, and both the primary and secondary seek bar progress.
     */
    public final void reset() {
        if (screenshot != null) {
            screenshot.setImageDrawable(null);
        }

        if (titleText != null) {
            titleText.setText(null);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
    }

    /**
     * Shows exactly one of the two buttons, using INVISIBLE so the hidden button keeps its space.
     * For example, setMuted(true) shows muteButton and hides unmuteButton.
     */
    public final void setMuted(boolean muted) {
        if (muteButton != null) {
            muteButton.setVisibility(muted ? View.VISIBLE : View.INVISIBLE);
        }

        if (unmuteButton != null) {
            unmuteButton.setVisibility(muted ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        if (v == fullScreenButton) {
            // Acts only when a fragment is attached and the application reports something
            // playable. playerAttached is set before onEventsUnavailable is called.
            if (eventListFragment != null && CoreApplication.instance.hasPlayable()) {
                eventListFragment.playerAttached = true;
                eventListFragment.onEventsUnavailable();
            }
        } else if (v == muteButton) {
            CoreApplication coreApplication = CoreApplication.instance;

            coreApplication.setMuted(true);

            if (controlsGroup != null) {
                setMuted(false);
            }
        } else if (v == unmuteButton) {
            CoreApplication coreApplication = CoreApplication.instance;

            coreApplication.setMuted(false);

            if (controlsGroup != null) {
                setMuted(true);
            }
        }
    }
}
