/*
 * Reuses the base additional-settings fragment unchanged and adds no behaviour.
 */
package com.torteria.tvbox.launcher.settings;

import com.torteria.tvbox.core.settings.CoreAdditionalSettingsFragment;

public class AdditionalSettingsFragment extends CoreAdditionalSettingsFragment
{
}
