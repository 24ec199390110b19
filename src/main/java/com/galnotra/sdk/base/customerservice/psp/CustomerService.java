/*
 * Connects the SDK's account and role state to the LilithPSP customer-service library, and sends
 * that library's logging through the SDK's offline log service. onCreate starts the library,
 * installs the park-service adapter and subscribes to login and password-reset events; onDestroy
 * unsubscribes. Each login response, reset, role change and setup call ends in updateUserInfo,
 * which works out uid, token and numeric role id and logs the user into the library again. Uid,
 * token and role id are kept in fields between calls, so a later call with empty values reuses the
 * last known ones.
 */
package com.galnotra.sdk.base.customerservice.psp;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.base.observer.LoginObserver;
import com.galnotra.sdk.account.base.observer.ResetPassObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.offline.log.XLogFactory;
import com.galnotra.sdk.common.offline.log.XLogService;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sh.lilith.lilithpsp.LilithPSP;
import sh.lilith.lilithpsp.ParamsHelper;
import sh.lilith.lilithpsp.callback.OnUploadParkLogCallback;
import sh.lilith.lilithpsp.callback.OnZipParkLogCallback;
import sh.lilith.lilithpsp.service.ParkService;

public class CustomerService extends CustomerServiceProxy {
    private static final String TAG = "CustomerService";
    /**
     * Empty until setUpCustomerService runs; every login passes it, so a login before setup sends
     * it empty.
     */
    private String mPspAppId = "";

    /**
     * Last known uid and token, used by updateUserInfo when a caller passes empty strings.
     */
    private String appUid = "";
    private String appToken = "";
    /**
     * Keeps the last parsed role id; it stays unchanged while the role info has no id.
     */
    private long roleId;

    private RoleInfo mRoleInfo = new RoleInfo();
    private String mLocaleString = "en";
    /**
     * Never assigned in this class, so every login sends an empty string as its extended info.
     */
    private String mExtInfo = "";

    private final XLogService logService = XLogFactory.INSTANCE.getInstance();

    /**
     * Both observers pass the response body to updateUserInfoFromJson; keys missing from it become
     * empty strings and then fall back to the stored uid and token.
     */
    private final LoginObserver mLoginObserver = new LoginObserver() {

        @Override
        protected void onSuccess(int reqId, Map<String, String> header, JSONObject result) {
            updateUserInfoFromJson(result);
        }
    };

    private final ResetPassObserver mRestPassObserver = new ResetPassObserver() {

        @Override
        protected void onSuccess(int reqId, Map<String, String> header, JSONObject result) {
            updateUserInfoFromJson(result);
        }
    };

    private void updateUserInfoFromJson(JSONObject result) {
        // A null body is ignored, and the library keeps its current login.
        if(result==null){
            return ;
        }
        updateUserInfo(result.optString("app_uid", ""), result.optString("app_token", ""));
    }

    @Override
    public void setUseRoleInfo(RoleInfo roleInfo) {
        // If roleInfo is null, the next login sends the previously parsed roleId.
        mRoleInfo = roleInfo;
        updateUserInfo();
        LilithPSP.startRedPointTimer();
    }

    @Override
    public void setLocale(Locale locale) {
        if (locale != null) {
            mLocaleString = DeviceUtils.getLilithLanguageCode(locale);
        }
    }

    @Override
    public void onCreate(Context context) {
        // The first exception skips the rest of the block, so a failed init leaves both observers
        // unregistered.
        try {
            boolean isForeign = SDKConfig.INSTANCE.isForeign();
            LilithPSP.init(context.getApplicationContext(), isForeign);
            LilithPSP.setParkServiceInstance(parkService);
            Observables.getInternal().addObserver(mLoginObserver);
            Observables.getInternal().addObserver(mRestPassObserver);

        } catch (Exception e) {
            LLog.e(TAG, "onCreate exception", e);
        }
    }

    @Override
    public void onDestroy() {
        Observables.getInternal().deleteObserver(mLoginObserver);
        Observables.getInternal().deleteObserver(mRestPassObserver);
    }

