/*
 * Asks for a PIN and compares it with expectedPin. A match hides the keyboard, reports onConfirmed
 * and dismisses; a mismatch shows an error that the base class clears on the next edit. The check
 * runs on a confirm click, on the editor's Done action and, in the TV mode, automatically at four
 * characters.
 */
package com.torteria.tvbox.core.dialogs;

import app.dispatch.DelayedActionTask;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.torteria.tvbox.core.helper.UiUtils;

import mv.medianet.app.androidtv.R;

public class PinDialog extends NotificationDialog {

    /**
     * Posted on handler by onResume outside the TV mode.
     */
    public final DelayedActionTask showKeyboardTask = new DelayedActionTask(this, 27);
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    public final Handler handler;
    public final String expectedPin;
    public final boolean inputReadOnly;
    /**
     * Attached only in the TV mode. It checks the PIN once the text is exactly four characters
     * long, so a different length needs confirm or Done.
     */
    public final TextWatcher pinWatcher = new TextWatcher() {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (s.length() == 4)
                checkPin();
        }
    };

    public PinDialog(String expectedPin, boolean is10FootUiMode, boolean inputReadOnly) {
        super("PinDialog", is10FootUiMode);
        this.expectedPin = expectedPin;
        this.inputReadOnly = inputReadOnly;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final int getLayoutId() {
        return this.is10FootUiMode ? R.layout.pin_dialog : super.getLayoutId();
    }

    public final void checkPin() {
        // A missing field or missing text yields null, which TextUtils.equals matches only if
        // expectedPin is also null. For expectedPin "1234", an entry of "1234" confirms, while
        // "1235" or "123" shows the error.
        String enteredPin = this.inputEditText != null && this.inputEditText.getText() != null
                ? this.inputEditText.getText().toString() : null;
        if (TextUtils.equals(enteredPin, this.expectedPin)) {
            UiUtils.hideKeyboard(this.inputEditText);
            if (this.resultListener != null)
                this.resultListener.onConfirmed();
            dismiss();
        } else {
            if (this.inputLayout != null) {
                this.inputLayout.setError(getContext().getString(R.string.pin_dialog_error_message_pin_incorrect));
                if (this.inputEditText != null)
                    this.inputEditText.setActivated(true);
            } else if (this.inputErrorView != null) {
                this.inputErrorView.setVisibility(View.VISIBLE);
                this.inputErrorView.setText(R.string.pin_dialog_error_message_pin_incorrect);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches what onResume attached. The delayed keyboard task is not removed here, so it can
        // still run after the pause.
        if (this.inputEditText != null) {
            this.inputEditText.setOnClickListener(null);
            this.inputEditText.removeTextChangedListener(this.pinWatcher);
            UiUtils.hideKeyboard(this.inputEditText);
        }
    }

    @Override
    public final void onClick(View v) {
        // Confirm returns early after checking, so the base handler neither reports onConfirmed
        // nor dismisses on a wrong PIN.
        if (v == this.inputEditText)
            UiUtils.showKeyboard(this.inputEditText);
        else if (v == this.confirmButton) {
            checkPin();
            return;
        }
        super.onClick(v);
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
            checkPin();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.titleView != null)
            this.titleView.setText(R.string.pin_required_title);
        if (this.inputLayout != null) {
            this.inputLayout.setVisibility(View.VISIBLE);
            this.inputLayout.setHint(R.string.pin_input_hint);
            this.inputLayout.requestFocus();
        }
        // The base onResume hid cancel, and only the TV mode shows it again.
        if (this.is10FootUiMode)
            if (this.cancelButton != null)
                this.cancelButton.setVisibility(View.VISIBLE);
        if (this.inputEditText != null) {
            this.inputEditText.setVisibility(View.VISIBLE);
            // A read-only input gets no click listener, so clicking it does not reopen the
            // keyboard.
            if (!this.inputReadOnly)
                this.inputEditText.setOnClickListener(this);
            if (this.is10FootUiMode) {
                this.inputEditText.addTextChangedListener(this.pinWatcher);
                UiUtils.showKeyboard(this.inputEditText);
            } else
                this.handler.postDelayed(this.showKeyboardTask, 100);
        }
    }
}
