package com.torteria.tvbox.core;

import com.torteria.tvbox.core.helper.CoreUtils;

/**
 * Shared base for app configuration. The platform code it reports is also sent with player error
 * stats and equipment registration.
 */
public abstract class BaseAppConfig {
    /**
     * Identifier of current platform (11 in TV mode, 12 otherwise)
     */
    public static int getPlatformCode() {
        if (CoreUtils.isTvMode())
            return 11;
        else
            return 12;
    }

}
