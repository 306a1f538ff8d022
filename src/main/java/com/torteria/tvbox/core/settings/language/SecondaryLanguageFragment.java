/*
 * A language screen that shows the secondary audio language list.
 */
package com.torteria.tvbox.core.settings.language;

public class SecondaryLanguageFragment extends BaseLanguageFragment {

    public SecondaryLanguageFragment() {
        super(Type.SECONDARY);
    }

}
