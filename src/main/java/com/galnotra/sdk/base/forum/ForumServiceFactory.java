package com.galnotra.sdk.base.forum;

import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;

/**
 * Gives the forum service that a module registered; without one, the role login is logged and
 * dropped.
 */
public final class ForumServiceFactory {
    private static final String TAG = "ForumServiceFactory";

    private static final ForumService NONE =
            roleInfo -> LLog.w(TAG, "login: no forum module");

    private ForumServiceFactory() {
    }

    public static ForumService getInstance() {
        ForumService service = ServiceManager.getInstance().get(ForumService.class);
        return service != null ? service : NONE;
    }
}
