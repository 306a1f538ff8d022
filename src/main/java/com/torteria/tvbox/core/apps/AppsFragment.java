package com.torteria.tvbox.core.apps;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * TV apps screen. contentView holds the apps and emptyView the notice shown without them; both
 * follow the "has apps" state (CallbackObserver kind 10).
 */
public class AppsFragment extends Fragment {
    /**
     * Both views stay null until they are set; check before use.
     */
    public View contentView = null;
    public View emptyView = null;
}
