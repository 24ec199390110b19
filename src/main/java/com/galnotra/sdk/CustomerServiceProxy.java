package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.model.RoleInfo;

import java.util.Locale;

/**
 * A customer-service implementation, registered by its module under CustomerServiceProxy
 * (PspModuleLoader registers the player-support one as "psp").
 */
public abstract class CustomerServiceProxy implements CustomerServiceInterface {

    public abstract void onCreate(Context context);

    public abstract void onDestroy();

    public abstract void setCustomerServiceDebug(boolean isDebug);

    public abstract void setLocale(Locale locale);

    public abstract void setUpCustomerService(String appId, String region,
                                              CustomerServiceInterface.CustomerServiceListener listener);

    public abstract void setUseRoleInfo(RoleInfo roleInfo);
}
