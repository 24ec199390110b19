/*
 * Connects a native game library, loaded in the static block, to the singleton returned by
 * LilithSDK.getInstance. The static methods each forward to the instance stored by setInstance,
 * and its protected underscore methods call the SDK and return its answers, mostly as JSON strings
 * or plain strings. Answers that come later travel back through the native call methods, either
 * from the SDKObserver that _start registers or from callbacks built per request, such as the sku
 * query, the privacy dialog and the network diagnosis. setInstance must run before any static
 * method, because each one dereferences the stored instance. onActivityCreated should come before
 * any call that opens a screen, since those pass getActivity, which stays null until then.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.BroadcastConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.diagnosis.DiagnosisReflect;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.report.dap.DAPEvent;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Subclasses registered through setInstance can override any protected underscore method, because
 * every static method goes through the stored instance. The class also receives customer-service
 * unread counts through onReceiveNotification.
 */
public class JniBridge implements CustomerServiceInterface.CustomerServiceListener {
    private static final String TAG = "JniBridge";
    /** The probes of a page's diagnosis, in the order of the types that callDiagnoseProgress reports. */
    private static final List<String> DIAGNOSE_TYPES = Arrays.asList("http", "mtr", "ping", "tcp_ping", "dns");
    /**
     * Held weakly so the bridge does not keep a finished activity alive. Once the activity is
     * collected, getActivity returns null and every SDK call below receives null as its activity.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * volatile so that an instance set on one thread is seen by static calls made on any other
     * thread. It stays null until setInstance runs.
     */
    private static volatile JniBridge sInstance;

    /**
     * Turns SDK events into native callbacks, but only after _start has added it to the SDK.
     * Success paths send error code 0 and a null message, and failure paths send a fixed English
     * message.
     */
    private final SDKObserver mObserver = new SDKObserver() {
        @Override
        public void onLoginFinish(long userId, String token, LoginType loginType) {
            // A null login type is replaced by TYPE_NONE so that the getLoginType and getAuthType
            // calls below always have an object to read. The same guard is repeated in each login,
            // bind and switch handler.
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            callLoginFinished(true, 0, null, loginType.getLoginType(), loginType.getAuthType(), String.valueOf(userId), token);
        }

        @Override
        public void onLoginFailed(LoginType loginType, int errorCode) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // A failed login carries the SDK's error code, but no user id and no token.
            callLoginFinished(false, errorCode, "Login failed", loginType.getLoginType(), loginType.getAuthType(), null, null);
        }

        @Override
        public void onBindFinish(boolean success, long userId, String token, LoginType bindType) {
            if (bindType == null) {
                bindType = LoginType.TYPE_NONE;
            }
            // Unlike a failed login, a failed bind reports the fixed code -1 and still passes on
            // the user id and token it received.
            if (success) {
                callBindFinished(true, 0, null, bindType.getLoginType(), bindType.getAuthType(), String.valueOf(userId), token);
            } else {
                callBindFinished(false, -1, "bind error", bindType.getLoginType(), bindType.getAuthType(), String.valueOf(userId), token);
            }
        }

        @Override
        public void onPayFinish(boolean isSuccess, int payment, String orderId, PayType payType) {
            // This variant has no error code of its own, so a failure is reported as -1. The
            // overload below passes the SDK's code instead.
            if (isSuccess) {
                callPayFinished(true, 0, null, payment, orderId, payType.getPayType());
            } else {
                callPayFinished(false, -1, "pay failed", payment, orderId, payType.getPayType());
            }
        }

        @Override
        public void onPayFinish(boolean isSuccess, int errCode, int payment, String orderId, PayType payType) {
            if (isSuccess) {
                callPayFinished(true, 0, null, payment, orderId, payType.getPayType());
            } else {
                callPayFinished(false, errCode, "pay failed", payment, orderId, payType.getPayType());
            }
        }

        @Override
        @Deprecated
        public void onVipGiftBagsUpdate(int count) {
        }

        @Override
        public void onRegionNotified(String region) {
            callRegionResult(region);
        }

        @Override
        public void onIdentified() {
            callIdentified();
        }

        @Override
        public void onLaunchUrlUpdated(String url) {
            callLauchUrlUpdated(url);
        }

        @Override
        public void userDoInProtocolView(boolean isConfirm) {
            callUserDoInProtocolView(isConfirm);
        }

        @Override
        public void deviceScoreCall(String value) {
            // Any exception, including one thrown from the native callback, is caught and printed
            // here, so it does not propagate to the SDK code that notified the observer.
            try {
                // 空值不回调给游戏
                if (TextUtils.isEmpty(value) || "".equals(value)) {
                    return;
                }
                callDeviceScore(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void verifyServerCall(boolean isSuccess, String url, String response, int errCode, String errDesc) {
            // The argument order changes here: the native callback takes the error code second,
            // before the url and the response, while the description stays last.
            callVerifyService(isSuccess, errCode, url, response, errDesc);
        }

        @Override
        public void userForbidden() {
            callUserForbidden();
        }

        @Override
        public void userForbidden(String message) {
            // The overload with a message goes to the V2 native callback, and the overload without
            // one goes to callUserForbidden.
            callUserForbiddenV2(message);
        }

        @Override
        public void onGooglePlayReviewFinish() {
            callGooglePlayReviewFinish();
        }

        @Override
        public void onSwitchAccountFinish(long userId, String token, LoginType loginType) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // Switching reuses the login mapping: the user id is sent as a decimal string, and a
            // failure sends null for both the id and the token.
            callSwitchFinished(true, 0, null, loginType.getLoginType(), loginType.getAuthType(), String.valueOf(userId), token);
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int errorCode) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            callSwitchFinished(false, errorCode, "Switch failed", loginType.getLoginType(), loginType.getAuthType(), null, null);
        }
    };

    static {
        // Runs once when the class is initialized, so the library is linked before any native call
        // method can run. A missing library throws UnsatisfiedLinkError, and the class
        // initialization fails with it.
        System.loadLibrary("llhsdk");
        System.out.println("===== JniBridge === is load success === ");
    }

    /**
     * 设置单例
     *
     * @param instance
     * @param <T>
     */
    public static <T extends JniBridge> void setInstance(T instance) {
        // Replaces any earlier instance, so every later static call uses the instance from the
        // most recent call.
        LLog.d(TAG, "setInstance");
        sInstance = instance;
    }

