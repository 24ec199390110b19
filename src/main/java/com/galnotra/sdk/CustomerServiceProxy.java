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

    /**
     * The facade's form (LilithSDK.setUpCustomerService). An implementation overrides this one or
     * the older two-argument form, which this hands on to without the region.
     */
    public void setUpCustomerService(String appId, String region,
                                     CustomerServiceInterface.CustomerServiceListener listener) {
        setUpCustomerService(appId, listener);
    }

    /**
     * The older form (no region), which hands on to the facade's form with an empty region.
     */
    public void setUpCustomerService(String appId, CustomerServiceInterface.CustomerServiceListener listener) {
        setUpCustomerService(appId, "", listener);
    }

    public abstract void setUseRoleInfo(RoleInfo roleInfo);
}
