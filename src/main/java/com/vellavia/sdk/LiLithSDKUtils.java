/*
 * Bridges the UI-less SDK to Lua through one shared instance. The first Init adds the instance's
 * SDKObserver to the SDK, then each Init starts the SDK config for the game activity and reports
 * the outcome to the caller's SDKInitResultOperation. Each observer event becomes a JSON message
 * with a MSG_ID, sent through AndroidUtils.SendJsonToLua. Login, account-switch and bind events
 * share the field layout built by account, while launch URL updates go straight to AndroidUtils.
 */
package com.vellavia.sdk;

import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKUILess;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.vellavia.engine.AndroidUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The game's side of the SDK: starts the SDK config for the game activity and passes the SDK's account,
 * payment and link events to Lua as "SDK_on..." messages.
 */
public class LiLithSDKUtils {
    private static final String TAG = "LilithSDKUtils";

    /** Store flags of this build (the Google Play package). */
    public static boolean isGPAppStore = true;
    public static boolean isTWAppstore = false;
    public static boolean isTWMycard = false;

    private static final LiLithSDKUtils instance = new LiLithSDKUtils();
    /**
     * Guards against adding the same observer again when Init is called more than once, which
     * would send each event to Lua twice.
     */
    private boolean observerAdded = false;

    public static LiLithSDKUtils getInstance() {
        return instance;
    }

    public static LilithSDKUILess SDKUILess() {
        return (LilithSDKUILess) LilithSDK.getInstance();
    }

    public SDKObserver getSDKObserver() {
        return observer;
    }

    /** Starts the SDK config with the first env id of ParkConfig.json; the result goes to operation. */
    public void Init(final SDKInitResultOperation operation) {
        if (!observerAdded) {
            SDKUILess().addSDKObserver(observer);
            observerAdded = true;
        }
        List<String> envIds = SDKUILess().getAvailableEnvIds();
        // With no available env ids the configuration gets an empty env id, and the SDK's answer
        // to that comes back through initFail.
        LLHConfiguration configuration = new LLHConfiguration(envIds.isEmpty() ? "" : envIds.get(0));
        Log.i(TAG, "Init " + configuration.getEnvId());
        SDKUILess().initSDKConfig(AndroidUtils.gameActivity, configuration, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                operation.success();
            }

            @Override
            public void initFail(String errMsg) {
                Log.w(TAG, "Init failed: " + errMsg);
                operation.fail(errMsg);
            }
        });
    }

    /**
     * Takes pairs as alternating key and value. With an odd count the last value-less key is
     * dropped: for 3 elements, i=0 puts pairs[0]/pairs[1], then 2+1<3 fails. A non-String key or a
     * rejected value is logged, and the message built so far is still sent.
     */
    private static void toLua(String msgId, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("MSG_ID", msgId);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            Log.e(TAG, "toLua " + msgId, e);
        }
        AndroidUtils.SendJsonToLua(json);
    }

    /**
     * A null login type falls back to TYPE_NONE, so loginType and authType are always present. The
     * uid goes out as its decimal string, e.g. 1234567890123 becomes "1234567890123".
     */
    private static Object[] account(boolean success, int errCode, long uid, String token, LoginType type) {
        if (type == null) {
            type = LoginType.TYPE_NONE;
        }
        return new Object[]{"result", success, "errCode", errCode, "uid", String.valueOf(uid), "token", token,
                "loginType", type.getLoginType(), "authType", type.getAuthType()};
    }

    private final SDKObserver observer = new SDKObserver() {
        @Override
        public void onLoginFinish(long uid, String token, LoginType loginType) {
            toLua("SDK_onLoginFinish", account(true, 0, uid, token, loginType));
        }

        @Override
        public void onLoginFailed(LoginType loginType, int errorCode) {
            // Failures reuse the success MSG_ID with result false, uid "0" and an empty token, so
            // Lua tells them apart by result and errCode.
            toLua("SDK_onLoginFinish", account(false, errorCode, 0, "", loginType));
        }

        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
            toLua("SDK_onSwitchAccountFinish", account(true, 0, uid, token, loginType));
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            toLua("SDK_onSwitchAccountFinish", account(false, errorCode, 0, "", loginType));
        }

        @Override
        public void onBindFinish(boolean success, long uid, String token, LoginType bindType) {
            // The SDK gives no error code for a failed bind, so -1 stands in and 0 marks success.
            toLua("SDK_onBindFinish", account(success, success ? 0 : -1, uid, token, bindType));
        }

        @Override
        public void onPayFinish(boolean success, int amount, String orderId, PayType payType) {
            // A null pay type is sent as -1 rather than left out.
            toLua("SDK_onPayFinish", "result", success, "amount", amount, "orderId", orderId,
                    "payType", payType == null ? -1 : payType.getPayType());
        }

        @Override
        public void onIdentified() {
            toLua("SDK_onIdentified");
        }

        @Override
        public void onLaunchUrlUpdated(String url) {
            // Unlike the other events, this one is not wrapped in an SDK_ message here; the URL
            // goes to AndroidUtils as it is.
            AndroidUtils.OnLaunchDeferredLinkUrlUpdated(url);
        }
    };
}