    private static JniBridge getInstance() {
        // Returns null before setInstance has run, so every static method below throws
        // NullPointerException if it is called first.
        return getInstance(JniBridge.class);
    }

    /**
     * 返回已设置的单例
     *
     * @param className 子类类名
     * @param <T>       子类类型
     * @return 子类实例
     */
    protected static <T extends JniBridge> T getInstance(Class<T> className) {
        // The Class argument only fixes T for the caller. The stored instance is cast without a
        // check, so asking for the wrong subclass fails with ClassCastException where the result
        // is assigned.
        return (T) sInstance;
    }

    protected void _onActivityCreated(Activity activity) {
        // A null activity is ignored, and the activity held before stays in place.
        if (activity != null) {
            this.mActivityRef = new WeakReference<>(activity);
        }
    }

    protected Activity getActivity() {
        if (mActivityRef != null) {
            return mActivityRef.get();
        }
        return null;
    }

    protected void _start() {
        // Must run before login, bind, pay or switch if their results are to reach native code,
        // because in this class those results arrive only through mObserver.
        LilithSDK.getInstance().addSDKObserver(mObserver);
    }

    protected void _setOrientation(int orientation) {
        LilithSDK.getInstance().setOrientation(orientation);
    }

    protected void _setLanguage(String language) {
        // Accepts both the hyphen and the underscore form. For example, "zh-CN" becomes "zh_CN",
        // splits into "zh" and "CN" and gives Locale("zh", "CN"), while "en" gives Locale("en").
        // Any parts after the second are dropped, and a null language leaves the SDK locale
        // unchanged.
        Locale locale = null;
        if (language != null) {
            try {
                if (language.contains("-")) {
                    language = language.replace("-", "_");
                }
            } catch (Exception e) {
                LLog.re(TAG, "setLanguage fail", e);
            }
            String[] splitLauguage = language.split("_");
            String lauguage = null;
            String country = null;
            if (splitLauguage != null && splitLauguage.length > 0) {
                lauguage = splitLauguage[0];
                if (splitLauguage.length > 1) {
                    country = splitLauguage[1];
                }
            }
            if (lauguage != null) {
                if (country != null) {
                    locale = new Locale(lauguage, country);
                } else {
                    locale = new Locale(lauguage);
                }
            }
        }
        // setLocale is only called once a locale has been built, which rules out a null input.
        if (locale != null) {
            LilithSDK.getInstance().setLocale(locale);
        }
    }

    protected void _startProtocolViewV2Confirm() {
        LilithSDK.getInstance().startProtocolViewV2Confirm(this.getActivity());
    }

    protected void _startProtocolViewV2Ok() {
        LilithSDK.getInstance().startProtocolViewV2Ok(this.getActivity());
    }

    protected void _login() {
        LilithSDK.getInstance().startLogin(this.getActivity());
    }

