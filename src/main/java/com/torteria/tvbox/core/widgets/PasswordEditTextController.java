package com.torteria.tvbox.core.widgets;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import mv.medianet.app.androidtv.R;

/**
 * Shows or hides the password text when the eye icon is clicked, and resets to hidden each time
 * the lifecycle reaches the state handled in onResume().
 */
public class PasswordEditTextController implements DefaultLifecycleObserver, View.OnClickListener {

    public EditText passwordField = null;
    public ImageView toggleIcon = null;
    public boolean passwordVisible = false;

    public PasswordEditTextController(Lifecycle lifecycle,
                                      View containerView,
                                      int passwordViewId, int eyeIconViewId) {
        passwordField = containerView.findViewById(passwordViewId);
        toggleIcon = containerView.findViewById(eyeIconViewId);
        // Registers itself on the given lifecycle, so the click listener is only wired once
        // onResume() runs.
        lifecycle.addObserver(this);
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        if (toggleIcon != null) {
            toggleIcon.setOnClickListener(this);
            toggleIcon.setImageResource(R.drawable.ic_show_password);
        }

        if (passwordField != null)
            passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // Reset keeps the flag in step with the masked field and the show icon set just above.
        passwordVisible = false;
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        if (toggleIcon != null)
            toggleIcon.setOnClickListener(null);
    }

    @Override
    public final void onClick(View v) {
        passwordVisible = !passwordVisible;
        if (passwordField != null)
            passwordField.setTransformationMethod(passwordVisible ? null : new PasswordTransformationMethod());

        // toggleIcon is not null-checked here; clicks only arrive through the listener set on that
        // icon in onResume().
        toggleIcon.setImageResource(passwordVisible ? R.drawable.ic_hide_password : R.drawable.ic_show_password);
    }
}
