/*
 * Defines the SDK's contract for login, payment, event reporting, social sharing, verification and
 * account features as an abstract class with no fields. Most methods throw LilithSDKException with
 * the same message, so any feature a concrete subclass does not override fails at the call site
 * instead of silently doing nothing. A few methods have working defaults instead. showChannelExit
 * reports an unsupported error through its callback, and showCollegeVerification logs a warning
 * and reports failure. showCaptcha with a URL does nothing, and the environment-id, channel-name
 * and channel-exit queries return an empty list, "unknown" and false.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.base.manager.HeimdallrCaptchaManager;
import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.payment.LLHPayParams;
import com.galnotra.sdk.payment.LLHPayWay;
import com.galnotra.sdk.payment.cashier.CashierProductInfo;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.galnotra.sdk.payment.iap.IapProductDetail;
import com.galnotra.sdk.payment.iap.IapProductType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * LilithSDK core methods interface
 */
public abstract class LilithSDKInterface {

    /**
     * 异步获取OAID
     */
    public void initOAid(final Context context, final CommonResultCallback callback) {
        // The default body throws the unchecked LilithSDKException, so a subclass must override
        // this before the callback can ever be reached; most methods below follow the same
        // pattern.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 异步获取FirebaseId
     */
    public void initFirebaseId(final Context context, final CommonResultCallback callback) {
        // No callback is invoked on this path, so the exception raised synchronously is the only
        // outcome a caller sees until a subclass overrides it.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 返回Google Play Service状态
     * @param context
     * @return
     */
    public int isGooglePlayServiceAvailable(Context context) {
        // Declared to return an int status, but the base throws before producing one, so callers
        // cannot use it as a fallback check.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 异步获取Firebase Id
     */
    public void getFireBaseID(SDKRemoteCallback sdkRemoteCallback) {
        // Reports through SDKRemoteCallback instead of the CommonResultCallback used by
        // initFirebaseId; the two throw independently and must each be overridden.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动用户登陆
     * @param activity
     */
    public void startLogin(Activity activity) {
        // Each startLogin overload has its own throwing body, so overriding this one does not make
        // the int or LoginType forms usable.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 按登录类型启动用户登陆
     * @param activity
     * @param loginType
     */
    public void startLogin(Activity activity, int loginType) {
        // The login type arrives as a raw int with no range check at this level; any validation
        // belongs to the overriding class.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 按登录类型启动用户登陆
     * @param activity
     * @param loginType
     */
    public void startLogin(Activity activity, LoginType loginType) {
        // Enum-typed counterpart of the int overload; neither delegates to the other here.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 设置审核模式
     * @param audit
     */
    public void setAudit(boolean audit) {
        // No field stores the audit flag in this class, so any state set through this setter must
        // be kept by the subclass.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动用户支付
     * @param activity
     * @param productId
     * @param payload
     * @deprecated
     */
    @Deprecated
    public void startPay(Activity activity, String productId, String payload) {
        // Deprecated form without the report argument; it does not forward to the four-argument
        // overload, so both throw independently.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动支付
     * @param activity
     * @param productId
     * @param payload
     * @param report
     */
    public void startPay(Activity activity, String productId, String payload, String report) {
        // Takes the same arguments as the deprecated overload plus a report string, and is the
        // only undeprecated positional startPay form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动用户订阅支付
     * @param activity
     * @param productId
     * @param payload
     * @deprecated
     */
    @Deprecated
    public void startPaySubscription(Activity activity, String productId, String payload) {
        // Subscription counterpart of the deprecated three-argument startPay, throwing in the same
        // way.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动订阅支付
     * @param activity
     * @param productId
     * @param payload
     * @param report
     */
    public void startPaySubscription(Activity activity, String productId, String payload, String report) {
        // Four-argument subscription form; as with the one-time purchase pair, the deprecated
        // sibling does not delegate here.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动支付，指定支付渠道
     * @param activity
     * @param iapChannel
     * @param productId
     * @param payload
     * @param report
     * @deprecated
     */
    @Deprecated
    public void startPay(Activity activity, int iapChannel, String productId, String payload, String report) {
        // Adds an int iapChannel ahead of the product id; the channel value is not checked in this
        // class.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动支付，渠道需要支持才可使用
     * @param activity
     * @param iapChannel
     * @param productId
     * @param payload
     * @param outRoleChannel
     * @param outRoleId
     * @deprecated
     */
    @Deprecated
    public void startPay(Activity activity, int iapChannel, String productId, String payload,
                         String outRoleChannel, String outRoleId) {
        // Extends the channel overload with outRoleChannel and outRoleId, still without delegating
        // to any shorter form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动支付，支持区服信息
     * @param activity
     * @param iapChannel
     * @param productId
     * @param payload
     * @param outRoleChannel
     * @param outRoleId
     * @param roleName
     * @deprecated
     */
    @Deprecated
    public void startPay(Activity activity, int iapChannel, String productId, String payload,
                         String outRoleChannel, String outRoleId, String roleName) {
        // Adds roleName to the previous parameter list; every startPay overload up to here is
        // deprecated apart from the four-argument one.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动支付，支持区服信息
     * @param activity
     * @param iapChannel 支付渠道
     * @param productId 商品ID
     * @param payload 透传信息
     * @param serverId 区服ID
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param extt 透传字段
     * @deprecated
     */
    @Deprecated
    public void startPay(Activity activity, int iapChannel, String productId, String payload,
                         String serverId, String roleId, String roleName, String extt) {
        // Replaces the role-channel pair with serverId and roleId and appends extt, giving the
        // longest positional form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动支付
     * @param activity
     * @param params
     * @return
     */
    public boolean startPay(Activity activity, LLHPayParams params) {
        // The only startPay overload with a return value, but the boolean is never produced here
        // because the base throws first.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Replies through a ResultCallback whose second type argument is Kotlin's Unit; the default
     * throws without ever calling the callback.
     */
    public void getCashierConfig(ResultCallback<LLHStoreKitCashierConfig, Unit> callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Takes a list of product ids and answers with a list of CashierProductInfo; the base throws
     * before reading the list, so empty or null lists are not handled at this level.
     */
    public void getCashierProductInfo(List<String> productIds,
                                      ResultCallback<List<CashierProductInfo>, Unit> callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * A synchronous getter, unlike the callback-based cashier queries above; it throws rather than
     * returning null.
     */
    public LLHPayWay getActivePayWay() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 退出游戏通知渠道，默认回调 -13 渠道不支持
     */
    public void showChannelExit(Activity activity, final ResultCallback<Integer, Unit> callback) {
        // Builds a CallResult.Error with ERR_UNSUPPORTED, a fixed message and a null third
        // argument, and passes it to onComplete synchronously on the calling thread. The callback
        // is dereferenced without a null check, so it must be non-null here.
        callback.onComplete(new CallResult.Error<>(ErrorConstants.ERR_UNSUPPORTED, "no channel support showGameExit", null));
    }

    /**
     * 支付sdk 使用，新版查询商品信息接口
     */
    public void queryProductDetailsAsync(IapProductType type,
                                                List<String> productList,
                                                ResultCallback<List<IapProductDetail>, Unit> callback) {
        // Follows the same ResultCallback-with-Unit shape as the cashier queries, taking an
        // IapProductType alongside the id list; the default throws.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 游戏内上报角色信息
     * @param activity
     * @param dataType
     * @param bean
     */
    public void reportRoleInfo(Activity activity, int dataType,
                                        RoleInfo bean) {
        // dataType is a plain int passed next to the RoleInfo bean; no mapping of its values
        // exists in this class.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 告诉SDK，Google支付针对某个商品是否是包月的, about subscription
     * @param productId
     * @param isMonth
     * @param mothToken
     */
    public void setGoogleGoodInfo(String productId, boolean isMonth,
                                           String mothToken) {
        // Three values describe one product, and the base stores none of them.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 设置支付异步通知地址
     * @param payNotifyUrl
     */
    public void setPayNotifyUrl(String payNotifyUrl) {
        // No URL is kept here, so a subclass must both override this method and persist the value.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Deprecated along with the V2 Ok variant below, which leaves startProtocolViewV2Confirm as
     * the only undeprecated protocol entry point.
     */
    @Deprecated
    public void startProtocolView(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void startProtocolViewV2Confirm(Activity activity){
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Deprecated
    public void startProtocolViewV2Ok(Activity activity){
        throw new LilithSDKException("Invalid method invocation...");
    }
    /**
     * 异步请求商品的价格，详情
     * @param skuList       商品id列表
     * @param request
     */
    @Deprecated
    public void querySkuItemDetails(String[] skuList, SDKRemoteCallback request) {
        // Deprecated array-based query that answers through SDKRemoteCallback, unlike the typed
        // ResultCallback of queryProductDetailsAsync.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 异步请求订阅商品的价格，详情
     * @param skuList       订阅商品id列表
     * @param request
     */
    @Deprecated
    public void querySkuItemDetailsSub(String[] skuList, SDKRemoteCallback request) {
        // Subscription twin of querySkuItemDetails with the same SDKRemoteCallback reply.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动账号切换
     * @param activity
     */
    public void startSwitchAccount(Activity activity) {
        // Plain switch without a login type; the LoginType overload further down has its own
        // separate throwing body.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 切换或者绑定账号
     */
    public void switchOrLinkAccount(Activity activity){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 绑定账号页面
     */
    public void startBindAccount(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 绑定邮箱
     * @param activity
     */
    public void startBindEmail(Activity activity, String email, String code) {
        // Takes the address and a code in one call; startSendEmailCode below is the separate entry
        // that takes only the address.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void startSendEmailCode(Activity activity, String email){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 根据账号类型切换账号
     * @param activity
     * @param loginType
     */
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        // Typed counterpart of the activity-only startSwitchAccount; neither delegates to the
        // other.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 第三方账号直接登陆
     * @param activity
     * @param loginType
     */
    public void bindLogin(Activity activity, LoginType loginType) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 获取SDK登入当前用户的数据
     * @return
     */
    public User queryCurrentUser() {
        // Returns a User synchronously; queryCurrentUserInfo returns the separate UserInfo type,
        // and both throw here.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 获取SDK登入当前用户的数据
     * @return
     */
    public UserInfo queryCurrentUserInfo() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 查询第三方账号用户信息
     */
    public void queryThirdPartUserInfo() {
        // Declares no parameters, callback or return value, so this signature gives the caller
        // nothing back directly.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Is auto-login enabled
     * @return
     */
    public boolean isAutoLoginSupported() {
        // A boolean query; the base throws rather than returning false.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 返回当前登入用户是否是新注册用户
     * @return
     */
    public boolean isCurrentUserNewReg() {
        // A boolean about the logged-in user that throws here instead of defaulting to false.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 用户登出
     * @return
     */
    public boolean logout() {
        // Would report an outcome as a boolean in a subclass; the base throws rather than
        // returning false.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 上报事件
     */
    @Deprecated
    public boolean reportToLilith(String event, String... keyValuePairs) {
        // keyValuePairs is varargs, so the event may be followed by zero or more strings; the base
        // throws before looking at them.
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Deprecated
    public boolean reportToLilithImmediate(String event, String... keyValuePairs) {
        // Same varargs shape as reportToLilith, and also deprecated.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Takes the report as one string instead of varargs pairs; this and reportGameDebugEvent are
     * the undeprecated reporting forms.
     */
    public boolean reportJsonToLilithImmediate(String event, String report) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Adds an int severity, and no range is enforced at this level.
     */
    public boolean reportGameDebugEvent(String event, String report, int severity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * SDK统计使用，在Activity对应生命周期中调用
     * @param activity
     */
    public void reportResume(Activity activity) {
        // These lifecycle hooks throw in this class, but LilithSDKProxy overrides every public one
        // as a no-op.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Pause hook with the same throwing default as reportResume.
     */
    public void reportPause(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Start hook, also a no-op in LilithSDKProxy.
     */
    public void reportStart(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * The public one-argument form does not forward to the protected overload below.
     */
    public void reportOnCreate(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * This protected form with sbapk is not overridden by LilithSDKProxy, so it still throws for
     * subclasses that do not supply it.
     */
    protected void reportOnCreate(Activity activity, boolean sbapk) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Stop hook, paired with reportStart.
     */
    public void reportStop(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Receives the new Intent as it is delivered to the activity.
     */
    public void reportOnNewIntent(Activity activity, Intent intent) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Mirrors the activity's key-up arguments: the key code and the KeyEvent.
     */
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Facebook分享
     * @param activity
     * @param path
     * @param callback
     */
    public void facebookShareVideo(Activity activity, final String path,
                                            final SDKRemoteCallback callback) {
        // Takes a video path plus an SDKRemoteCallback; the photo overloads below range from
        // activity-only up to path, caption and callback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Five facebookSharePhoto overloads follow, adding a callback, a path, or a path plus caption;
     * none delegates to another, so each must be overridden on its own.
     */
    public void facebookSharePhoto(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, String path) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, String path, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, String path, String caption, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Link sharing comes in two shapes: this one with quote, appName and appScheme and no
     * callback, and the next with task, description and a callback.
     */
    public void facebookShareLink(Activity activity, String contentUrl, String quote, String appName, String appScheme) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookShareLink(Activity activity, String contentUrl, String appName, String task, String description,
                                  final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * contentType is an int code shared by discordShare, instagramShare and share, and this class
     * defines no values for it.
     */
    public void discordShare(Activity activity, int contentType, String filePath, String shareBody,
                             final SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void instagramShare(Activity activity, int contentType, String filePath, SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Stories variant takes a file path and storyAppName but no contentType, unlike
     * instagramShare.
     */
    public void instagramShareToStories(Activity activity, String filePath, String storyAppName,final SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Generic share with no callback, so this signature gives no declared way to report the
     * outcome.
     */
    public void share(Activity activity, int contentType, String filePath, String shareBody){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Twitter分享
     */
    public void twitterShareVideo(Activity activity, String book_name, String imgUrl,
                                  SDKRemoteCallback callback){
        // Takes book_name and imgUrl strings together with the callback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Text-only twitter share; the text is passed as given.
     */
    public void twitterShareText(Activity activity, final String text, SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void twitterSharePhoto(Activity activity, final String imageUrl, String text, final SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * facebook玩家之间群组消息分享，弹出选择好友菜单
     * @param activity
     * @param title 标题，必传
     * @param cusText 消息内容，必传
     * @param showUserIds 指定邀请用户，非必传
     * @param imageUrl 标题图片，非必传
     * @param style 消息类型，非必传
     * @param callback 回调，非必传
     */
    public void facebookGameRequest(Activity activity, String title, String cusText, String showUserIds,
                                    String imageUrl, int style, SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * facebook 拉取消息
     * @param requestId 消息id
     * @param type      1 删除消息，2 打开消息
     * @param callback
     */
    public void facebookPullGameRequests(String requestId, int type, SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * facebook 查询好友
     * @param activity
     * @param callback
     */
    public void facebookQueryFriends(Activity activity, SDKRemoteCallback callback){
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 微信分享图片
     * @param activity
     * @param scene
     */
    public void wechatSharePhoto(Activity activity, int scene) {
        // scene is an int with no mapping here; each callback-free wechat overload below has a
        // twin taking an SDKRemoteCallback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 微信分享图片
     * @param activity
     * @param scene
     * @param path
     */
    public void wechatSharePhoto(Activity activity, int scene, String path) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 微信好友分享
     * @param activity
     * @param title
     * @param description
     * @param linkUrl
     * @param scene
     */
    public void wechatShareText(Activity activity, final String title,
                                         final String description, final String linkUrl, int scene) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 微信好友分享
     * @param activity
     * @param title
     * @param description
     * @param videoUrl
     * @param scene
     */
    public void wechatShareVideo(Activity activity, final String title,
                                 final String description, final String videoUrl, int scene) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 微信好友分享
     * @param activity
     * @param title
     * @param description
     * @param url
     * @param scene
     */
    public void wechatShareUrl(Activity activity, String title, String description, String url, int scene) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 微信好友分享
     * @param activity
     * @param title
     * @param description
     * @param url
     * @param scene
     */
    public void wechatShareUrl(Activity activity, String title, String description, String url, int scene, String localPath) {
        throw new LilithSDKException("Invalid method invocation...");
    }
    /**
     * Callback-taking twin of the activity-and-scene overload; both throw.
     */
    public void wechatSharePhoto(Activity activity, int scene, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatSharePhoto(Activity activity, int scene, String path, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareText(Activity activity, final String title,
                                         final String description, final String linkUrl, int scene, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareVideo(Activity activity, final String title,
                                 final String description, final String videoUrl, int scene, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * In this twin the callback comes before localPath, while the callback-free version ends with
     * localPath, so argument order differs between the two.
     */
    public void wechatShareUrl(Activity activity, String title, String description,
                               String url, int scene, SDKRemoteCallback callback, String localPath) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * shareQQType is an int with no mapping defined in this class.
     */
    public void qqShareApp(Activity activity, String title, String content,
                           String target, String appName, int shareQQType, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void qqSharePhoto(Activity activity, String path, String target, int shareQQType, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }
    /**
     * QQ分享
     * @param activity
     * 分享appName
     * 分享标题
     * 分享概要
     * 这条分享消息被好友点击后的跳转URL
     * 分享图片的URL或者本地路径
     * 分享类型
     * SDKRemoteCallback 是否分享成功
     */
    public void qqShareDefault(Activity activity, String appName, String title, String content , String target, String imageUrl
            , int shareQQType, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * QQ空间分享
     */
    public void qqShareQZONE(Activity activity, String title, String content, String target, ArrayList<String> imageUrl,
                             SDKRemoteCallback callback) {
        // imageUrl here is an ArrayList of strings, unlike the single string taken by
        // qqShareDefault.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 初始化
     * @param activity
     */
    public void initWeibo(Activity activity) {
        // Holds no state in this class, so the weibo share calls that follow do not check whether
        // it ran.
        throw new LilithSDKException("Invalid method invocation...");
    }
    /**
     * Takes text, image, web object, super group and extra images together; the single-purpose
     * weibo methods below each take one of these.
     */
    public void weiboShareDefault(final Activity activity, final String title, final String description,
                                           final String imageUrl, final WBWebObject webObject, final WBSuperGroupObject superGroupObject,
                                           ArrayList<String> moreImageUrl, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboShareText(final Activity activity, final String text, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboSharePhoto(final Activity activity, final String path, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboSharePhoto(final Activity activity, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboShareVideo(final Activity activity, final String path, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboShareUrl(final Activity activity, WBWebObject webObject, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboShareMultiImage(final Activity activity, ArrayList<String> moreImageUrl, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void weiboShareSuperGroup(final Activity activity, WBSuperGroupObject superGroupObject, final SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 获取第三方账号用户信息
     */
    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback callback) {
        // Callback-based counterpart of queryThirdPartUserInfo, taking the LoginType to query.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void startIdCertification(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Activity结果回调
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results must be forwarded here in a subclass, since the base throws for every
        // request code.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 是否安装 WeChat
     * @return
     */
    public boolean isWechatInstalled() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 返回appId
     * @return
     */
    public String getAppId() {
        // A subclass returns the app id as a String; no default id exists at this level.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 返回SDK 是否是Debug Mode
     * @return
     */
    @Deprecated
    public boolean isDebugMode() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 是否安装了QQ
     * @return
     */
    public boolean isQQInstalled() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动验证页面
     * @param activity
     * @param playerId
     * @param name
     * @param socialNumber
     * @param phoneNumber
     */
    public void startVerifyService(Activity activity, String playerId, String name, String socialNumber, String phoneNumber) {
        // Identity fields arrive as plain strings, and none are validated in this class.
        throw new LilithSDKException("Invalid method invocation...");
    }


    /**
     * 大学适龄验证页面，默认回调不支持
     * @param activity
     * @param sdkRemoteCallback
     */
    public void showCollegeVerification(Activity activity, SDKRemoteCallback sdkRemoteCallback) {
        LLog.w("LilithSDK", "showCollegeVerification unsupported");
        // A null callback is allowed; the method then only logs and returns.
        if (sdkRemoteCallback != null) {
            // Reports failure with code 10020301 and a null Bundle, so receivers must not assume
            // the data argument is non-null.
            sdkRemoteCallback.onResult(false, 10020301, null);
        }
    }

    /**
     * 获取 firebase token
     * @return
     */
    public String getFirebaseToken() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Deprecated
    public void startCodeTest(Activity activity, String ticket) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * old facebook login api
     * @param activity
     */
    public void getFacebookToken(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 请求第三方token
     * @param activity
     * @param loginType
     */
    public void getThirdPartyToken(Activity activity, LoginType loginType) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 设置vip登录模式
     * @param isVip
     */
    public void openVipMode(boolean isVip) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 生成二维码
     * @param width
     * @param height
     */
    public void generateQRCode(int width, int height) {
        // width and height are plain ints; the base checks neither for zero or negative values and
        // returns nothing.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 加入QQ群
     * @param activity
     * @param groupId
     * @return
     */
    public boolean joinQQGroup(Activity activity, String groupId) {
        // Returns a boolean in a subclass; the base throws instead of returning false.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 使用SDK页面绑定邮箱
     * @param activity
     */
    public void startBindEmailUseSDK(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动绑定手机页面
     * @param activity
     */
    public void startBindPhone(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 打开个人信息中心页面
     * @param activity
     */
    public void showPersonalInfo(Activity activity, EnvInfo envInfo) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 打开第三方好友列表
     * @param activity
     */
    public void showThirdShareInfo(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 打开验证码页面
     * @param activity
     */
    public void showCaptcha(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 验证码验证
     * @param activity
     * @param url
     * @param listener
     */
    public void showCaptcha(Activity activity, String url, HeimdallrCaptchaManager.HeimCaptchaCallback listener) {
    }

    /**
     * 显示切换账号弹窗
     * @param activity
     */
    public void showSwitchAccount(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Takes a string-to-string map, while loadCustomData and deleteCustomData below take nothing
     * and declare no callback or return value.
     */
    public void saveCustomData(Map<String, String> map) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void loadCustomData() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void deleteCustomData() {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Three strings with no result channel declared.
     */
    public void getLABParams(String bundleName, String versionName, String subject) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 扫码登录
     * @param activity
     */
    public void startScanLogin(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 查询设备是否已注册
     */
    public void queryDeviceIdIsRegister(DeviceQueryCallback clientCallback) {
        // Answers through DeviceQueryCallback; the default throws without invoking it.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动注销账号流程
     * @param activity
     */
    public void startCancelAccount(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 获取可用的环境Id
     * @return
     */
    public List<String> getAvailableEnvIds() {
        // Returns a new empty ArrayList on each call, never null, so callers may add to it without
        // affecting later calls.
        return new ArrayList<String>();
    }

    /**
     * 获取运行时渠道名
     * @return
     */
    public String getRuntimeChannelName() {
        // Fixed fallback string rather than null, so callers can log or compare it without a null
        // check.
        return "unknown";
    }

    /**
     * Defaults to false, which matches the unsupported-error default of showChannelExit.
     */
    public boolean needShowChannelExit() {
        return false;
    }

}
