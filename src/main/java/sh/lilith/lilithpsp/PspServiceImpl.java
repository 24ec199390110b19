package sh.lilith.lilithpsp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.account.base.observer.LoginObserver;
import com.galnotra.sdk.account.base.observer.ResetPassObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.common.offline.log.XLogFactory;
import com.galnotra.sdk.common.offline.log.XLogService;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.UiThreadKt;
import com.galnotra.sdk.lifecycle.SDKUIState;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sh.lilith.lilithpsp.callback.OnUploadParkLogCallback;
import sh.lilith.lilithpsp.callback.OnZipParkLogCallback;
import sh.lilith.lilithpsp.common.Config;
import sh.lilith.lilithpsp.service.ParkService;

public class PspServiceImpl extends CustomerServiceProxy {

    private static final String TAG = "CustomerService";
    private String mBbxRegion = "";
    private String appUid = "";
    private String appToken = "";
    private RoleInfo mRoleInfo = new RoleInfo();
    private String mLocaleString = "";
    private boolean isLocaleManuallySet = false;
    private String mExtInfo = "";
    private long roleId;
    private final XLogService logService = XLogFactory.INSTANCE.getInstance();

    private void updateUserInfoFromJson(JSONObject jo) {
        if (jo == null) {
return;
        }
        String app_uid = jo.optString("app_uid", "");
        String app_token = jo.optString("app_token", "");
        updateUserInfo(app_uid, app_token);

        LilithPSP.startRedPointTimer();
    }

    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int code, Map<String, String> headers, JSONObject jo) {
            updateUserInfoFromJson(jo);
        }
    };

    private final ResetPassObserver mRestPassObserver = new ResetPassObserver() {
        @Override
        protected void onSuccess(int code, Map<String, String> headers, JSONObject jo) {
            updateUserInfoFromJson(jo);
        }
    };

    private final ParkService parkService = new ParkService() {

        @Override
        public void log(String module, String line) {
            logService.d(module, line);
        }

        @Override
        public void flush() {
            logService.flush();
        }

        @Override
        public void zipLog(String logPath, OnZipParkLogCallback callback) {
            LLog.d(TAG, "zipLog: fileName: " + logPath);
            if (SDKConfig.INSTANCE.getContext() != null) {
                callback.onResult(logService.zipLog(SDKConfig.INSTANCE.getContext(), logPath) != null);
            }
        }

        @Override
        public void uploadLog(String filePath, String uploadToken, OnUploadParkLogCallback callback) {
            if (SDKConfig.INSTANCE.getContext() != null) {
                logService.uploadZipLog(
                        SDKConfig.INSTANCE.getContext(),
                        filePath,
                        uploadToken,
                        isSuccess -> {
                            LLog.d(TAG, "onUploadFinish: upload success ");
                            callback.onResult(isSuccess);
                        });
            }
        }
    };

    @Override
    public void setUseRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
        updateUserInfo();
    }

    @Override
    public void setLocale(Locale locale) {
        if (locale == null) {
            return;
        }
        mLocaleString = DeviceUtils.getLilithLanguageCode(locale);
        isLocaleManuallySet = true;
    }

    @Override
    public void onCreate(Context context) {
        try {
            boolean isForeignArea = SDKConfig.INSTANCE.isForeign();
            LilithPSP.init(context.getApplicationContext(), isForeignArea);

            // setting park.Service
            LilithPSP.setParkServiceInstance(parkService);

            logSetupState("onCreate", PspParkConfig.isConfigDriven(), false);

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
    public void setCustomerServiceDebug(boolean isDebug) {
        LilithPSP.setDebug(isDebug ? 1 : 0);
        LLog.d(TAG, "setCustomerServiceDebug:" + getDebugLogFields());
    }

    @Override
    public void setUpCustomerService(String appID, String bbxUserService,
            CustomerServiceInterface.CustomerServiceListener listener) {
        // set bbx service region
        mBbxRegion = bbxUserService;
        // setup call back
        LilithPSP.setCallback((type, content) -> {
            if (listener != null) {
                LLog.d(TAG, "LilithPSP Callback, Type = " + type + ", Msg = " + content);
                listener.onReceiveNotification(type);
            }
        });
        if (PspParkConfig.isConfigDriven()) {
            logSetupState("setUpCustomerService", true, true);
            return;
        }
        PspParkConfig.updatePspAppId(appID);
        logSetupState("setUpCustomerService", true, false);
        updateUserInfo();
        LilithPSP.startRedPointTimer();
    }

    @Override
    public void showCustomerServicePage(String extInfo) {
        String pspAppId = PspParkConfig.getPspAppId();
        String customerServiceEmail = PspParkConfig.getCustomerServiceEmail();
        if (PspParkConfig.shouldShowEmailFallback(pspAppId, customerServiceEmail)) {
            LLog.i(TAG, "showCustomerServicePage fallback: customer service email");
            // Fall back to showing the customer service email instead of the PSP page.
            UiThreadKt.runOnUiThread(() -> showCustomerServiceEmailFallback(customerServiceEmail.trim()));
            logService.flush();
            return;
        }
        LLog.d(TAG, "showCustomerServicePage use PSP flow");
        // need add bbx usersevice region
        LilithPSP.showPageWithExtInfo(ParamsHelper.addSdkInfo(extInfo, mBbxRegion));
        logService.flush();
    }

    private void showCustomerServiceEmailFallback(String customerServiceEmail) {
        Activity visibleActivity = SDKUIState.Companion.getInstance().getTopActivity();
        if (!isActivityAvailable(visibleActivity)) {
            visibleActivity = SDKUIState.Companion.getInstance().getGameActivity();
        }
        if (!isActivityAvailable(visibleActivity)) {
            LLog.w(TAG, "showCustomerServicePage fallback ignored: activity unavailable");
            return;
        }
        try {
            Activity activity = visibleActivity;
            new Alert.Builder(activity)
                    .setTitle(com.galnotra.sdk.base.i18n.R.string.lilith_psp_customer_service_title)
                    .setMessage(activity.getString(com.galnotra.sdk.base.i18n.R.string.lilith_psp_customer_service_email_message, customerServiceEmail))
                    .setPositiveButton(R.string.lilithchat_sdk_ok)
                    .show();
        } catch (RuntimeException e) {
            LLog.w(TAG, "showCustomerServicePage fallback ignored: dialog show failed", e);
        }
    }

    private boolean isActivityAvailable(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    private void updateUserInfo() {
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        if (accountService != null) {
            User user = accountService.getCurrentUser();
            if (user != null) {
                appUid = String.valueOf(user.getAppUid());
                appToken = user.getAppToken();
            }
        }
        updateUserInfo(appUid, appToken);
    }

    private void updateUserInfo(String appUid, String appToken) {

        // Parse the role id as a long
        try{
            if (mRoleInfo != null && (!TextUtils.isEmpty(mRoleInfo.getRoleId()))) {
                roleId=Long.parseLong(mRoleInfo.getRoleId());
            }
        }catch (Exception e){
            roleId = 0;
            LLog.w(TAG, "setCustomerServiceUserInfo roleId parse failed: " + mRoleInfo.getRoleId(), e);
        }

        if (TextUtils.isEmpty(appUid)) {
            appUid = this.appUid;
        }
        if (TextUtils.isEmpty(appToken)) {
            appToken = this.appToken;
        }
        String pspAppId = PspParkConfig.getPspAppId();
        ensureLocaleString();
        LLog.i(TAG, "setCustomerServiceUserInfo mode="
                + PspParkConfig.getMode()
                + " config_source="
                + PspParkConfig.getConfigSource()
                + " appUid:"
                + appUid
                + " roleId:"
                + roleId
                + " pspAppId:"
                + pspAppId
                + getDebugLogFields());
        LilithPSP.login(
                SDKConfig.INSTANCE.getConfigParams().getAppId(),
                appUid,
                appToken,
                roleId,
                mLocaleString,
                pspAppId,
                "",
                mExtInfo);
    }

    private void logSetupState(String source, boolean setupDone, boolean manualIgnored) {
        LLog.d(TAG, source
                + ": mode=" + PspParkConfig.getMode()
                + " config_source=" + PspParkConfig.getConfigSource()
                + " setup_done=" + setupDone
                + " manual_setup_ignored=" + manualIgnored
                + " pspAppId=" + PspParkConfig.getPspAppId()
                + getDebugLogFields()
                + " park_server_region=" + PspParkConfig.getParkServerRegion());
    }

    private void ensureLocaleString() {
        if (isLocaleManuallySet || !TextUtils.isEmpty(mLocaleString)) {
            return;
        }
        mLocaleString = SDKConfig.INSTANCE.isForeign() ? "en" : "zh_CN";
    }

    private String getDebugLogFields() {
        ConfigParmsInfo configParmsInfo = SDKConfig.INSTANCE.getConfigParams();
        String parkwayEnv = configParmsInfo.getParkwayEnv();
        boolean parkDebugReady = !TextUtils.isEmpty(parkwayEnv);
        String parkDebugValue = parkDebugReady
                ? String.valueOf(configParmsInfo.isSDKDebug())
                : "UNKNOWN";
        return " park_debug_ready=" + parkDebugReady
                + " parkwayEnv=" + parkwayEnv
                + " park_debug=" + parkDebugValue
                + " psp_debug=" + Config.getInstance().pspIsDebug
                + " psp_debug_manual_override=" + PspParkConfig.pspDebugManuallySet;
    }

}
