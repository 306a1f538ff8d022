/*
 * Adds content-specific title and message to the PIN prompt. When keyListenerEnabled is set, the
 * channel up and channel down keys close the prompt while the PIN field has focus. The key
 * listener is attached in onResume and detached in onPause.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.KeyEvent;
import android.view.View;

import mv.medianet.app.androidtv.R;

public class ContentNeedsPin extends PinDialog implements View.OnKeyListener {

    /**
     * Must be set before onResume to take effect, because it is read there and again in onPause.
     */
    public boolean keyListenerEnabled = false;

    public ContentNeedsPin(String expectedPin, boolean is10FootUiMode, boolean readOnly) {
        super(expectedPin, is10FootUiMode, readOnly);
    }

    @Override
    public final void onPause() {
        // The key listener is cleared only when keyListenerEnabled is set, mirroring the attach in
        // onResume, so the flag should not change while the dialog is showing.
        super.onPause();
        if (this.keyListenerEnabled && this.inputEditText != null)
            this.inputEditText.setOnKeyListener(null);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the key event unconsumed, so other handlers still receive it even
        // after the dismiss.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.content_needs_pin_title);
        if (this.messageView != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(R.string.content_needs_pin_message);
        }
        if (this.keyListenerEnabled && this.inputEditText != null)
            this.inputEditText.setOnKeyListener(this);
    }
}
