/*
 * Resolves the customer-service proxy from the service registry under the name "psp", and falls
 * back to one shared proxy that does nothing. getInstance looks the proxy up again on every call,
 * so a module that registers later is picked up on the next call. The fallback logs a warning on
 * onCreate, setUpCustomerService and showCustomerServicePage, and ignores the other calls.
 */
package com.galnotra.sdk.base.psp;

import android.content.Context;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;

/**
 * Gives the customer-service implementation that a module registered ("psp" by PspModuleLoader).
 * Without one, calls are logged and dropped.
 */
public final class CustomServiceFactory {
    private static final String TAG = "CustomServiceFactory";

    /**
     * Holds no state, so one instance can serve every caller.
     */
    private static final CustomerServiceProxy NONE = new CustomerServiceProxy() {
        @Override
        public void onCreate(Context context) {
            LLog.w(TAG, "no customer service module");
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void setCustomerServiceDebug(boolean isDebug) {
        }

        @Override
        public void setLocale(Locale locale) {
        }

        @Override
        public void setUpCustomerService(String appId, String region,
                                         CustomerServiceInterface.CustomerServiceListener listener) {
            LLog.w(TAG, "setUpCustomerService: no customer service module");
        }

        @Override
        public void setUseRoleInfo(RoleInfo roleInfo) {
        }

        @Override
        public void showCustomerServicePage(String extInfo) {
            LLog.w(TAG, "showCustomerServicePage: no customer service module");
        }
    };

    private CustomServiceFactory() {
    }

    public static CustomerServiceProxy getInstance() {
        // This is a named lookup, so only a provider registered as "psp" answers, even when an
        // unnamed provider of this type exists.
        CustomerServiceProxy proxy = ServiceManager.getInstance().get(CustomerServiceProxy.class, "psp");
        return proxy != null ? proxy : NONE;
    }
}