    @Deprecated
    protected void _initSDKConfig(Activity activity, String sdkEnvName) {
        // The environment id is the only setting placed into the configuration. The callback maps
        // success to code 0 with an empty message, and failure to -1 with the SDK's message.
        LLog.d(TAG, "_initSDKConfig==" + sdkEnvName);
        LLHConfiguration configuration = new LLHConfiguration();
        configuration.setEnvId(sdkEnvName);
        LilithSDK.getInstance().initSDKConfig(activity, configuration, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                callInitSDKConfig(true, 0, "");
            }

            @Override
            public void initFail(String errMsg) {
                callInitSDKConfig(false, -1, errMsg);
            }
        });
    }

    protected void _loginWithType(int loginType, int authType) {
        // parseValue combines the two integers sent from the native side into a single LoginType
        // before the login starts.
        LoginType loign = LoginType.parseValue(loginType, authType);
        LilithSDK.getInstance().startLogin(getActivity(), loign);
    }

    protected void _switchLogin() {
        LilithSDK.getInstance().startSwitchAccount(this.getActivity());
    }

    protected void _bindWithType(int loginType, int authType) {
        LoginType loign = LoginType.parseValue(loginType, authType);
        LilithSDK.getInstance().bindLogin(getActivity(), loign);
    }

    protected void _switchOrBind() {
        LilithSDK.getInstance().switchOrLinkAccount(this.getActivity());
    }

    protected void _logout() {
        LilithSDK.getInstance().logout();
    }

    /**
     * Returns a JSON object with login_type_value and auth_type_value. It returns null when there
     * is no current user or the user has no login type.
     */
    protected String _getLoginType() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user == null) return null;
        LoginType type = user.getLoginType();
        if (type == null) return null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("login_type_value", type.getLoginType());
            jsonObject.put("auth_type_value", type.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns a JSON array holding one such object per bound type, skipping null entries. It
     * returns null, not an empty array, when no user info is loaded or nothing is bound. An entry
     * whose put throws is left out of the array.
     */
    protected String _getBoundTypes() {
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo == null) return null;
        Set<LoginType> types = userInfo.getBoundLoginTypes();
        if (types == null || types.isEmpty()) return null;
        JSONArray array = new JSONArray();
        for (LoginType type : types) {
            if (type == null) continue;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("login_type_value", type.getLoginType());
                jsonObject.put("auth_type_value", type.getAuthType());
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Returns the app uid converted to a string, or null when there is no current user.
     */
    protected String _getUserId() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            return String.valueOf(user.getAppUid());
        }
        return null;
    }

    protected String _getToken() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            return user.getAppToken();
        }
        return null;
    }

    /**
     * Returns false both when the user is not new and when no user info is loaded, so callers
     * cannot tell these two cases apart.
     */
    protected boolean _isNewUser() {
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            return userInfo.isNewReg();
        }
        return false;
    }

    protected void _visitWeb(String url) {
        LilithSDK.getInstance().startBrowserActivity(getActivity(), url, null);
    }

    private Bundle makeCustomerServiceBundle(String jsonConfig, String[] tags) {
        Bundle bundle = new Bundle();
        if (jsonConfig != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonConfig);
                Iterator<String> keyIter = jsonObject.keys();
                if (keyIter != null) {
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        Object value = jsonObject.opt(key);
                        if (value instanceof String) {
                            bundle.putString(key, (String) value);
                        } else if (value instanceof Integer) {
                            bundle.putInt(key, (Integer) value);
                        } else if (value instanceof Long) {
                            bundle.putLong(key, (Long) value);
                        } else if (value instanceof Double) {
                            bundle.putDouble(key, (Double) value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tags != null && tags.length > 0) {
            bundle.putStringArrayList("tags", new ArrayList<>(Arrays.asList(tags)));
        }
        return bundle;
    }

    protected void _report(String eventName, String eventKey, String[] keyValues) {
        DAPEvent dapEvent = new DAPEvent(eventName);
        // ReportUtil turns keyValues into the event's parameter map, and the event is then sent
        // through LLHReport.
        dapEvent.setParams(ReportUtil.createParameterMapFromArray(keyValues));
        LLHReport.INSTANCE.sendDAPEvent(dapEvent);
    }

    /**
     * The game names no order here: the purchase event carries the event name, the game's currency
     * code (such as "USD") and the amount. DAPPurchaseEvent has no product name, so the revenue
     * methods that take one leave it out.
     */
    protected void _reportWithRevenue(String eventName, double amount, String currencyCode) {
        DAPPurchaseEvent purchaseEvent = new DAPPurchaseEvent(eventName, currencyCode, amount, "");
        LLHReport.INSTANCE.sendDAPEvent(purchaseEvent);
    }

    protected void _reportWithRevenueAndName(String eventName, String productName, double amount, String currencyCode, String[] keyValues) {
        DAPPurchaseEvent purchaseEvent = new DAPPurchaseEvent(eventName, currencyCode, amount, "");
        purchaseEvent.setParams(ReportUtil.createParameterMapFromArray(keyValues));
        LLHReport.INSTANCE.sendDAPEvent(purchaseEvent);
    }

    protected void _reportWithRevenueParams(String eventName, String productName, double amount, String currencyCode, String[] keyValues) {
        // A null currency code is sent as "", so the purchase event never carries null.
        DAPPurchaseEvent purchaseEvent = new DAPPurchaseEvent(eventName, currencyCode != null ? currencyCode : "", amount, "");
        purchaseEvent.setParams(ReportUtil.createParameterMapFromArray(keyValues));
        LLHReport.INSTANCE.sendDAPEvent(purchaseEvent);
    }

    protected void _reportTiLilithImmediate(String eventName, String[] keyValues) {
        // Forwards the raw key-value array unchanged. The JSON variant below sends a prebuilt JSON
        // string instead.
        LilithSDK.getInstance().reportToLilithImmediate(eventName, keyValues);
    }

    protected void _reportJsonToLilithImmediate(String eventName, String jsonString) {
        LilithSDK.getInstance().reportJsonToLilithImmediate(eventName, jsonString);
    }

    protected void _pay(String sku, String cpOrderId, int type) {
        // Type 0 starts a one-time purchase and type 1 starts a subscription. Any other value
        // returns without starting anything and without reporting back.
        switch (type) {
            case 0:
                LilithSDK.getInstance().startPay(getActivity(), sku, cpOrderId);
                break;
            case 1:
                LilithSDK.getInstance().startPaySubscription(getActivity(), sku, cpOrderId);
                break;
            default:
                break;
        }
    }

    protected void _payWithValue(int value, String cpOrderId, String productDesc, String customInfo) {
        // Pays an amount instead of a sku. The currency overload below adds an explicit currency
        // code.
        LilithSDK.getInstance().startPay(getActivity(), value, cpOrderId, productDesc, customInfo);
    }

    protected void _payWithCurrency(int value, String cpOrderId, String productDesc, String currencyCode, String customInfo) {
        LilithSDK.getInstance().startPay(getActivity(), value, cpOrderId, productDesc, currencyCode, customInfo);
    }

    protected void _querySkus(String[] skus, boolean isSub) {
        // The result JSON is built inside this callback, which the SDK calls once the sku query
        // finishes. The native side receives it through callQuerySkusResult.
        SDKRemoteCallback skuCallback = new SDKRemoteCallback() {
            @Override
            public void onResult(boolean state, int errCode, Bundle bundle) {
                JSONArray array = null;
                // A failed query, a missing key or an empty list leaves array null, so the native
                // side gets null rather than "[]". The error-message argument is null in every
                // case.
                if (state && bundle != null && bundle.containsKey("skus")) {
                    List<SkuItem> szSkuItems = (List<SkuItem>) bundle.getSerializable("skus");
                    if (szSkuItems != null && !szSkuItems.isEmpty()) {
                        array = new JSONArray();

                        for (SkuItem item : szSkuItems) {
                            if (item != null) {
                                // Maps the store item type to the integer the native side reads:
                                // "inapp" gives 0, "subs" gives 1, and anything else gives -1.
                                int type = -1;
                                if ("inapp".equals(item.getType())) {
                                    type = 0;
                                } else if ("subs".equals(item.getType())) {
                                    type = 1;
                                }
                                JSONObject jsonObj = new JSONObject();
                                // If a put fails, the object is left partly filled and is still
                                // added to the array.
                                try {
                                    jsonObj.put("title", item.getTitle());
                                    jsonObj.put("description", item.getDescription());
                                    jsonObj.put("format_price", item.getPrice());
                                    jsonObj.put("product_id", item.getSku());
                                    jsonObj.put("item_type", type);
                                    jsonObj.put("currency", item.getCurrency());
                                    jsonObj.put("price_amount_micros", item.getPriceAmountMicros());
                                    jsonObj.put("sdk_convert_symbol", item.getSdkConvertSymbol());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LLog.d(TAG, "skuObj-->" + jsonObj.toString());
                                array.put(jsonObj);
                            }
                        }
                    }
                }
                callQuerySkusResult(array == null ? null : array.toString(), null);
            }
        };
        // isSub picks the subscription query. The static querySkusWithSubs passes true, and
        // querySkus passes false.
        if (isSub) {
            LilithSDK.getInstance().querySkuItemDetailsSub(skus, skuCallback);
        } else {
            LilithSDK.getInstance().querySkuItemDetails(skus, skuCallback);
        }
    }

    protected String _getRegion() {
        // This getter and the user-info getters below return null, or false for the boolean ones,
        // when the SDK has no user info loaded.
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            return userInfo.getUserRegion();
        }
        return null;
    }

    protected String _getIp() {
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            return userInfo.getIp();
        }
        return null;
    }

    protected String _getOpenId() {
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            return userInfo.getOpen_id();
        }
        return null;
    }

    protected boolean _isUserIdentified() {
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            return userInfo.isIdentified();
        }
        return false;
    }

    protected boolean _curUserIsGuest() {
        // Reads the User rather than the UserInfo, so it depends on the same current-user lookup
        // as the id and token getters.
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            return user.isGuest();
        }
        return false;
    }

    protected void _identify() {
        LilithSDK.getInstance().startIdCertification(this.getActivity());
    }

    protected String _getLaunchUrl() {
        // Returns whatever the SDK holds now. Later changes reach the native side through the
        // observer's onLaunchUrlUpdated.
        return LilithSDK.getInstance().getLaunchUrl();
    }

    protected void _fbShareUrl(String title, String summary, String targetUrl, String picUrl) {
        LilithSDK.getInstance().facebookShareLink(getActivity(), title, summary, targetUrl,
                picUrl);
    }

    protected void _fbShareAlbum() {
        LilithSDK.getInstance().facebookSharePhoto(getActivity());
    }

    protected void _fbShareImage(String imagePath) {
        LilithSDK.getInstance().facebookSharePhoto(getActivity(), imagePath);
    }

    protected void _fbQueryFriends() {

    }

    /**
     * Opens the customer-service (player support) page with the game's info as its ext info.
     */
    protected void _customerServiceConversation(String customInfo, String[] tags) {
        LilithSDK.getInstance().showCustomerServicePage(customInfo);
    }

    protected void _customerServiceFAQ(String customInfo, String[] tags) {
        LilithSDK.getInstance().showCustomerServicePage(customInfo);
    }

    /**
     * The default here is 0: the unread count reaches the game through callCSUnreadMsg. A subclass
     * registered through setInstance can override it.
     */
    protected int _getUnreadMsgCount() {
        return 0;
    }

    protected String _callFunctionForString(String methodName, Map<String, String> data) {
        return "";
    }

    /** The answer reaches callDeviceScore through the observer that _start registered. */
    protected void _getDeviceScore() {
        LilithSDK.getInstance().getDeviceScore();
    }

    /**
     * Opens the SDK's user agreement (its privacy policy and terms) over the game; the player's
     * answer, agreed or not, reaches callShowPrivacy once.
     */
    protected void _showPrivacyShowDialog() {
        // The observer is added before the dialog opens, so an answer that arrives right away is
        // not missed. It removes itself on the first of the three codes, so each call reports only
        // once, and an exceptional exit is reported as false, the same as a refusal.
        Observables.getPublic().addObserver(new BaseObserver() {
            @Override
            public void onUpdate(int code, Object[] objs) {
                if (code == BroadcastConstants.TYPE_PROTOCOL_USER_CONFIRM || code == BroadcastConstants.TYPE_PROTOCOL_USER_NO_AGREE
                        || code == BroadcastConstants.TYPE_PROTOCOL_EXIT_EXCEPTIONALLY) {
                    Observables.getPublic().deleteObserver(this);
                    callShowPrivacy(code == BroadcastConstants.TYPE_PROTOCOL_USER_CONFIRM);
                }
            }
        });
        LilithSDK.getInstance().startProtocolViewV2Confirm(getActivity());
    }

    /**
     * Network diagnosis of a page (an address) of the game, by the SDK's diagnosis module: an http
     * request and an mtr to the page, or the probes that the config (a JSON object) names, with
     * their settings: "http", "mtr" {max_ttl, max_paths, max_times, protocol (0 all, 1 ICMP, 2 UDP),
     * timeout}, "ping" {size, max_times, timeout}, "tcp_ping" {port, max_times, timeout, payload},
     * "dns" {name_server, type, timeout}. Each probe's result reaches callDiagnoseProgress with its
     * type (its index in DIAGNOSE_TYPES), then all of them callDiagnoseComplete ("success" when no
     * probe failed, else "fail"; the network type; the results as a JSON array), and the tag that
     * ends the round, named by the page, callDiagnosePageFinish. No page, no probe or a malformed
     * config ("-1"), or no diagnosis module ("-2"), reach callDiagnoseError.
     */
    protected void _startDiagnoseWithConfig(String page, String config) {
        JSONObject probes;
        try {
            // A null config means the default pair of probes, http and mtr, each with empty
            // settings. Any text that is not a JSON object stops the run with error "-1".
            probes = config == null ? new JSONObject("{\"http\":{},\"mtr\":{}}") : new JSONObject(config);
        } catch (JSONException e) {
            callDiagnoseError("-1", "config is no JSON object: " + e.getMessage());
            return;
        }
        List<String> types = new ArrayList<>();
        // Probes run in the order of DIAGNOSE_TYPES, not in the key order of the config, and
        // unknown keys are ignored. For example, {"dns":{},"ping":{}} gives [ping, dns].
        for (String type : DIAGNOSE_TYPES) {
            if (probes.has(type)) {
                types.add(type);
            }
        }
        if (TextUtils.isEmpty(page) || types.isEmpty()) {
            callDiagnoseError("-1", "no page or no probe to diagnose");
            return;
        }
        // The http probe gets the whole page, and the other probes only its host. A page without a
        // scheme has no parsed host, so the page itself is used as the host.
        String host = Uri.parse(page).getHost() != null ? Uri.parse(page).getHost() : page;
        // Read once at the start, so the completion reports the network type as it was when the
        // diagnosis began.
        String networkInfo = DeviceUtils.getNetworkType(getActivity());
        JSONArray results = new JSONArray();
        // A one-element array, because the lambda cannot assign to a captured local variable.
        boolean[] failed = {false};
        Function2<String, String, Unit> onResult = (type, content) -> {
            // Locks results so that callbacks arriving on different threads append, count and fire
            // completion one at a time. Completion fires when the count of stored results reaches
            // the number of probes.
            synchronized (results) {
                JSONObject result = null;
                try {
                    result = new JSONObject(content);
                } catch (JSONException | NullPointerException e) {
                    LLog.w(TAG, "diagnosis result is no JSON object: " + content);
                }
                // A result that is not JSON, or that carries an "error" key, marks the whole run
                // as "fail". The unparsed text is still stored and still reported as progress.
                failed[0] |= result == null || result.has("error");
                results.put(result != null ? result : content);
                // The callback's name "tcpping" is mapped to "tcp_ping" before the lookup. A name
                // outside the list gives the index -1.
                callDiagnoseProgress(DIAGNOSE_TYPES.indexOf("tcpping".equals(type) ? "tcp_ping" : type), content);
                // With two probes, the second result brings the length to 2, which sends the
                // completion and then asks for the page's tag.
                if (results.length() == types.size()) {
                    callDiagnoseComplete(failed[0] ? "fail" : "success", networkInfo, results.toString());
                    DiagnosisReflect.INSTANCE.tag(page, (tag, tagContent) -> {
                        callDiagnosePageFinish(tagContent);
                        return Unit.INSTANCE;
                    });
                }
            }
            return Unit.INSTANCE;
        };
        // runWhenValid reports whether the diagnosis module is present. When it returns false, no
        // probe runs and error "-2" is sent. The block only starts the probes, and their results
        // arrive through onResult.
        boolean available = DiagnosisReflect.INSTANCE.runWhenValid("jni_diagnose", () -> {
            for (String type : types) {
                // A probe whose value is not an object, such as "ping":true, gives null from
                // optJSONObject and so runs with the defaults below.
                JSONObject o = probes.optJSONObject(type) != null ? probes.optJSONObject(type) : new JSONObject();
                if (type.equals("http")) {
                    DiagnosisReflect.INSTANCE.http(page, onResult);
                } else if (type.equals("mtr")) {
                    // The mtr defaults are 30 for the ttl, 1 for the paths, 10 for the times,
                    // protocol 0 and a timeout of 2000. The ping and tcp_ping defaults share 10
                    // times and 2000 as the timeout.
                    DiagnosisReflect.INSTANCE.mtr(host, o.optInt("max_ttl", 30), o.optInt("max_paths", 1), o.optInt("max_times", 10),
                            o.optInt("protocol", 0), o.optInt("timeout", 2000), onResult);
                } else if (type.equals("ping")) {
                    DiagnosisReflect.INSTANCE.ping(host, o.optInt("size", 64), o.optInt("max_times", 10), o.optInt("timeout", 2000), onResult);
                } else if (type.equals("tcp_ping")) {
                    DiagnosisReflect.INSTANCE.tcpPing(host, o.optInt("port", 80), o.optInt("max_times", 10), o.optInt("timeout", 2000),
                            o.optString("payload", null), onResult);
                } else {
                    // The else branch serves dns, the only type left. Its defaults are a null name
                    // server and the record type "A".
                    DiagnosisReflect.INSTANCE.dns(o.optString("name_server", null), host, o.optString("type", "A"), o.optInt("timeout", 2000), onResult);
                }
            }
            return Unit.INSTANCE;
        });
        if (!available) {
            callDiagnoseError("-2", "network diagnosis not available");
        }
    }

    protected void _wechatSendText(String text, int scene) {
        // Sends the text with a null title and summary. The overload below passes both.
        LilithSDK.getInstance().wechatShareText(getActivity(), null, null, text, scene);
    }


    /**
     * 微信分享文字，带标题和副标题
     * @param title title
     * @param summary summary
     * @param text text
     * @param scene scene
     */
    protected void _wechatSendTextNew(String title, String summary, String text, int scene) {
        LilithSDK.getInstance().wechatShareText(getActivity(), title, summary, text, scene);
    }

    protected void _wechatSendUrl(String url, String title, String info, String imagePath,
                                  int scene) {
        LilithSDK.getInstance().wechatShareUrl(getActivity(), title, info, url, scene);
    }

    protected void _wechatSendVideo(String videoUrl, String title, String info, String coverUrl,
                                    int scene) {
        LilithSDK.getInstance().wechatShareVideo(getActivity(), title, info, videoUrl, scene);
    }

    protected boolean _isWXInstalled() {
        return LilithSDK.getInstance().isWechatInstalled();
    }

    protected boolean _isQQInstalled() {
        return LilithSDK.getInstance().isQQInstalled();
    }

    private void _qqShareDefault(String title, String targetUrl, String summary, String imageUrl, String imagePath, int type) {
        LilithSDK.getInstance().qqShareDefault(getActivity(), title, targetUrl, summary, imageUrl, imagePath, type, null);
    }

    private void _qqSharePhoto(String title, String imagePath, int needShareCallback) {
        LilithSDK.getInstance().qqSharePhoto(getActivity(), title, imagePath, needShareCallback, null);
    }

    private void _qqShareApp(String title, String targetUrl, String summary, String imagePath, int needShareCallback) {
        LilithSDK.getInstance().qqShareApp(getActivity(), title, targetUrl, summary, imagePath, needShareCallback, null);
    }

    private void _qqShareQzone(String title, String summary, String imageUrl) {
        // Wraps the single image URL in a one-element list, because the qzone share takes a list.
        // A null URL still becomes a list with one element.
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(imageUrl);
        LilithSDK.getInstance().qqShareQZONE(getActivity(), title, null, summary, imageList, null);
    }

    private void _initWeibo() {
        LilithSDK.getInstance().initWeibo(getActivity());
    }

    private void _weiboShareDefault(String text, String imagePath, String videoPath, String webTitle,
                                    String webDescription, String webUrl, String webThumbPath,
                                    String webDefaultText, String sgName, String secName, String sgExtParam) {
        // The web object and the super-group object are built from the flat string arguments the
        // native side can pass.
        WBWebObject webObject = new WBWebObject(webTitle, webDescription, webUrl, webThumbPath, webDefaultText);
        WBSuperGroupObject superGroupObject = new WBSuperGroupObject();
        superGroupObject.secName = secName;
        superGroupObject.sgName = sgName;
        superGroupObject.sgExtParam = sgExtParam;
        LilithSDK.getInstance().weiboShareDefault(getActivity(), text, imagePath, videoPath, webObject, superGroupObject, null, null);
    }

    private void _weiboShareText(String text) {
        LilithSDK.getInstance().weiboShareText(getActivity(), text, null);
    }

    private void _weiboSharePhoto(String imagePath) {
        LilithSDK.getInstance().weiboSharePhoto(getActivity(), imagePath, null);
    }

    private void _weiboShareLocalPhoto() {
        LilithSDK.getInstance().weiboSharePhoto(getActivity(), null);
    }

    private void _weiboShareVideo(String videoPath) {
        LilithSDK.getInstance().weiboShareVideo(getActivity(), videoPath, null);
    }

    private void _weiboShareUrl(String webTitle, String webDescription, String webUrl, String webThumbPath,
                                String webDefaultText) {
        WBWebObject webObject = new WBWebObject(webTitle, webDescription, webUrl, webThumbPath, webDefaultText);
        LilithSDK.getInstance().weiboShareUrl(getActivity(), webObject, null);
    }

    private void _weiboShareSuperGroup(String sgName, String secName, String sgExtParam) {
        WBSuperGroupObject superGroupObject = new WBSuperGroupObject();
        superGroupObject.secName = secName;
        superGroupObject.sgName = sgName;
        superGroupObject.sgExtParam = sgExtParam;
        LilithSDK.getInstance().weiboShareSuperGroup(getActivity(), superGroupObject, null);
    }

    protected void _wechatSendImage(String imagePath, String title, String info, String coverPath,
                                    int scene) {
        LilithSDK.getInstance().wechatSharePhoto(getActivity(), scene, imagePath);
    }

    protected String _getPackageName() {
        return DeviceUtils.getCbtPackageName();
    }

    protected String _getFireBaseToken() {
        return LilithSDK.getInstance().getFirebaseToken();
    }

    protected String _getAndroidId() {
        return DeviceUtils.getAndroidId(getActivity());
    }

    protected void _getGoogleAid() {
        // The lookup runs on the ThreadManager executor, and the result is posted to the main
        // looper, so callGoogleAidReceived runs on the main thread. The activity is read on the
        // worker thread.
        ThreadManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String googleAid = DeviceUtils.getGoogleAdId(getActivity());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callGoogleAidReceived(googleAid);
                    }
                });
            }
        });
    }

    protected String _getOSVersion() {
        return DeviceUtils.getOSVersion();
    }

    protected String _getAppVersion() {
        // Returns the version code, not the version name, as a decimal string.
        return String.valueOf(AppUtils.getVersionCode(getActivity()));
    }

    protected String _getDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    protected String _getGameId() {
        return LilithSDK.getInstance().getGameId();
    }

    protected String _getChannelId() {
        return AppUtils.getChannelID(getActivity());
    }

    protected String _getAppId() {
        return LilithSDK.getInstance().getAppId();
    }

    protected void _startVerifyService(String url, String data, String sign, String signType) {
        LilithSDK.getInstance().startVerifyService(getActivity(), url, data, sign, signType);
    }

    protected void _appReviewerGooglePlay() {
        LilithSDK.getInstance().appReviewerGooglePlay(getActivity());
    }

    protected void _reportRoleInfo(int type, String roleId, String roleName, int level,
                                   int vipLevel, long serverId, String serverIdForReport,
                                   String serverName, long guildId, String guildName,
                                   long balance, long createRoleTime) {
        // Copies each argument into a RoleInfo, while the report type travels separately to
        // reportRoleInfo.
        RoleInfo data = new RoleInfo();
        data.setRoleId(roleId);
        data.setRoleName(roleName);
        data.setLevel(level);
        data.setVipLevel(vipLevel);
        data.setServerId(serverId);
        data.setServerName(serverName);
        data.setServerIdForReport(serverIdForReport);
        data.setGuidId(guildId);
        data.setGuidName(guildName);
        data.setBalance(balance);
        data.setCreateRoleTime(createRoleTime);
        LilithSDK.getInstance().reportRoleInfo(getActivity(), type, data);
    }

    protected void _openVipMode(boolean isVipMode) {
        LilithSDK.getInstance().openVipMode(isVipMode);
    }

    protected void _openAuditMode(boolean isAuditMode) {
        LilithSDK.getInstance().setAudit(isAuditMode);
    }

    protected String _getSystemLanguage() {
        return DeviceUtils.getSystemLanguage();
    }

    public boolean _joinQQGroup(String key) {
        // Returns the SDK's answer directly, so the result comes back in the same call and not
        // through a native callback.
        return LilithSDK.getInstance().joinQQGroup(getActivity(), key);
    }

    /****************************************************************
     * 全局静态方法，赋能给客户端调用
     ****************************************************************/
    @Override
    public void onReceiveNotification(int notReadingCount) {
        // Forwards each unread count straight to native code, and nothing is stored here.
        callCSUnreadMsg(notReadingCount);
    }

    public static void onActivityCreated(Activity activity) {
        // Public so that the hosting activity can hand itself over. It requires setInstance to
        // have run first.
        LLog.d(TAG, "onActivityCreated");
        getInstance()._onActivityCreated(activity);
    }

    private static void start() {
        // This static method and the ones below only forward to the registered instance; the
        // behaviour lies in the matching underscore method.
        getInstance()._start();
    }

    private static void setOrientation(int o) {
        getInstance()._setOrientation(o);
    }

    private static void setLanguage(String s) {
        getInstance()._setLanguage(s);
    }

    private static void startProtocolViewV2Ok() {
        getInstance()._startProtocolViewV2Ok();
    }

    private static void startProtocolViewV2Confrim() {
        getInstance()._startProtocolViewV2Confirm();
    }

    private static void login() {
        getInstance()._login();
    }

    private static void loginWithType(int loginType, int authType) {
        getInstance()._loginWithType(loginType, authType);
    }

    private static void switchLogin() {
        getInstance()._switchLogin();
    }

    private static void bindWithType(int loginType, int authType) {
        getInstance()._bindWithType(loginType, authType);
    }

    private static void switchOrBind() {
        getInstance()._switchOrBind();
    }

    private static void logout() {
        getInstance()._logout();
    }

    private static String getLoginType() {
        return getInstance()._getLoginType();
    }

    private static String getBoundTypes() {
        return getInstance()._getBoundTypes();
    }

    private static String getUserId() {
        return getInstance()._getUserId();
    }

    private static String getToken() {
        return getInstance()._getToken();
    }

    private static boolean isNewUser() {
        return getInstance()._isNewUser();
    }

    private static void visitWeb(String url) {
        getInstance()._visitWeb(url);
    }

    private static void customerServiceConversation(String customInfo, String[] tag) {
        getInstance()._customerServiceConversation(customInfo, tag);
    }

    private static void customerServiceFAQ(String customInfo, String[] tag) {
        getInstance()._customerServiceFAQ(customInfo, tag);
    }

    private static int getUnreadMsgCount() {
        return getInstance()._getUnreadMsgCount();
    }

    private static void report(String eventName, String eventKey, String[] keyValues) {
        getInstance()._report(eventName, eventKey, keyValues);
    }

    private static void reportWithRevenue(String eventName, double amount, String currencyCode) {
        getInstance()._reportWithRevenue(eventName, amount, currencyCode);
    }

    private static void reportWithRevenueAndName(String eventName, String name, double amount, String currencyCode, String[] keyValue) {
        getInstance()._reportWithRevenueAndName(eventName, name, amount, currencyCode, keyValue);
    }

    private static void reportWithRevenueParams(String eventName, String name, double amount, String currencyCode, String[] keyValues) {
        getInstance()._reportWithRevenueParams(eventName, name, amount, currencyCode, keyValues);
    }

    private static void reportToLilithImmediate(String eventName, String[] keyValues) {
        getInstance()._reportTiLilithImmediate(eventName, keyValues);
    }

    private static void reportJsonToLilithImmediate(String eventName, String jsonString) {
        getInstance()._reportJsonToLilithImmediate(eventName, jsonString);
    }

    private static void pay(String sku, String cpOrderId, int type) {
        getInstance()._pay(sku, cpOrderId, type);
    }

    private static void payWithValue(int value, String cpOrderId, String productDesc, String customInfo) {
        getInstance()._payWithValue(value, cpOrderId, productDesc, customInfo);
    }

    private static void payWithCurrency(int value, String cpOrderId, String productDesc, String currencyCode, String customInfo) {
        getInstance()._payWithCurrency(value, cpOrderId, productDesc, currencyCode, customInfo);
    }

    private static void querySkus(String[] skus) {
        getInstance()._querySkus(skus, false);
    }

    private static void querySkusWithSubs(String[] skus) {
        getInstance()._querySkus(skus, true);
    }

    private static String getRegion() {
        return getInstance()._getRegion();
    }

    private static String getIp() {
        return getInstance()._getIp();
    }

    private static String getOpenId() {
        return getInstance()._getOpenId();
    }

    private static boolean isUserIdentified() {
        return getInstance()._isUserIdentified();
    }

    private static void identify() {
        getInstance()._identify();
    }

    private static String getLaunchUrl() {
        return getInstance()._getLaunchUrl();
    }

    private static void fbShareUrl(String title, String summary, String targetUrl, String picUrl) {
        getInstance()._fbShareUrl(title, summary, targetUrl, picUrl);
    }

    private static void fbShareAlbum() {
        getInstance()._fbShareAlbum();
    }

    private static void fbShareImage(String imagePath) {
        getInstance()._fbShareImage(imagePath);
    }

    private static void fbQueryFriends() {
        getInstance()._fbQueryFriends();
    }

    private static void wechatSendText(String text, int scene) {
        getInstance()._wechatSendText(text, scene);
    }

    private static void wechatSendTextNew(String title, String summary, String text, int scene) {
        getInstance()._wechatSendTextNew(title, summary, text, scene);
    }

    private static void wechatSendUrl(String url, String title, String info, String imagePath, int scene) {
        getInstance()._wechatSendUrl(url, title, info, imagePath, scene);
    }

    private static void wechatSendVideo(String videoUrl, String title, String info, String coverUrl, int scene) {
        getInstance()._wechatSendVideo(videoUrl, title, info, coverUrl, scene);
    }

    private static void wechatSendImage(String imagePath, String title, String info, String coverPath, int scene) {
        getInstance()._wechatSendImage(imagePath, title, info, coverPath, scene);
    }

    private static String getPackageName() {
        return getInstance()._getPackageName();
    }

    private static String getFireBaseToken() {
        return getInstance()._getFireBaseToken();
    }

    private static String getAndroidId() {
        return getInstance()._getAndroidId();
    }

    private static void getGoogleAid() {
        getInstance()._getGoogleAid();
    }

    private static String getOSVersion() {
        return getInstance()._getOSVersion();
    }

    private static String getAppVersion() {
        return getInstance()._getAppVersion();
    }

    private static String getDeviceModel() {
        return getInstance()._getDeviceModel();
    }

    private static String getGameId() {
        return getInstance()._getGameId();
    }

    private static String getChannelId() {
        return getInstance()._getChannelId();
    }

    private static String getAppId() {
        return getInstance()._getAppId();
    }

    private static void startVerifyService(String url, String data, String sign, String signType) {
        getInstance()._startVerifyService(url, data, sign, signType);
    }

    private static void appReviewerGooglePlay() {
        getInstance()._appReviewerGooglePlay();
    }

    private static void reportRoleInfo(int type, String roleId, String roleName, int level,
                                       int vipLevel, long serverId, String serverIdForReport,
                                       String serverName, long guildId, String guildName,
                                       long balance, long createRoleTime) {
        getInstance()._reportRoleInfo(type, roleId, roleName, level, vipLevel, serverId, serverIdForReport, serverName, guildId, guildName, balance, createRoleTime);
    }

    private static void openVipMode(int isVipMode) {
        // The native side passes 1 for on, and any other value, such as 0 or 2, turns the mode
        // off. openAuditMode uses the same rule.
        getInstance()._openVipMode(isVipMode == 1);
    }

    private static void openAuditMode(int isAuditMode) {
        getInstance()._openAuditMode(isAuditMode == 1);
    }

    private static String getSystemLanguage() {
        return getInstance()._getSystemLanguage();
    }

    private static boolean curUserIsGuest() {
        return getInstance()._curUserIsGuest();
    }

    private static void initSDKConfig(String sdkEnvId) {
        // Passes no activity, so the SDK receives a null activity for its initialization.
        getInstance()._initSDKConfig(null, sdkEnvId);
    }

    private static void initSDKConfig(Activity activity, String sdkEnvId) {
        getInstance()._initSDKConfig(activity, sdkEnvId);
    }

    private static boolean isQQInstalled() {
        return getInstance()._isQQInstalled();
    }

    private static boolean isWXInstalled() {
        return getInstance()._isWXInstalled();
    }

    private static boolean joinQQGroup(String key) {
        return getInstance()._joinQQGroup(key);
    }

    public static void qqShareDefault(String title, String targetUrl, String summary, String imageUrl, String imagePath, int type) {
        // These share entry points are public, while the methods they call are private, which
        // works because both sit in this class.
        getInstance()._qqShareDefault(title, targetUrl, summary, imageUrl, imagePath, type);
    }

    public static void qqSharePhoto(String title, String imagePath, int needShareCallback) {
        getInstance()._qqSharePhoto(title, imagePath, needShareCallback);
    }

    public static void qqShareApp(String title, String targetUrl, String summary, String imagePath, int needShareCallback) {
        getInstance()._qqShareApp(title, targetUrl, summary, imagePath, needShareCallback);
    }

    public static void qqShareQzone(String title, String summary, String imageUrl) {
        getInstance()._qqShareQzone(title, summary, imageUrl);
    }

    public static void initWeibo() {
        getInstance()._initWeibo();
    }

    public static void weiboShareDefault(String text, String imagePath, String videoPath, String webTitle,
                                         String webDescription, String webUrl, String webThumbPath,
                                         String webDefaultText, String sgName, String secName, String sgExtParam) {
        new WBWebObject(webTitle, webDescription, webUrl, webThumbPath, webDefaultText);
        WBSuperGroupObject superGroupObject = new WBSuperGroupObject();
        superGroupObject.secName = secName;
        superGroupObject.sgName = sgName;
        superGroupObject.sgExtParam = sgExtParam;
        getInstance()._weiboShareDefault(text, imagePath, videoPath, webTitle, webDescription, webUrl, webThumbPath,
                webDefaultText, sgName, secName, sgExtParam);
    }

    public static void weiboShareText(String text) {
        getInstance()._weiboShareText(text);
    }

    public static void weiboSharePhoto(String imagePath) {
        getInstance()._weiboSharePhoto(imagePath);
    }

    public static void weiboShareLocalPhoto() {
        getInstance()._weiboShareLocalPhoto();
    }

    public static void weiboShareVideo(String videoPath) {
        getInstance()._weiboShareVideo(videoPath);
    }

    public static void weiboShareUrl(String webTitle, String webDescription, String webUrl, String webThumbPath,
                                     String webDefaultText) {
        getInstance()._weiboShareUrl(webTitle, webDescription, webUrl, webThumbPath, webDefaultText);
    }

    public static void weiboShareSuperGroup(String sgName, String secName, String sgExtParam) {
        getInstance()._weiboShareSuperGroup(sgName, secName, sgExtParam);
    }

    /**
     * The data is a flat JSON object; each of its values reaches _callFunctionForString as a
     * string. Null or malformed data gives an empty map.
     */
    public static String callFunctionForString(String methodName, String data) {
        // For {"a":1,"b":{"c":2}}, the map holds "a" mapped to "1" and "b" mapped to its JSON
        // text, because optString turns any value into a string.
        Map<String, String> map = new HashMap<>();
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                LLog.w(TAG, "callFunctionForString: data is no JSON object", e);
            }
        }
        return getInstance()._callFunctionForString(methodName, map);
    }

    private static void getDeviceScore() {
        getInstance()._getDeviceScore();
    }

    private static void showPrivacyShowDialog() {
        getInstance()._showPrivacyShowDialog();
    }

    private static void startDiagnoseWithPage(String page) {
        // Runs the default http and mtr probes against the page.
        getInstance()._startDiagnoseWithConfig(page, null);
    }

    private static void startDiagnoseWithConfig(String page, String config) {
        getInstance()._startDiagnoseWithConfig(page, config);
    }

    /****************************************************************
     * 回调给游戏的 native 方法
     ****************************************************************/
    protected native void callLoginFinished(boolean success, int errCode, String errMsg, int
            loginType, int
                                                    authType, String userId, String tokenCP);

    protected native void callBindFinished(boolean success, int errCode, String errMsg, int
            loginType, int
                                                   authType, String userId, String tokenCP);

    protected native void callSwitchFinished(boolean success, int errCode, String errMsg, int
            loginType, int
                                                     authType, String userId, String tokenCP);

    /**
     * Receives 0 and a null message on success, and -1 or the SDK's error code with "pay failed"
     * on failure.
     */
    protected native void callPayFinished(boolean success, int errCode, String errMessage, int
            payment, String orderId, int payType);

    protected native void callRegionResult(String region);

    protected native void callCSUnreadMsg(int msgNum);

    protected native void callFbFriendsQueried(boolean success, final int errorCode, final String
            errorMsg,
                                               int nextPaging, boolean complete, String
                                                       friendsJson);

    protected native void callFbAppInviteResult(boolean success, int errorCode, String errorMsg);

    protected native void callIdentified();

    protected native void callLauchUrlUpdated(String url);

    protected native void callUserDoInProtocolView(boolean confirm);

    protected native void callGoogleAidReceived(String googleAid);

    /**
     * skuItems is a JSON array of product objects, or null when the query fails or finds nothing.
     */
    protected native void callQuerySkusResult(String skuItems, String errMsg);

    /**
     * type is the probe's index in DIAGNOSE_TYPES, and msg is the probe's raw result text.
     */
    protected native void callDiagnoseProgress(int type, String msg);

    protected native void callDiagnoseError(String errorCode, String errorMsg);

    protected native void callVipGiftBagUpdate(int count);

    protected native void callInitSDKConfig(boolean success, int errCode, String errMsg);

    protected native void callVerifyService(boolean success, int errCode,String url,String response,String errDesc);

    protected native void callDeviceScore(String value);

    /**
     * result is "success" or "fail", and content is the JSON array of all probe results in the
     * order they arrived.
     */
    protected native void callDiagnoseComplete(String result,String networkInfo, String content);

    protected native void callDiagnosePageFinish(String result);

    protected native void callUserForbidden();

    protected native void callUserForbiddenV2(String message);

    protected native void callGooglePlayReviewFinish();

    /**
     * Receives true only when the user confirms the agreement. A refusal and an exceptional exit
     * both give false.
     */
    protected native void callShowPrivacy(boolean b);
}
