/*
 * Sends analytics events to Firebase Analytics as one report strategy. start must run first. It
 * gets the FirebaseAnalytics instance for the configured Application, turns collection on or off
 * according to the report context, caches the Android ID and MAC address, and requests a messaging
 * token that is stored through ReportUtil. report and reportWithRevenue copy non-empty parameters
 * into a Bundle tagged with "new_event_name". reportRegister and reportLogin log fixed event names
 * with the login type under "method". Every report method logs and drops the event while the
 * analytics instance is null.
 */
package com.galnotra.sdk.base.report.firebase;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.context.SDKContext;

import java.util.Map;
import java.util.Set;

public class FirebaseReporter extends BaseReportStrategy {
    private static final String TAG = "FirebaseReporter";
    /**
     * Stays null until start gets past getInstance, and every report method checks it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled in start and added only to revenue events, through wrapBundle.
     */
    private String mAndroidId;
    private String mMacAdds;

    public FirebaseReporter(String reporterKey) {
        super(reporterKey);
    }

    @Override
    public void start(SDKContext sdkContext, ReportContext context) {
        Application app = SDKConfig.INSTANCE.getApplication();
        // Without an Application nothing is initialised, so all later reports are dropped.
        if (app == null) {
            LLog.d(TAG, "application is null");
            return;
        }
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
            // The reporter's closed state is applied as Firebase's own collection flag, which
            // matches getSwitchControlBySelf returning true.
            if (context.isReporterClosed(getReportType())) {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            } else {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            mAndroidId = DeviceUtils.getAndroidId(app);
            mMacAdds = DeviceUtils.getMacAddress(app);
            // Initialises the default FirebaseApp before FirebaseMessaging.getInstance, which
            // depends on it.
            FirebaseApp.initializeApp(app);
            // The token arrives asynchronously. Only a non-null token is stored, and the log shows
            // whether a token was received, not its value.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                LLog.d(TAG, "getToken token received = " + (token != null));
                if (token != null) {
                    ReportUtil.INSTANCE.putFirebaseToken(app, token);
                }
            });
        } catch (Exception e) {
            // An exception here skips the rest of start. If getInstance itself fails,
            // mFirebaseAnalytics stays null.
            LLog.w(TAG, "FirebaseReporter==error==", e);
        }
    }

    @Override
    public boolean getSwitchControlBySelf() {
        return true;
    }

    @Override
    public void report(String reportName, String category, Map<String, String> reportParams) {
        LLog.d(TAG, "report name = " + reportName);
        if (mFirebaseAnalytics != null && !TextUtils.isEmpty(reportName)) {
            Bundle bundle = new Bundle();
            // The event name is also copied into the parameters under "new_event_name". A caller
            // parameter with that same key overwrites it.
            bundle.putString("new_event_name", reportName);
            if (reportParams != null && !reportParams.isEmpty()) {
                Set<String> keys = reportParams.keySet();
                for (String key : keys) {
                    String value = reportParams.get(key);
                    // Entries with an empty key or empty value are skipped. For example,
                    // {"level":"3","tag":""} adds only "level".
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    bundle.putString(key, value);
                }
            }
            mFirebaseAnalytics.logEvent(reportName, bundle);
        } else {
            LLog.re(TAG, "report mFirebaseAnalytics is null or name is null");
        }
    }

    @Override
    public void reportWithRevenue(String eventName, String category, String currencyUnit,
                                  double revenue, Map<String, String> reportParams) {
        LLog.d(TAG, "reportWithRevenue=" + eventName + "=" + currencyUnit + "=" + revenue);
        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "reportWithRevenue is null");
            return;
        }
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("new_event_name", eventName);
            if (reportParams != null && !reportParams.isEmpty()) {
                Set<String> keys = reportParams.keySet();
                for (String key : keys) {
                    String value = reportParams.get(key);
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    bundle.putString(key, value);
                }
            }
            // These are written after the caller's parameters, so they override any caller values
            // under the same keys. The revenue is sent under both "revenue" and "value".
            bundle.putString("currency", currencyUnit);
            bundle.putDouble("revenue", revenue);
            bundle.putDouble("value", revenue);
            if (reportParams != null) {
                // For example, an order_id of "A1" becomes transaction_id "A1", and the order_id
                // entry is removed. An empty order_id was already skipped above.
                String orderId = reportParams.get("order_id");
                if (!TextUtils.isEmpty(orderId)) {
                    bundle.putString("transaction_id", orderId);
                    bundle.remove("order_id");
                }
            }
            // The device IDs are added last, so they replace any caller parameters named
            // android_id or mac_address.
            wrapBundle(bundle);
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } else {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null");
        }
    }

    /**
     * The cached IDs are put even when they are null, since start may not have set them.
     */
    private void wrapBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("android_id", mAndroidId);
        bundle.putString("mac_address", mMacAdds);
    }

    @Override
    public void reportRegister(User user) {
        LLog.reportTraceLog(TAG, "reportRegister");
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (user != null) {
                if (user.getLoginType() != null) {
                    bundle.putString("method", user.getLoginType().name());
                }
            } else {
                LLog.re(TAG, "reportRegister currentUser userManager is null");
            }
            // Both events share one bundle. Without a user or login type they are logged with no "method".
            mFirebaseAnalytics.logEvent("sign_up", bundle);
            mFirebaseAnalytics.logEvent("event_activation", bundle);
        } else {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null" );
        }
    }

    @Override
    public void reportLogin(User user) {
        LLog.reportTraceLog(TAG, "report login = " );
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Without a user or a login type, "login" is still logged, just with no "method".
            if (user != null && user.getLoginType() != null) {
                bundle.putString("method", user.getLoginType().name());
            }
            mFirebaseAnalytics.logEvent("login", bundle);
        } else {
            LLog.re(TAG, "reportLogin mFirebaseAnalytics is null" );
        }
    }
}