    @Override
    public void setCustomerServiceDebug(boolean isPSPDebug) {
        // The library takes the flag as an int: 1 for debug, 0 otherwise.
        LilithPSP.setDebug(isPSPDebug ? 1 : 0);
    }

    @Override
    public void setUpCustomerService(final String pspAppId, final CustomerServiceInterface.CustomerServiceListener listener) {
        mPspAppId = pspAppId;
        // Only the type reaches the listener; msg is just logged, and with a null listener nothing
        // is logged or forwarded.
        LilithPSP.setCallback((type, msg) -> {
            if (listener != null) {
                LLog.d(TAG, "LilithPSP Callback, Type = " + type + ", Msg = " + msg);
                listener.onReceiveNotification(type);
            }
        });
        updateUserInfo();
        LilithPSP.startRedPointTimer();
    }

    @Override
    public void showCustomerServicePage(String extInfo) {
        // The caller's extInfo is used only for this page; it is not stored in mExtInfo, which
        // logins send.
        extInfo = ParamsHelper.addSdkInfo(extInfo);
        LilithPSP.showPageWithExtInfo(extInfo);
        logService.flush();
    }

    private void updateUserInfo() {
        User currentUser = AccountServiceFactory.getInstance().getCurrentUser();
        if (currentUser != null) {
            // Stored in the fields before the login call, so later calls with empty arguments
            // reuse them.
            appUid = String.valueOf(currentUser.getAppUid());
            appToken = currentUser.getAppToken();
            updateUserInfo(appUid, appToken);
        }
    }

    private void updateUserInfo(String appUid, String appToken) {
        try {
            if (mRoleInfo != null && !TextUtils.isEmpty(mRoleInfo.getRoleId())) {
                // A role id that is not numeric throws and is logged here. roleId is then reset
                // to 0, its value before any successful parse.
                roleId = Long.parseLong(mRoleInfo.getRoleId());
            }
        } catch (Exception e) {
            roleId = 0;
            LLog.e(TAG, "roleId parse exception", e);
        }

        // For example, a login response without app_token gives "", so the token from the previous
        // login is sent instead.
        if (TextUtils.isEmpty(appUid)) {
            appUid = this.appUid;
        }
        if (TextUtils.isEmpty(appToken)) {
            appToken = this.appToken;
        }

        // the token itself is a credential and is not written to the log
        LLog.i(TAG, "setCustomerServiceUserInfo"
                + " appUid:" + appUid
                + " appToken:" + (TextUtils.isEmpty(appToken) ? "" : "***")
                + " roleId:" + roleId);
        // App id and the debug flag are read again on each call, so config changes apply at the
        // next login.
        String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
        LilithPSP.setParkSDKDebug(SDKConfig.INSTANCE.getConfigParams().isSDKDebug());
        LilithPSP.login(appId, appUid, appToken, roleId, mLocaleString, mPspAppId, "", mExtInfo);
    }

    private final ParkService parkService = new ParkService() {
        @Override
        public void log(String tag, String msg) {
            logService.d(tag, msg);
        }

        @Override
        public void flush() {
            logService.flush();
        }

        @Override
        public void zipLog(OnZipParkLogCallback callback) {
            // With no context set, the callback is never called.
            if (SDKConfig.INSTANCE.getContext() != null) {
                // Success means only that zipLog returned a non-null result.
                boolean success = logService.zipLog(SDKConfig.INSTANCE.getContext(), null) != null;
                callback.onResult(success);
            }
        }

        @Override
        public void uploadLog(String url, OnUploadParkLogCallback callback) {
            if (SDKConfig.INSTANCE.getContext() != null) {
                // The library's callback gets the upload's boolean result unchanged.
                logService.uploadZipLog(SDKConfig.INSTANCE.getContext(), url, null, (b) -> {
                    LLog.d(TAG, "onUploadFinish: upload success ");
                    callback.onResult(b);
                });
            }
        }
    };

}
