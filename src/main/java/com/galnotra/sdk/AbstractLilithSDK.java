/*
 * Serves as the base of the SDK facade. A subclass supplies the app and game identifiers, onCreate
 * receives the Application, and most public calls are then forwarded to one proxy object picked at
 * runtime. The proxy class is chosen by a boolean config value, loaded by name through reflection
 * and kept in a single field that every forwarding method tests for null, so a failed load turns
 * calls into no-ops or fixed fallback returns. A shared SDKInternalContext, built in the instance
 * initializer with a release build type and an error handler that routes to CommonWidgetUtils,
 * holds the Application used by getContext and setLocale. Many forwarders also send a trace event
 * after the proxy call, carrying a summary of their arguments.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.error.SDKErrorHandler;
import com.google.android.gms.common.ConnectionResult;
import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.IComplexError;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKInternalContext;
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractLilithSDK extends LilithSDKInterface {
    /**
     * Log tag for this class's LLog output, including the messages written by the common error
     * handler below.
     */
    private static final String TAG = "AbstractLilithSDK";
    /**
     * Holds the implementation chosen at runtime. It stays null until onProxysCreate loads a
     * class, and each forwarding method checks it before use, so nothing is forwarded before
     * onCreate.
     */
    private LilithSDKProxy mLilithSDKProxy;
    /**
     * Mirrors the config flag read in onProxysCreate. It stays false when onCreate receives a null
     * Application, and isForeign reports it even when the proxy class failed to load.
     */
    private boolean bForeign = false;

    /**
     * 公共错误回调，应用方实现IComplexError来自定义回调
     */
    private final SDKErrorHandler mErrorHandler = new SDKErrorHandler() {
        @Override
        public void handleCommonError(int statusCode) {
            // Delegates to the three-argument form with an empty message and a null error, so this
            // path always takes the branch without a custom IComplexError.
            handleCommonError(statusCode, "", null);
        }

        @Override
        public void handleCommonError(int statusCode, String message, IComplexError error) {
            LLog.e(TAG, "handleCommonError: errCode=" + statusCode + ", errMsg=" + message);
            // Chooses the widget overload by whether an IComplexError was given. Example:
            // handleCommonError(500) logs "errCode=500, errMsg=" and then calls the
            // two-argument-message overload with an empty message.
            if (error != null) {
                // mSDKContext is read when an error is handled, not when the handler is built, so
                // the Application passed here is whatever the context holds at that moment.
                CommonWidgetUtils.handleCommonError(mSDKContext.getApplication(), statusCode, message, error);
            } else {
                CommonWidgetUtils.handleCommonError(mSDKContext.getApplication(), statusCode, message);
            }
        }
    };

    /**
     * Shared internal context: built in the initializer, given the Application in onCreate and
     * released in onDestroy.
     */
    protected SDKInternalContext mSDKContext;
    /**
     * Keeps the lifecycle reference the context returned at construction; nothing in this class
     * reassigns it afterwards.
     */
    protected SDKLifecycleNotifier mSDKLifecycle;

    {
        // Runs for every instance before any constructor body, so subclass constructors already
        // see mSDKContext and mSDKLifecycle set. The build type is fixed to "release" here.
        mSDKContext = new SDKInternalContext.Builder()
                .buildType("release")
                .errorHandler(mErrorHandler)
                .build();
        mSDKLifecycle = mSDKContext.getLifecycle();
    }

    /**
     * Binds the Application to the internal context and then selects and loads the proxy.
     */
    protected void onCreate(Application app) {
        mSDKContext.create(app);
        // onProxysCreate gets the Application directly rather than reading it back from the
        // context, so proxy selection depends only on this argument.
        onProxysCreate(app);
    }

    /**
     * Runs the proxy teardown step before destroying the context, the reverse of onCreate's order.
     * The proxy field is not cleared here, so forwarders still reach the proxy after this call.
     */
    protected void onDestroy() {
        onProxysDestroy();
        mSDKContext.destroy();
    }

    /**
     * Returns the Application the internal context holds; this is the value getContext and the
     * error handler rely on.
     */
    public Application getApplication() {
        return mSDKContext.getApplication();
    }

    /**
     * Returns null when no Application is available, which makes setLocale return without changing
     * anything.
     */
    protected Context getContext() {
        Application app = getApplication();
        return app != null ? app.getApplicationContext() : null;
    }


    /**
     * 代理类实例化和初始化，业务方不需要处理
     */
    private void onProxysCreate(Context context) {
        // A null context leaves bForeign false and the proxy field untouched, so each forwarder
        // keeps its no-proxy behavior.
        if (context == null) {
            return;
        }
        // Defaults to false when the config value is absent, which selects the domestic class.
        // bForeign is written before loading, so it reflects the config even if the load below
        // fails.
        this.bForeign = AppUtils.getConfigValue(context, "lilith_sdk_is_foreign", false);
        // Example: with the config value true the abroad proxy class name is used; with false or
        // no value the domestic one is used.
        final String clsName = this.bForeign ? "com.galnotra.sdk.abroad.LilithSDKAbroadProxy"
                : "com.galnotra.sdk.domestic.LilithSDKDomesticProxy";
        try {
            Class<?> superCls = LilithSDKInterface.class;
            // Class.forName throws when the chosen class is not on the classpath; the catch below
            // logs that and leaves the proxy field as it was.
            Class<?> cls = Class.forName(clsName);
            // The instance is only created when the loaded class is a LilithSDKInterface subtype;
            // otherwise the field keeps its previous value.
            if (superCls.isAssignableFrom(cls)) {
                // newInstance needs an accessible no-argument constructor, and anything it throws
                // lands in the catch below. When onCreate runs again and loading succeeds, the new
                // instance replaces the old one.
                this.mLilithSDKProxy = (LilithSDKProxy) cls.newInstance();
            }
        } catch (Exception e) {
            // Failures are only logged as warnings; callers get no signal, and forwarding methods
            // then do nothing or return their fallback values.
            LLog.w(TAG, "onProxyCreate:", e);
        }
    }

    private void onProxysDestroy() {
    }

    /**
     * Rewrites the application-level Resources configuration to the given locale. Each null check
     * returns early with no change, so a null locale, missing Application, Resources or
     * Configuration is ignored.
     */
    public void setLocale(Locale locale) {
        if (locale == null) {
            return;
        }
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        if (config == null) {
            return;
        }
        // API 24 and later keep a LocaleList, so besides setting the primary locale the list is
        // replaced with one holding only this locale; older releases have just the locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
        } else {
            config.locale = locale;
        }
        // Writes the changed configuration back into these Resources together with the current
        // display metrics; until this call the edits only live in the Configuration object.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }


    /**
     * Declared abstract again so each concrete SDK class must return its own application
     * identifier.
     */
    @Override
    public abstract String getAppId();

    public abstract String getGameId();

    @Override
    public void startLogin(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startLogin(activity);
            LLog.reportTraceLog("startLogin", "");
        }
    }

    @Override
    public void initFirebaseId(Context context, CommonResultCallback callback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.initFirebaseId(context, callback);
        }
    }

    @Override
    public void getFireBaseID(SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.getFireBaseID(remoteCallback);
        }
    }

    /**
     * Without a proxy the state is unknown, reported as SERVICE_INVALID.
     */
    @Override
    public int isGooglePlayServiceAvailable(Context context) {
        if (this.mLilithSDKProxy != null) {
            return this.mLilithSDKProxy.isGooglePlayServiceAvailable(context);
        }
        return ConnectionResult.SERVICE_INVALID;
    }

    @Override
    public void startLogin(final Activity activity, final int loginType) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startLogin(activity, loginType);
        }
    }

    @Override
    public void startLogin(final Activity activity, final LoginType loginType) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startLogin(activity, loginType);
        }
    }

    @Deprecated
    @Override
    public void startProtocolView(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startProtocolView(activity);
        }
    }


    @Override
    public void startProtocolViewV2Confirm(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startProtocolViewV2Confirm(activity);
            LLog.reportTraceLog("pro_view_2_confirm_s", "protocol", "");
        }
    }

    @Deprecated
    @Override
    public void startProtocolViewV2Ok(Activity activity) {
        LLog.e(TAG, "startProtocolViewV2Ok is Deprecated");
        LLog.reportTraceLog("pro_view_2_confirm_s", "protocol", "startProtocolViewV2Ok is Deprecated");
    }

    @Override
    public void querySkuItemDetails(final String[] skuIdList, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.querySkuItemDetails(skuIdList , remoteCallback);
            // Tracing is wrapped so any exception while building the summary is only logged at
            // debug level, after the query has already gone to the proxy.
            try {
                String skuType = "inapp";
                // Example: {"gold_100","gold_500"} gives "skuType=inapp count=2
                // productIds=[gold_100, gold_500]"; a null array gives "count=0 productIds=null".
                List<String> productIds = skuIdList != null ? Arrays.asList(skuIdList) : null;
                StringBuffer sb = new StringBuffer("skuType=");
                sb.append(skuType).append(" count=").append(productIds == null ? "0" : productIds.size())
                        .append(" productIds=").append(productIds == null ? "null" : productIds);
                LLog.reportTraceLog("query_sku_detail_v5", "pay", sb.toString());
            } catch (Exception e) {
                LLog.d(TAG, "start querySkuItemDetails fail", e);
            }
        }
    }

    @Override
    public void querySkuItemDetailsSub(String[] skuIdList, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.querySkuItemDetailsSub(skuIdList, remoteCallback);
            try {
                String skuType = "subs";
                List<String> productIds = skuIdList != null ? Arrays.asList(skuIdList) : null;
                StringBuffer sb = new StringBuffer("skuType=");
                sb.append(skuType).append(" count=").append(productIds == null ? "0 " : productIds.size())
                        .append(" productIds=").append(productIds == null ? "null" : productIds);
                LLog.reportTraceLog("query_sku_detail_sub_v5", "pay", sb.toString());
            } catch (Exception e) {
                LLog.d(TAG, "start querySkuItemDetailsSub fail", e);
            }
        }
    }

    @Override
    public void getFacebookToken(final Activity activity) {
        this.getThirdPartyToken(activity, LoginType.TYPE_FACEBOOK_LOGIN);
    }

    @Override
    public void getThirdPartyToken(final Activity activity, final LoginType loginType) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.getThirdPartyToken(activity, loginType);
        }
    }

    @Override
    public void setGoogleGoodInfo(String productId, boolean isOfferPersonalized, String notifyUrl) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.setGoogleGoodInfo(productId, isOfferPersonalized, notifyUrl);
            try {
                // Null or empty arguments appear as the literal "null" in the trace only; the
                // proxy already received the original values.
                String strNotifyUrl = TextUtils.isEmpty(notifyUrl) ? "null" : notifyUrl;
                String strProductId = TextUtils.isEmpty(productId) ? "null" : productId;
                StringBuffer sb = new StringBuffer("productId=");
                // Example: productId "p1", true and a null URL produce
                // "productId=p1isOfferPersonalized=truenotify_url=null".
                sb.append(strProductId).append("isOfferPersonalized=")
                        .append(isOfferPersonalized).append("notify_url=").append(strNotifyUrl);
                LLog.reportTraceLog("pay_set_google_info_v5", "pay", sb.toString());
            } catch (Exception e) {
                LLog.d(TAG, "setGoogleGoodInfo fail", e);
            }
        }
    }

    @Override
    public void setPayNotifyUrl(final String url) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.setPayNotifyUrl(url);
            // The URL goes into the trace as given; a null becomes "null" through string
            // concatenation.
            LLog.reportTraceLog("pay_n_f_url_set", "pay", "notify_url=" + url);
        }
    }

    @Deprecated
    @Override
    public void startSwitchAccount(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startSwitchAccount(activity);
            LLog.reportTraceLog("acc_s", "bind", "");
        }
    }

    @Override
    public void startBindAccount(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startBindAccount(activity);
            LLog.reportTraceLog("acc_b", "bind", "");
        }
    }

    @Override
    public void startBindEmail(Activity activity, String account , String code) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startBindEmail(activity,account,code);
            LLog.reportTraceLog("acc_e", "bind", "");
        }
    }

    @Override
    public void startSendEmailCode(Activity activity, String account) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startSendEmailCode(activity,account);
            LLog.reportTraceLog("acc_e", "bind", "");
        }
    }

    @Deprecated
    @Override
    public void startSwitchAccount(final Activity activity, final LoginType loginType) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startSwitchAccount(activity, loginType);
            LLog.reportTraceLog("acc_s", "switch", "login_type=" + loginType);
        }
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {

    }

    @Deprecated
    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.bindLogin(activity, loginType);
        }
    }

    @Override
    public void facebookShareVideo(final Activity activity, final String videoUrl, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookShareVideo(activity, videoUrl, remoteCallback);
        }
    }

    @Override
    public void facebookSharePhoto(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookSharePhoto(activity);
        }
    }

    @Override
    public void facebookSharePhoto(final Activity activity, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookSharePhoto(activity, remoteCallback);
        }
    }

    @Override
    public void facebookSharePhoto(final Activity activity, final String path) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookSharePhoto(activity, path);
        }
    }

    @Override
    public void facebookSharePhoto(final Activity activity, final String path, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookSharePhoto(activity, path, remoteCallback);
        }
    }

    @Override
    public void facebookSharePhoto(final Activity activity, final String path, final String des, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookSharePhoto(activity, path, des, remoteCallback);
        }
    }

    @Override
    public void facebookShareLink(final Activity activity, String strTitle, final String strSummary, final String strPath, String image_url) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookShareLink(activity, strTitle, strSummary, strPath, image_url);
        }
    }

    @Override
    public void facebookShareLink(final Activity activity, final String strTitle, final String strSummary, final String strPath, final String image_url, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookShareLink(activity, strTitle, strSummary, strPath, image_url, remoteCallback);
        }
    }

    @Override
    public void discordShare(Activity activity, int shareType, String message, String path, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.discordShare(activity, shareType, message, path, remoteCallback);
        }
    }

    @Override
    public void instagramShare(Activity activity, int shareType, String path, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.instagramShare(activity, shareType, path, remoteCallback);
        }
    }

    @Override
    public void instagramShareToStories(Activity activity, String path, String pageUrl, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.instagramShareToStories(activity, path, pageUrl, remoteCallback);
        }
    }

    @Override
    public void share(Activity activity, int shareType, String message, String path) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.share(activity, shareType, message, path);
        }
    }

    @Override
    public void twitterShareVideo(Activity activity, String message, String path, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.twitterShareVideo(activity, message, path, remoteCallback);
        }
    }

    @Override
    public void twitterShareText(final Activity activity, String message, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.twitterShareText(activity, message, remoteCallback);
        }
    }

    @Override
    public void twitterSharePhoto(final Activity activity, String fullFilepath, final String message, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.twitterSharePhoto(activity, fullFilepath, message, remoteCallback);
        }
    }

    @Override
    public void facebookGameRequest(Activity activity, String message, String TypeTag, String objectID, String
            title, int reqCount, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookGameRequest(activity, message, TypeTag, objectID, title, reqCount, remoteCallback);
        }
    }

    @Override
    public void facebookPullGameRequests(String requestId, int reqCount, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookPullGameRequests(requestId, reqCount, remoteCallback);
        }
    }

    @Override
    public void facebookQueryFriends(final Activity activity, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.facebookQueryFriends(activity, remoteCallback);
        }
    }

    @Override
    public boolean isWechatInstalled() {
        if (this.mLilithSDKProxy != null) {
            return this.mLilithSDKProxy.isWechatInstalled();
        }
        return false;
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatSharePhoto(activity, scene);
            LLog.reportTraceLog("share_wechat_photo", "type=" + scene);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene, String path) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatSharePhoto(activity, scene, path);
            // The trace includes the file path exactly as given, including a null.
            LLog.reportTraceLog("share_wechat_photo", "type=" + scene + ",file_path=" + path);
        }
    }

    @Override
    public void wechatShareText(Activity activity, String title, String text, String extInfo, int scene) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareText(activity, title, text, extInfo, scene);
            // extInfo is forwarded to the proxy but left out of the trace detail.
            LLog.reportTraceLog("share_wechat_text", "title=" + title + ",desc=" + text + ",type=" + scene);
        }
    }

    @Override
    public void wechatShareVideo(Activity activity, String title, String text, String filePath, int scene) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareVideo(activity, title, text, filePath, scene);
            LLog.reportTraceLog("share_wechat_video", "title=" + title + ",desc=" + text + ",video_url=" + filePath + ",type=" + scene);
        }
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String text, String url, int scene) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareUrl(activity, title, text, url, scene);
            LLog.reportTraceLog("share_wechat_url", "title=" + title + ",desc=" + text + ",url=" + url + ",type=" + scene);
        }
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String text, String url, int scene, String imgUrl) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareUrl(activity, title, text, url, scene, imgUrl);
            LLog.reportTraceLog("share_wechat_url", "title=" + title + ",desc=" + text + ",url=" + url + ",type=" + scene);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatSharePhoto(activity, scene, remoteCallback);
            // This callback overload adds the "share" category to the trace, unlike the overload
            // without a callback.
            LLog.reportTraceLog("share_wechat_photo", "share", "type=" + scene);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene, String path, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatSharePhoto(activity, scene, path, remoteCallback);
        }
    }

    @Override
    public void wechatShareText(Activity activity, String title, String text, String extInfo, int scene, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareText(activity, title, text, extInfo, scene, remoteCallback);
            // The event name here is "share_we_text", not the "share_wechat_text" used by the
            // overload without a callback, so trace queries need both names.
            LLog.reportTraceLog("share_we_text", "title=" + title + ",desc=" + text + ",type=" + scene);
        }
    }

    @Override
    public void wechatShareVideo(Activity activity, String title, String text, String filePath, int scene, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareVideo(activity, title, text, filePath, scene, remoteCallback);
            LLog.reportTraceLog("share_we_vid", "share",
                    "title=" + title + ",desc=" + text + ",video_url=" + filePath + ",type=" + scene);
        }
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String text
            , String url, int scene, SDKRemoteCallback remoteCallback, String imgUrl) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.wechatShareUrl(activity, title, text, url, scene, remoteCallback, imgUrl);
            LLog.reportTraceLog("share_we_url", "share",
                    "title=" + title + ",desc=" + text + ",url=" + url + ",type=" + scene);
        }
    }

    @Override
    public boolean isQQInstalled() {
        if (this.mLilithSDKProxy != null) {
            return this.mLilithSDKProxy.isQQInstalled();
        }
        return false;
    }

    @Override
    public void qqShareApp(Activity activity, String title, String description, String path, String imageUrl, int shareType, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.qqShareApp(activity, title, description, path, imageUrl, shareType, remoteCallback);
            // In the trace, path is written as "url", description as "summary" and shareType as
            // "ext_int".
            LLog.reportTraceLog("share_qq_app", "share",
                    "title=" + title + ",image_url=" + imageUrl + ",ext_int=" + shareType + ",url=" + path + ",summary=" + description);
        }
    }

    @Override
    public void qqSharePhoto(Activity activity, String fullFilepath, String title, int shareType, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.qqSharePhoto(activity, fullFilepath, title, shareType, remoteCallback);
            // title is written under "back_appName" and the file path under "url".
            LLog.reportTraceLog("share_qq_pho", "share", "back_appName=" +
                    title + ",ext_int=" + shareType + ",url=" + fullFilepath);
        }
    }

    @Override
    public void qqShareDefault(Activity activity, String filePath, String title, String description, String imageUrl, String appName, int shareType, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.qqShareDefault(activity, filePath, title, description, imageUrl, appName, shareType, remoteCallback);
            // Every argument except activity and remoteCallback appears in the trace, with
            // filePath written as "target_url".
            LLog.reportTraceLog("share_qq_def", "share",
                    "target_url=" + filePath + ",title=" + title + ",summary=" + description + ",image_url=" + imageUrl
                            + ",back_app_name=" + appName + ",ext_int=" + shareType);
        }
    }

    @Override
    public void qqShareQZONE(Activity activity, String title, String description, String path, ArrayList<String> images, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.qqShareQZONE(activity, title, description, path, images, remoteCallback);
            // The images list is forwarded but not traced.
            LLog.reportTraceLog("share_qq_qz", "share",
                    "title=" + title + ",summary=" + description + ",url=" + path + "");
        }
    }

    @Override
    public void initWeibo(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.initWeibo(activity);
        }
    }

    @Override
    public void weiboShareDefault(Activity activity, String message, String imagePath, String hashTag, WBWebObject
            wbWebObject, WBSuperGroupObject wbSGObject, ArrayList<String> imagePathList, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboShareDefault(activity, message, imagePath, hashTag, wbWebObject, wbSGObject, imagePathList, remoteCallback);
        }
    }

    @Override
    public void weiboShareText(Activity activity, String weiboContent, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboShareText(activity, weiboContent, remoteCallback);
        }
    }

    @Override
    public void weiboSharePhoto(final Activity activity, final String fullFilepath, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboSharePhoto(activity, fullFilepath, remoteCallback);
        }
    }

    @Override
    public void weiboSharePhoto(final Activity activity, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboSharePhoto(activity, remoteCallback);
        }
    }

    @Override
    public void weiboShareVideo(Activity activity, String fullFilepath, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboShareVideo(activity, fullFilepath, remoteCallback);
        }
    }

    @Override
    public void weiboShareUrl(Activity activity, WBWebObject wbWebObject, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboShareUrl(activity, wbWebObject, remoteCallback);
        }
    }

    @Override
    public void weiboShareMultiImage(Activity activity, ArrayList<String> imageUriList, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboShareMultiImage(activity, imageUriList, remoteCallback);
        }
    }

    @Override
    public void weiboShareSuperGroup(Activity activity, WBSuperGroupObject wbSGObject, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.weiboShareSuperGroup(activity, wbSGObject, remoteCallback);
        }
    }

    @Override
    public void acquireThirdPartyUserInfo(LoginType type, SDKRemoteCallback remoteCallback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.acquireThirdPartyUserInfo(type, remoteCallback);
        }
    }

    @Override
    public void startIdCertification(final Activity activity) {
        if (this.mLilithSDKProxy != null) {
            // Records the "id_start" trace with an empty detail after forwarding.
            this.mLilithSDKProxy.startIdCertification(activity);
            LLog.reportTraceLog("id_start", "IdCertification", "");
        }
    }


    @Override
    public void reportOnCreate(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportOnCreate(activity);
        }
    }

    @Override
    protected void reportOnCreate(Activity activity, boolean unused) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportOnCreate(activity);
        }
    }

    @Override
    public void reportStart(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportStart(activity);
        }
    }

    @Override
    public void reportStop(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportStop(activity);
        }
    }

    @Override
    public void reportResume(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportResume(activity);
        }
    }

    @Override
    public void reportPause(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportPause(activity);
        }
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportOnNewIntent(activity, intent);
        }
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.reportKeyUpEvent(activity, keyCode, event);
        }
    }

    /**
     * False before onCreate, or when onCreate received a null Application.
     */
    public boolean isForeign() {
        return this.bForeign;
    }

    @Override
    public boolean joinQQGroup(Activity activity, String qqGroupKey) {
        if (this.mLilithSDKProxy != null) {
            return this.mLilithSDKProxy.joinQQGroup(activity, qqGroupKey);
        }
        return false;
    }

    @Override
    public String getFirebaseToken() {
        if (this.mLilithSDKProxy != null) {
            return this.mLilithSDKProxy.getFirebaseToken();
        }
        return "";
    }

    @Override
    public void startBindEmailUseSDK(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startBindEmailUseSDK(activity);
        }
    }

    @Override
    public void queryThirdPartUserInfo() {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.queryThirdPartUserInfo();
        }
    }

    @Override
    public void startBindPhone(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startBindPhone(activity);
        }
    }

    @Override
    public void showPersonalInfo(Activity activity, EnvInfo envInfo) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.showPersonalInfo(activity, envInfo);
        }
    }

    @Override
    public void showThirdShareInfo(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.showThirdShareInfo(activity);
        }
    }

    @Override
    public void showCaptcha(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.showCaptcha(activity);
        }
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.showSwitchAccount(activity);
        }
    }

    @Override
    public void initOAid(Context context, CommonResultCallback callback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.initOAid(context, callback);
        }
    }

    /**
     * 加载自定义数据
     */
    @Override
    public void loadCustomData() {
        // Does nothing when the proxy is missing.
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.loadCustomData();
        }
    }
    /**
     * 保存自定义数据
     * @param map 自定义参数
     */
    @Override
    public void saveCustomData(Map<String, String> map) {
        // The map is handed over as is, with no null check here.
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.saveCustomData(map);
        }
    }
    /**
     * 删除自定义数据
     */
    @Override
    public void deleteCustomData() {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.deleteCustomData();
        }
    }
    /**
     * 拉取实验信息
     */
    @Override
    public void getLABParams(String goodsId, String goodsType, String abtestParam) {
        // All three strings go to the proxy unchanged; this void method returns nothing to the
        // caller.
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.getLABParams(goodsId, goodsType, abtestParam);
        }
    }

    @Override
    public void queryDeviceIdIsRegister(DeviceQueryCallback callback) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.queryDeviceIdIsRegister(callback);
        }
    }

    /**
     * Public but not an override; returns an empty string without a proxy and passes the argument
     * through unchanged otherwise.
     */
    public String getForceUpdateUrl(String agrs) {
        if (this.mLilithSDKProxy != null) {
            return this.mLilithSDKProxy.getForceUpdateUrl(agrs);
        }
        return "";
    }

    @Override
    public void startCancelAccount(Activity activity) {
        if (this.mLilithSDKProxy != null) {
            this.mLilithSDKProxy.startCancelAccount(activity);
        }
    }
}
