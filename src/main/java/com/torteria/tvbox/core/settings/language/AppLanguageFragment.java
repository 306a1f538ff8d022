/*
 * A language screen that shows the app's own user-interface language list.
 */
package com.torteria.tvbox.core.settings.language;

public class AppLanguageFragment extends BaseLanguageFragment {

    public AppLanguageFragment() {
        super(Type.APP);
    }

}
