/*
 * Provides the shared behaviour for notification-style dialogs. onCreateView inflates the layout
 * chosen by getLayoutId and binds optional views. onResume attaches click and text listeners and
 * resets texts and visibilities, and onPause detaches them again. Subclasses call super.onResume()
 * first and then fill in their own text. Close and cancel dismiss directly, while confirm first
 * reports onConfirmed.
 */
package com.torteria.tvbox.core.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.ImmersiveDialog;

import mv.medianet.app.androidtv.R;

/**
 * Base for the dialogs here. The view fields are null until onCreateView runs and are set back to null in
 * onDestroyView, which is why every access checks for null. The ResultListener is told of a dismissal at most
 * once.
 */
public class NotificationDialog extends ImmersiveDialog implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher {

    /**
     * Used both to show the dialog and to look it up again with findFragment.
     */
    public final String tag;
    public ImageView companyLogo = null;
    public ImageView closeIcon = null;
    public TextView titleView = null;
    public TextView messageView = null;
    public ProgressBar spinner = null;
    public TextInputLayout inputLayout = null;
    public EditText inputEditText = null;
    public TextView inputErrorView = null;
    public Button confirmButton = null;
    public Button cancelButton = null;
    /**
     * Set by the caller before showing. Both dismiss and onDestroyView clear it, so it must be set
     * again for each showing.
     */
    public ResultListener resultListener = null;
    /**
     * Never reset to false, so if an instance is shown again after a dismiss, onDestroyView does
     * not report that dismissal.
     */
    public boolean resultSent = false;

    public NotificationDialog(String tag, boolean is10FootUiMode) {
        super(is10FootUiMode);
        this.tag = tag;
        initDialog();
    }

    /**
     * Returns the fragment under this dialog's tag only when its class equals cls exactly. A
     * subclass instance, or a different dialog sharing the tag, yields null.
     */
    public final Fragment findFragment(FragmentManager fragmentManager, Class cls) {
        Fragment fragment = fragmentManager.findFragmentByTag(this.tag);
        return (fragment != null && fragment.getClass() == cls) ? fragment : null;
    }

    /**
     * Subclasses override this to choose another layout. It is called from onCreateView, so the
     * choice can depend on constructor-set fields such as is10FootUiMode.
     */
    public int getLayoutId() {
        return R.layout.notification_dialog;
    }

    public final void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, this.tag);
    }

    @Override
    public final void dismiss() {
        // resultSent is set before the listener is called, so the later onDestroyView teardown does not
        // report onDismissed a second time.
        super.dismiss();
        this.resultSent = true;
        if (this.resultListener != null) {
            this.resultListener.onDismissed();
            // The listener is dropped after it is called, so a repeated dismiss does not notify it
            // again.
            this.resultListener = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(getLayoutId(), container);
        // Each lookup returns null when the chosen layout lacks that id.
        this.companyLogo = root.findViewById(R.id.notificationCompanyLogo);
        this.closeIcon = root.findViewById(R.id.notificationCloseIcon);
        this.titleView = root.findViewById(R.id.notificationTitle);
        this.messageView = root.findViewById(R.id.notificationMessage);
        this.spinner = root.findViewById(R.id.notificationSpinner);
        this.inputLayout = root.findViewById(R.id.notificationInput);
        this.inputEditText = root.findViewById(R.id.notificationInputEditText);
        this.confirmButton = root.findViewById(R.id.notificationConfirm);
        this.cancelButton = root.findViewById(R.id.notificationCancel);
        this.inputErrorView = root.findViewById(R.id.notificationInputError);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers dismissal by the system or the back key, where dismiss never ran, so the listener
        // still hears of it once.
        if (!this.resultSent && this.resultListener != null)
            this.resultListener.onDismissed();
        this.companyLogo = null;
        this.closeIcon = null;
        this.titleView = null;
        this.messageView = null;
        this.inputLayout = null;
        this.inputEditText = null;
        this.confirmButton = null;
        this.cancelButton = null;
        this.resultListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.closeIcon != null)
            this.closeIcon.setOnClickListener(null);
        if (this.confirmButton != null)
            this.confirmButton.setOnClickListener(null);
        if (this.cancelButton != null)
            this.cancelButton.setOnClickListener(null);
        if (this.inputEditText != null) {
            this.inputEditText.removeTextChangedListener(this);
            this.inputEditText.setOnEditorActionListener(null);
        }
        UiUtils.hideKeyboard(this.inputEditText);
    }

    @Override
    public void onClick(View v) {
        // Close and cancel only dismiss. Confirm reports onConfirmed before dismissing, so the
        // listener sees onConfirmed followed by onDismissed. Any other view is ignored.
        if (v == this.closeIcon || v == this.cancelButton)
            dismiss();
        else if (v == this.confirmButton) {
            if (this.resultListener != null)
                this.resultListener.onConfirmed();
            dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clears a previous wrong-input error as soon as the text changes. It uses the TextInputLayout
     * error when that view exists and otherwise falls back to the separate error text view.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        if (this.inputLayout != null) {
            if (this.inputEditText != null)
                this.inputEditText.setActivated(false);
            this.inputLayout.setError(null);
        } else if (this.inputErrorView != null) {
            this.inputErrorView.setVisibility(View.GONE);
            this.inputErrorView.setText(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.closeIcon != null)
            this.closeIcon.setOnClickListener(this);
        if (this.confirmButton != null)
            this.confirmButton.setOnClickListener(this);
        if (this.cancelButton != null)
            this.cancelButton.setOnClickListener(this);
        if (this.inputEditText != null) {
            this.inputEditText.setOnEditorActionListener(this);
            this.inputEditText.addTextChangedListener(this);
        }
        // In the TV mode the company logo shows and the close icon hides; otherwise it is the
        // reverse.
        int companyLogoVisibility = this.is10FootUiMode ? View.VISIBLE : View.GONE;
        int closeIconVisibility = this.is10FootUiMode ? View.GONE : View.VISIBLE;
        if (this.companyLogo != null)
            this.companyLogo.setVisibility(companyLogoVisibility);
        if (this.closeIcon != null)
            this.closeIcon.setVisibility(closeIconVisibility);
        // Resets the texts to empty so that subclasses set their own after calling super.onResume().
        if (this.titleView != null)
            this.titleView.setText(null);
        if (this.messageView != null)
            this.messageView.setText(null);
        // Cancel starts hidden on every resume, and the PIN and demo dialogs show it again when
        // needed.
        if (this.cancelButton != null)
            this.cancelButton.setVisibility(View.GONE);
        if (this.confirmButton != null) {
            this.confirmButton.setVisibility(View.VISIBLE);
            // Outside the TV mode the confirm button is marked activated. The TV mode leaves its
            // activated state unchanged.
            if (!this.is10FootUiMode)
                this.confirmButton.setActivated(true);
        }
        // The input starts hidden, and PinDialog makes it visible in its own onResume.
        if (this.inputLayout != null)
            this.inputLayout.setVisibility(View.GONE);
    }

    /**
     * Callbacks to the dialog's owner. onConfirmed is always followed by a dismiss, which then
     * reports onDismissed.
     */
    public interface ResultListener {

        void onDismissed();

        void onConfirmed();
    }
}
