/*
 * A single eagerly created instance; its retry count is read from RSAConfig on every call, not
 * cached.
 */
package com.samsung.sdk.notice.core.config;

import com.samsung.interfaces.Cryptor.RSAConfig;

public class NoticeConfig {
    private static final NoticeConfig INSTANCE = new NoticeConfig();

    public static NoticeConfig getInstance() {
        return INSTANCE;
    }

    public int getRetryCount() {
        return RSAConfig.instance().getRepeatTimes();
    }
}
