package com.torteria.tvbox.core.settings.language;

/**
 * Shows the choices for the primary audio language.
 */
public class PrimaryLanguageFragment extends BaseLanguageFragment {

    /**
     * Fixes the shared language screen to the primary choices.
     */
    public PrimaryLanguageFragment() {
        super(Type.PRIMARY);
    }

}
