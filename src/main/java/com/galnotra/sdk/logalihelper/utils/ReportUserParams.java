/*
 * Supplies user and role fields for log records. On every call it looks up AccountService through
 * ServiceManager and reads the current user or role from it. Each public getter returns "" when
 * the service, the user or role, or the wanted value is missing, so callers can put the result
 * straight into a map.
 */
package com.galnotra.sdk.logalihelper.utils;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;

/**
 * 上报时使用的用户信息工具类。
 */
public final class ReportUserParams {

    private ReportUserParams() {
        // Util Class
    }

    private static User currentUser() {
        AccountService service = ServiceManager.getInstance().get(AccountService.class);
        return service != null ? service.getCurrentUser() : null;
    }

    private static RoleInfo currentRoleInfo() {
        AccountService service = ServiceManager.getInstance().get(AccountService.class);
        return service != null ? service.getCurrentRoleInfo() : null;
    }

    /**
     * 获取 openId 作为上报信息。
     */
    public static String getOpenId() {
        // With no current user this returns "". Otherwise it joins the configured app id and the
        // user's app uid with a hyphen, so app id 100 and uid 42 give "100-42".
        User user = currentUser();
        return user == null ? "" : SDKConfig.INSTANCE.getConfigParams().getAppId() + "-" + user.getAppUid();
    }

    /**
     * 获取 gmOpenId 作为上报信息。
     */
    public static String getGmOpenId() {
        User user = currentUser();
        // The gm open id is read from the user's userInfo field.
        String gmOpenId = user != null ? user.userInfo.getGmOpenId() : null;
        return (gmOpenId == null) ? "" : gmOpenId;
    }

    /**
     * 获取 roleId 作为上报信息。
     */
    public static String getRoleId() {
        RoleInfo roleInfo = currentRoleInfo();
        String roleId = roleInfo != null ? roleInfo.getRoleId() : null;
        return (roleId == null) ? "" : roleId;
    }

    /**
     * 获取 serverId 作为上报参数。
     */
    public static String getServerId() {
        RoleInfo roleInfo = currentRoleInfo();
        // Uses the server id meant for reporting that RoleInfo provides.
        String serverId = roleInfo != null ? roleInfo.getServerIdForReport() : null;
        return (serverId == null) ? "" : serverId;
    }
}
