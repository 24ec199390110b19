/*
 * Drives Google Play in-app and subscription payments for the SDK by linking a shared
 * BillingManager, which talks to the Play store, with a GooglePayHandler, which sends order
 * requests to the game's server. A purchase first asks the server for a lilith order id, then
 * launches the store flow, then sends a delivery or confirm request. A refresh job runs on login
 * and on main-activity resume. It queries unfinished store purchases, reconfirms those that
 * already carry an order id, and caches order-less gift and rew goods in ooapCachedOrders. Those
 * cached goods wait until invoke("consumePurchased") claims them.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.account.base.observer.LoginObserver;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.BillingManager;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayHandler;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.GoogleRequestUtils;
import com.galnotra.sdk.base.strategy.pay.google.util.ReportPointHelper;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.payment.report.PaymentReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Manager wired to the SDK lifecycle: onCreate registers the login and resume observers and opens
 * the store connection, onDestroy unregisters them. Most work arrives through public methods or
 * through invoke, which dispatches on a method-name string.
 */
public class GooglePayManager extends BaseManager {
    private static final String TAG = "GooglePayManager";

    /**
     * Created lazily from HandlerFactory by every method that sends a server request, and cleared
     * in onDestroy, so each such method re-checks it for null before use.
     */
    private GooglePayHandler payHandler;
    /**
     * Static, so one store connection is shared by every instance of this manager;
     * initBillingManagerConnection creates it on first use and every store-facing method calls
     * that first.
     */
    private static BillingManager billingManager;
    /**
     * Bundle key for the store error message that queryItems returns to its caller when a product
     * query fails.
     */
    public static final String KEY_QUERY_DEBUG_MESSAGE = "query_debug_message";
    /**
     * Bundle key for the store error code, stored as a string, in the same failure bundle.
     */
    public static final String KEY_QUERY_STORE_ERROR_CODE = "query_store_error_code";
    // ooap商品缓存
    private static Map<String, GoogleOrder> ooapCachedOrders = new ConcurrentHashMap<>();
    // 特殊商品缓存
    private static Map<String, GoogleOrder> specialGoods = new ConcurrentHashMap<>();

    /**
     * Last consumePurchased call time, taken from SystemClock.elapsedRealtime; it is updated on
     * every call, even on calls that get dropped.
     */
    private static long mLastClick = 0;
    /**
     * Minimum gap in milliseconds between consumePurchased calls that actually run.
     */
    private static final long mClickInterval = 1000;
    /**
     * Wall-clock time, from System.currentTimeMillis, of the last refreshUnHandledPurchase call
     * that was accepted.
     */
    private static long mLastUnhandledClick = 0;
    /**
     * Calls to refreshUnHandledPurchase that come within this many milliseconds of the last
     * accepted one are dropped.
     */
    private static final long mClickUnhandledInterval = 5000;

    // 已拉起支付的lilith订单号，防止重复拉起
    private List<String> orderIdList = new CopyOnWriteArrayList<>();
    /**
     * On each resume of the main activity, retries unfinished purchases, but only if a user is
     * signed in. It also re-queries the billing config with no callback, whether or not a user is
     * signed in.
     */
    private final MainActivityLifeCycleObserver mMainActivityLifeCycleObserver = new MainActivityLifeCycleObserver() {

        @Override
        protected void onMainActivityResume() {
            if (currentUser() != null) {
                refreshUnHandledPurchase();
            }
            getBillingConfig(null);
        }

    };

    /**
     * Creates the shared BillingManager and starts its service connection only once; later calls
     * find the static field set and do nothing, so callers can call this before every store use.
     */
    private void initBillingManagerConnection() {
        if(billingManager == null) {
            billingManager = new BillingManager(mSDKContext);
            billingManager.startServiceConnection(null);
        }
    }

    /**
     * Opens the store connection before registering observers, so a resume or login event that
     * fires right after registration finds billingManager already set.
     */
    @Override
    public void onCreate() {
        initBillingManagerConnection();
        Observables.getInternal().addObserver(mLoginObserver);
        Observables.getInternal().addObserver(mMainActivityLifeCycleObserver);
    }

    /**
     * Drops the request handler and tears down the store connection, then unregisters both
     * observers so no more refreshes are triggered.
     */
    @Override
    public void onDestroy() {
        payHandler = null;
        if(billingManager != null) {
            billingManager.destroy();
        }
        Observables.getInternal().deleteObserver(mLoginObserver);
        Observables.getInternal().deleteObserver(mMainActivityLifeCycleObserver);
    }

    /**
     * Every successful login, whatever the login method, starts a scan for unfinished purchases
     * under the newly signed-in user.
     */
    private final LoginObserver mLoginObserver = new LoginObserver() {

        @Override
        protected void onSuccess(int method, Map<String, String> extrasMap, JSONObject response) {
            refreshUnHandledPurchase();
        }
    };

    /**
     * 查询商品详情
     */
    public void querySkuDetailAsync(final GoogleOrder order, BaseBillingUpdateListener listener) {
        // Builds a one-entry map keyed by product id and runs a store detail query with query kind
        // 1; results go straight to the caller's listener.
        initBillingManagerConnection();
        Map<String, GoogleOrder> productInfos = new ConcurrentHashMap<>();
        productInfos.put(order.getProductId(), order);
        billingManager.querySkuDetailAsync(order.getProductType(), 1, productInfos, null, listener);
    }

    /**
     * 进行google支付：通过productId得到lilithOrderId
     */
    public void getLilithOrderId(final Activity activity, final int from, GoogleOrder googleOrder, final List<ProductDetails> productDetailsList, final BaseBillingUpdateListener listener) {
        // Same as the six-argument overload with a null reportContext, so no order-apply start or
        // result is reported.
        this.getLilithOrderId(activity, from, googleOrder, productDetailsList, listener, null);
    }

    /**
     * 进行google支付：通过productId得到lilithOrderId
     */
    public void getLilithOrderId(final Activity activity, final int from, GoogleOrder googleOrder, final List<ProductDetails> productDetailsList, final BaseBillingUpdateListener listener, final Map<String, String> reportContext) {
        // Asks the server for a lilith order id for googleOrder. What happens on success depends
        // on from: 1 launches the store purchase flow, and 3 hands the order to
        // listener.onQueryProductIdSuccess. Any other from does nothing more on success. A failure
        // always goes to onQueryProductIdFailure. The start and the result are reported only when
        // reportContext is not null.
        if (payHandler == null)
            payHandler = HandlerFactory.get(GooglePayHandler.class);

        Map<String, String> params = GoogleRequestUtils.getGetLilithOrderIdCommonParams(googleOrder, mSDKContext.getBuildType());
        // The listener carries from, the caller's listener and the product details, so the
        // asynchronous onReceive can read them back through its getters.
        PayRequestListener payRequestListener = new PayRequestListener(googleOrder, params, 326, googleOrder.getProductType()) {
            @Override
            protected void onReceive(int requestType, boolean success, int code, String msg, GoogleOrder googleOrder, List<GoogleOrder> ooapGoodsList, Map<String, String> params, Bundle resp) {
                // Log and report before branching, so both success and failure are recorded with
                // the order id the server returned.
                logApply(code, googleOrder, msg);
                reportOrderApplyResult(reportContext, success, code, msg,
                        googleOrder == null ? null : googleOrder.getLilithOrderId(),
                        System.currentTimeMillis());
                if (success && requestType == 326) {
                    // Launch path. orderIdList stops the store flow from being launched twice for
                    // the same lilith order id. A repeat id instead gets code 10036150 through
                    // both onLaunchBillingFlowResult and onQueryProductIdFailure.
                    if (getFrom() == 1) {
                        LLog.d(GooglePayManager.TAG, "list = " + orderIdList.toString() + ", lilith order id = " + googleOrder.getLilithOrderId());
                        if (orderIdList.contains(googleOrder.getLilithOrderId())) {
                            getListener().onLaunchBillingFlowResult(10036150);
                            getListener().onQueryProductIdFailure(10036150, msg);
                        } else {
                            // The id is recorded before launching, and the shown code never
                            // removes ids, so each lilith order id launches at most once for the
                            // life of this manager.
                            orderIdList.add(googleOrder.getLilithOrderId());
                            launchPurchaseFlow(activity, googleOrder, getProductDetailsList(), getListener());
                        }
                    }
                    // Claim path used by consumeUnHandledGiftCardPurchased: no store flow, the
                    // caller confirms the order with the server itself.
                    if (getFrom() == 3) {
                        if (getListener() != null) {
                            getListener().onQueryProductIdSuccess(getFrom(), googleOrder);
                        }
                    }
                } else {
                    getListener().onQueryProductIdFailure(code, msg);
                    LLog.re("getLilithOrderId", "getProductOrderId failed productId >>: null");
                }
            }
        };
        payRequestListener.setFrom(from);
        payRequestListener.setListener(listener);
        payRequestListener.setProductDetailsList(productDetailsList);
        // The start is reported just before the request is sent, so the start and result
        // timestamps bracket the server round trip.
        reportOrderApplyStart(reportContext, System.currentTimeMillis());
        payHandler.getProductOrderId(params, payRequestListener);
    }

    /**
     * Writes one STORE_CB log line for the server's order-apply answer; missing order fields print
     * as empty strings, and any Throwable is swallowed so logging cannot break the payment
     * callback.
     */
    private static void logApply(int code, GoogleOrder order, String msg) {
        try {
            LLog.i(TAG, "STORE_CB src=server.apply code=" + code
                    + " sub= state= order=" + (order == null ? "" : order.getLilithOrderId())
                    + " product=" + (order != null ? order.getProductId() : "")
                    + " msg=" + msg);
        } catch (Throwable ignore) {}
    }

    /**
     * Does nothing when ctx is null. Otherwise forwards to PaymentReporter, and any Throwable it
     * throws is logged and swallowed.
     */
    public static void reportOrderApplyStart(Map<String, String> ctx, long clientTsMs) {
        if (ctx == null) return;
        try {
            PaymentReporter.reportOrderApplyStart(ctx, clientTsMs);
        } catch (Throwable t) {
            LLog.e(TAG, "reportOrderApplyStart failed", t);
        }
    }

    /**
     * Sends only the fields that fit the outcome. Success passes the lilith order id with a null
     * code and message. Failure passes the code as a string plus the message, and a null order id.
     * For example success=false, code=5, msg="x" reports "5", "x", null.
     */
    public static void reportOrderApplyResult(Map<String, String> ctx, boolean success, int code, String msg, String lilithOrderId, long clientTsMs) {
        if (ctx == null) return;
        try {
            PaymentReporter.reportOrderApplyFinished(ctx, clientTsMs, success, success ? null : String.valueOf(code), success ? null : msg, success ? lilithOrderId : null);
        } catch (Throwable t) {
            LLog.e(TAG, "reportOrderApplyResult failed", t);
        }
    }

    /**
     * 获取商品类型（inapp，subs）
     */
    private void getLilithPurchasesType(String productType, List<GoogleOrder> orderList, List<Purchase> purchaseList, BaseBillingUpdateListener listener) {
        // Asks the server for the type of each order in orderList. On success with a non-empty
        // list it calls onPurchasesTypeConfirmSuccess with the stored productType and
        // purchaseList. A success with an empty list calls nothing.
        if (payHandler == null)
            payHandler = HandlerFactory.get(GooglePayHandler.class);

        Map<String, String> params = GoogleRequestUtils.getGetLilithPurchaseTypeCommonParams(orderList, mSDKContext.getBuildType());
        PayRequestListener payRequestListener = new PayRequestListener(params, 328) {
            @Override
            protected void onReceive(int requestType, boolean success, int code, String msg, GoogleOrder googleOrder, List<GoogleOrder> ooapGoodsList, Map<String, String> params, Bundle resp) {
                if (success && requestType == 328) {
                    if (GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                        getListener().onPurchasesTypeConfirmSuccess(getProductType(), ooapGoodsList, getPurchaseList());
                    }
                } else {
                    // A failure is turned into a BillingResult carrying the server's code, so
                    // listeners handle it through the same onPurchasesFailure path as store
                    // errors.
                    LLog.reportTraceLog("getLilithPurchasesType", "getLilithPurchasesType 获取类型异常  errCode >>> " + code);
                    BillingResult billingResult = BillingResult.newBuilder().setResponseCode(code).build();
                    getListener().onPurchasesFailure(billingResult, getPurchaseList(), getProductDetailsList());
                }
            }
        };
        payRequestListener.setProductType(productType);
        payRequestListener.setOrderList(orderList);
        payRequestListener.setPurchaseList(purchaseList);
        payRequestListener.setListener(listener);
        payHandler.getProductType(params, payRequestListener);
    }

    /**
     * 确认商品消费完成
     */
    private void sendPurchasesConfirmRequest(List<GoogleOrder> ooapGoodsList, BaseBillingUpdateListener listener, int type) {
        // need_ack_orders is reported before the request and acked_orders only after a successful
        // answer, so the two reports differ by the orders that did not get confirmed.
        ReportPointHelper.reportPurchasePoint("need_ack_orders", ooapGoodsList);
        if (payHandler == null)
            payHandler = HandlerFactory.get(GooglePayHandler.class);
        // Sends the server confirm request for orders that already have lilith order ids; type is
        // handed back in onPurchasesConfirmSuccess so the caller can tell a fresh buy, an ooap
        // claim or a reconfirm apart.
        Map<String, String> params = GoogleRequestUtils.getSendPurchaseConfirmParams(ooapGoodsList, mSDKContext.getBuildType());
        PayRequestListener payRequestListener = new PayRequestListener(params, 327) {
            @Override
            protected void onReceive(int requestType, boolean success, int code, String msg, GoogleOrder googleOrder, List<GoogleOrder> ooapGoodsList, Map<String, String> params, Bundle resp) {
                if (success && requestType == 327) {
                    if (GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                        ReportPointHelper.reportPurchasePoint("acked_orders", ooapGoodsList);
                    }
                    // Success is passed to the listener even when the server returns an empty
                    // list; only the acked_orders report is skipped in that case.
                    getListener().onPurchasesConfirmSuccess(ooapGoodsList, getPayType());
                } else {
                    ReportPointHelper.reportPurchaseFailedPoint("ack_order_failed", code, msg);
                    BillingResult billingResult = BillingResult.newBuilder().setResponseCode(code).build();
                    getListener().onPurchasesFailure(billingResult, getPurchaseList(), getProductDetailsList());
                }
            }
        };
        payRequestListener.setListener(listener);
        payRequestListener.setOrderList(ooapGoodsList);
        payRequestListener.setPayType(type);
        payHandler.confirmOrder(params, payRequestListener);
    }

    /**
     * 发货通知
     */
    public void sendDoPayPurchases(List<Purchase> purchases, final GoogleOrder googleOrder, final BaseBillingUpdateListener listener, final int type) {
        // Reports need_ack_orders only when there is an order to report; the delivery request
        // itself is still sent when googleOrder is null.
        if(null != googleOrder) {
            List<GoogleOrder> orderList = new ArrayList<>();
            orderList.add(googleOrder);
            ReportPointHelper.reportPurchasePoint("need_ack_orders", orderList);
        }
        if (payHandler == null)
            payHandler = HandlerFactory.get(GooglePayHandler.class);
        // Delivery request built from the store purchases and the order; it uses the same confirm
        // endpoint as sendPurchasesConfirmRequest but different parameters.
        Map<String, String> params = GoogleRequestUtils.getSendPayPurchaseParams(purchases, googleOrder, mSDKContext.getBuildType());
        PayRequestListener payRequestListener = new PayRequestListener(params, 327) {
            @Override
            protected void onReceive(int requestType, boolean success, int code, String msg, GoogleOrder googleOrder, List<GoogleOrder> ooapGoodsList, Map<String, String> params, Bundle resp) {
                // The googleOrder here is the one delivered to onReceive, not the method argument;
                // it is wrapped in a one-element list so listeners get the same list shape as
                // batch confirms.
                if (success && requestType == 327) {
                    List<GoogleOrder> orderList = new ArrayList<>();
                    orderList.add(googleOrder);
                    getListener().onPurchasesConfirmSuccess(orderList, getPayType());
                    ReportPointHelper.reportPurchasePoint("acked_orders", orderList);
                } else {
                    // The failure trace includes both the lilith and the Google order ids when the
                    // order is known, so a failed delivery can be matched to the store record.
                    if(null != googleOrder) {
                        LLog.reportTraceLog("sendDoPayPurchases", "sendDoPayPurchases 发货通知失败 failed >>  orderId >>>:" + googleOrder.getLilithOrderId() + " googleId >> "+ googleOrder.getGoogleOrderId());
                    } else {
                        LLog.reportTraceLog("sendDoPayPurchases", "sendDoPayPurchases 发货通知失败 failed >>  good is null >>> ");
                    }
                    ReportPointHelper.reportPurchaseFailedPoint("ack_order_failed", code, msg);
                    BillingResult billingResult = BillingResult.newBuilder().setResponseCode(code).build();
                    getListener().onPurchasesFailure(billingResult, getPurchaseList(), getProductDetailsList());
                }
            }
        };
        payRequestListener.setPurchaseList(purchases);
        payRequestListener.setListener(listener);
        payRequestListener.setOrder(googleOrder);
        payRequestListener.setPayType(type);
        payHandler.confirmOrder(params, payRequestListener);
    }

    /**
     * 启动支付
     */
    public void launchPurchaseFlow(Activity activity, GoogleOrder googleOrder, List<ProductDetails> productDetailsList, BaseBillingUpdateListener listener) {
        // Before launching, a product registered through invoke("setGoogleGoodInfo") overrides the
        // order's offer-personalized flag and notify URL. The override is keyed by product id, and
        // the cached entry replaces both values even when they are null.
        initBillingManagerConnection();
        try {
            if(!specialGoods.isEmpty()) {
                LLog.reportTraceLog("launchPurchaseFlow", "launchPurchaseFlow specialGoods 有特殊要求商品数量 >>"+ specialGoods.size() );
                String prodId = googleOrder.getProductId();
                if(specialGoods.containsKey(prodId)) {
                    GoogleOrder specialOrder = specialGoods.get(prodId);
                    if(null != specialOrder) {
                        googleOrder.setOfferPersonalized(specialOrder.isOfferPersonalized());
                        googleOrder.setNotifyUrl(specialOrder.getNotifyUrl());
                        LLog.reportTraceLog("launchPurchaseFlow", "launchPurchaseFlow special >>" + specialOrder.isOfferPersonalized()
                            + " >> Notify_url >>"+ specialOrder.getNotifyUrl());
                    }
                }
            }
            // Any exception from the override step or from the launch is mapped to code -45 and
            // sent to the listener through both onLaunchBillingFlowResult and onPurchasesFailure,
            // with no purchases or details.
            billingManager.startPayBill(activity, googleOrder, productDetailsList, listener);
        } catch (Exception e) {
            if (listener != null) {
                listener.onLaunchBillingFlowResult(-45);
                listener.onPurchasesFailure(BillingResult.newBuilder().setResponseCode(-45).build(), null, null);
            }
            LLog.w(TAG, "launchPurchaseFlow:", e);
        }
    }

    @Override
    public Object invoke(String method, Object... args) {
        // Returns null at once for queryItems when args are given, and for resetWorker and
        // consumePurchased. The getBillingConfig and setGoogleGoodInfo branches, and queryItems
        // without args, fall through to super.invoke after their own work.
        if ("queryItems".equals(method)) {
            if (args != null && args.length > 0) {
                return queryItems(args[0].toString(), (String[]) args[1], (SDKRemoteCallback) args[2]);
            }
        } else if("getBillingConfig".equals(method)) {
            getBillingConfig((ResultCallback<String, String>)args[0]);
        } else if("resetWorker".equals(method)) {
            refreshUnHandledPurchase();
            return null;
        } else if("consumePurchased".equals(method)) {
            // Throttle based on elapsedRealtime. mLastClick is overwritten even when the call is
            // dropped, so steady calls keep being dropped. For example, calls at 10000, 10500 and
            // 11200 ms: the first runs, the second is 500 ms after it and is dropped, the third is
            // 700 ms after the second and is also dropped.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if ((elapsedRealtime - mLastClick > mClickInterval)) {
                if (args != null && args.length > 0) {
                    String[] productIds = (String[]) args[0];
                    String[] contextExts = (String[]) args[1];
                    // The two arrays are matched by index, so they must be non-null, non-empty and
                    // of equal length; any other shape is ignored without a callback.
                    if(null != productIds && null != contextExts && productIds.length > 0 && contextExts.length > 0 && productIds.length == contextExts.length) {
                        consumeUnHandledGiftCardPurchased(productIds, contextExts);
                    }
                }
            }
            mLastClick = elapsedRealtime ;
            return null;
        } else if("setGoogleGoodInfo".equals(method)) {
            // Stores an override that launchPurchaseFlow applies later. args[0] is the product id,
            // args[1] the boolean flag and args[2] the notify URL. A second call for the same
            // product id replaces the earlier entry.
            if (args != null && args.length > 0) {
                String productId = (String)args[0];
                boolean isOfferPersonalized = (boolean)args[1];
                String notify_url = (String)args[2];
                LLog.reportTraceLog("setGoogleGoodInfo", ">>> setGoogleGoodInfo start >>> productIds: " + ((null != productId)? productId : "null") + "isOfferPersonalized: "+ isOfferPersonalized + "notify_url: "+ ((null != notify_url)? notify_url : "null"));
                GoogleOrder spGoogleOrder = new GoogleOrder();
                spGoogleOrder.setProductId(productId);
                spGoogleOrder.setOfferPersonalized(isOfferPersonalized);
                spGoogleOrder.setNotifyUrl(notify_url);
                //后台上报的pid对GoogleOrder 赋值
                specialGoods.put(productId, spGoogleOrder);
                LLog.reportTraceLog("setGoogleGoodInfo", ">>> setGoogleGoodInfo specialGoods >>> size: "+ specialGoods.size());
            }
        }
        return super.invoke(method, args);
    }

    /**
     * Makes sure the store connection exists, then runs the billing config query; callback may be
     * null, as in the resume observer.
     */
    private void getBillingConfig(final ResultCallback<String, String> callback) {
        initBillingManagerConnection();
        billingManager.queryBillingConfig(callback);
    }

    /**
     * Claims cached ooap goods by product id. For each id found in ooapCachedOrders, it attaches
     * the matching context ext and gets a lilith order id in claim mode (from 3). It then confirms
     * that id with the server as TYPE_BUY_OOAP. Ids with no cached order are skipped.
     */
    private void consumeUnHandledGiftCardPurchased(String[] productIds,String[] contextExts) {
        LLog.reportTraceLog("consumeUnHandledGiftCardPurchased", "start consumeUnHandledGiftCardPurchased productIds >>> "+ Arrays.asList(productIds) + " contextExt >>> " + Arrays.asList(contextExts));
        for (int i = 0; i < productIds.length; i++) {
            final String productId = productIds[i];
            final String contextExt = contextExts[i];
            if(ooapCachedOrders.containsKey(productId)) {
                GoogleOrder cachedOrder = ooapCachedOrders.get(productId);
                if(null == cachedOrder) return;
                // The ext is set on the cached object itself, so a later claim of the same product
                // sees the last ext written.
                cachedOrder.setExt(contextExt);
                getLilithOrderId(null, 3, cachedOrder, null, new SimpleBillingUpdateListener() {
                    @Override
                    public void onQueryProductIdSuccess(int from, GoogleOrder googleOrder) {
                        // An empty lilith order id means the server did not issue an order, so no
                        // confirm is sent and the good stays cached.
                        if(null != googleOrder && !TextUtils.isEmpty(googleOrder.getLilithOrderId())) {
                            List<GoogleOrder> ooapGoodsList = new ArrayList<>();
                            ooapGoodsList.add(googleOrder);
                            sendPurchasesConfirmRequest(ooapGoodsList, new SimpleBillingUpdateListener(){
                                @Override
                                public void onPurchasesConfirmSuccess(List<GoogleOrder> ooapGoodsList, int type) {
                                    if (GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                                        for (GoogleOrder googleOrder : ooapGoodsList) {
                                            String sKuId = googleOrder.getProductId();
                                            if(!TextUtils.isEmpty(sKuId)) {
                                                // 处理消费失败的订单
                                                if((googleOrder.getLilithOrderStatus() != 0) && !sKuId.contentEquals("com.galvadex.wrapper.t2.rew")) {
                                                    GooglePayUtils.sendResumePurchaseFailedBroadcast(mSDKContext.getApplication(), googleOrder, null);
                                                    continue;
                                                }
                                                //  处理消费成功的订单
                                                if (ooapCachedOrders.containsKey(sKuId)) {
                                                    LLog.reportTraceLog("consumeUnHandledGiftCardPurchased", "ooap消费成功 缓存删除 >>> " + sKuId);
                                                    // ooap缓存删除购买成功的
                                                    ooapCachedOrders.remove(sKuId);
                                                    GooglePayUtils.sendResumePurchaseSucceedBroadcast(mSDKContext.getApplication(), googleOrder);
                                                }
                                            }
                                        }
                                    }
                                }
                                @Override
                                public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchaseList, List<ProductDetails> productDetailsList) {
                                    // Failures are only logged; the cached good is kept and no
                                    // broadcast is sent.
                                    if(null == billingResult) return;
                                    int errCode = billingResult.getResponseCode();
                                    LLog.re(TAG, "ooap " + "google_purchase fail, errCode = " + errCode);
                                }
                            }, GooglePayUtils.TYPE_BUY_OOAP);
                        }
                    }
                });
            }
        }
    }
    /**
     * 查询可购买的所有SKU信息。
     *
     * @param productType   商品类型
     * @param skus          商品Id数组
     * @param callback      查询结果回调
     * @return 始终返回null，查询结果异步回调
     */
    private ArrayList<SkuItem> queryItems(final String productType, String[] skus, final SDKRemoteCallback callback) {
        // Always returns null. Results arrive only through callback, and with a null callback no
        // query runs at all. Each sku becomes a GoogleOrder keyed by its id, so duplicate ids
        // collapse into one entry. A null or empty skus still runs the query with an empty map.
        initBillingManagerConnection();
        if (callback != null) {
            Map<String, GoogleOrder> productInfos = new ConcurrentHashMap<>();
            if (null != skus && skus.length > 0) {
                for (String productId : skus) {
                    GoogleOrder googleOrder = new GoogleOrder();
                    googleOrder.setProductId(productId);
                    googleOrder.setProductType(productType);
                    productInfos.put(productId, googleOrder);
                }
            }
            ReportPointHelper.reportQueryItems("queryItems", productType, skus);
            billingManager.querySkuDetailAsync(productType, 2, productInfos, null, new SimpleBillingUpdateListener() {

                        @Override
                        public void onQueryProductsDetailSuccess(int responseCode, ArrayList<GoogleOrder> ooapGoodsList, List<ProductDetails> productDetailsList) {
                            LLog.d(TAG, "查询商品详情成功：" + ooapGoodsList);
                            Bundle result = new Bundle();
                            // On success the caller gets the order list serialized under
                            // google_orders with code 0; a throw from the callback is logged, not
                            // passed on.
                            result.putSerializable("google_orders", ooapGoodsList);
                            try {
                                callback.onResult(true, 0, result);
                            } catch (Exception e) {
                                LLog.e(TAG, "queryItems:", e);
                            }
                        }

                        @Override
                        public void onQueryProductDetailFailure(int errorCode, String errorMsg, int storeErrorCode) {
                            Bundle result = new Bundle();
                            result.putString(KEY_QUERY_DEBUG_MESSAGE, errorMsg == null ? "" : errorMsg);
                            result.putString(KEY_QUERY_STORE_ERROR_CODE, String.valueOf(storeErrorCode));
                            try {
                                callback.onResult(false, errorCode, result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onQueryProductDetailFailure(int errorCode, String errorMsg) {
                            onQueryProductDetailFailure(errorCode, errorMsg, errorCode);
                        }

                    }
            );
        }
        return null;
    }

    /**
     * 刷新google未处理的商品
     */
    public void refreshUnHandledPurchase() {
        // Accepts at most one call per 5000 ms of wall-clock time. An accepted call cancels the
        // current scheduled job and submits the new runnable with an initial delay of 0 and a
        // period of 5 in minutes.
        initBillingManagerConnection();
        if(System.currentTimeMillis() - mLastUnhandledClick < mClickUnhandledInterval) {
            LLog.w(TAG, "触发过于频繁");
            return;
        } else {
            mLastUnhandledClick = System.currentTimeMillis();
            // The runnable re-checks the signed-in user each time it runs, so scheduled runs after
            // a sign-out do nothing. The chain is: query unfinished purchases, re-query product
            // details, ask the server for types, then confirm or cache.
            Runnable r = () -> {
                if (currentUser() != null) {
                    try {
                        // 消耗一次性商品回调listener
                        SimpleBillingUpdateListener getDisposableOrderIdAndTypeListener = new SimpleBillingUpdateListener() {
                            @Override
                            public void onPurchasesTypeConfirmSuccess(String productType, List<GoogleOrder> ooapGoodsList, List<Purchase> purchaseList) {
                                // Handles only inapp results. Status-0 orders with a lilith order
                                // id are reconfirmed. Status-0 orders without one are split by
                                // product type value: 3 into the gift list and 4 into the rew
                                // list, both also cached. Orders with any other status are
                                // ignored.
                                if (productType.contentEquals("inapp") && GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                                    List<GoogleOrder> ooapOrderIds = new ArrayList<>();
                                    List<String> giftProductIds = new ArrayList<>();
                                    List<String> rewProductIds = new ArrayList<>();
                                    for (GoogleOrder order : ooapGoodsList) {
                                        if (order.getLilithOrderStatus() == 0) {
                                            if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                                                ooapOrderIds.add(order);
                                            } else {
                                                int productTypeVal = order.getProductTypeValue();
                                                String productId = order.getProductId();
                                                //充值卡
                                                if (productTypeVal == 3) {
                                                    giftProductIds.add(productId);
                                                    // The first cached order for a product id is kept;
                                                    // later unclaimed orders of the same product do not
                                                    // replace it.
                                                    if (!ooapCachedOrders.containsKey(productId)) {
                                                        // ooap缓存
                                                        ooapCachedOrders.put(productId, order);
                                                    }
                                                    LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "giftProductIds >>> " + productId);
                                                }
                                                if (productTypeVal == 4) {
                                                    rewProductIds.add(productId);
                                                    if (!ooapCachedOrders.containsKey(productId)) {
                                                        // ooap缓存
                                                        ooapCachedOrders.put(productId, order);
                                                    }
                                                    LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "rewProductIds >>> " + rewProductIds);
                                                }
                                            }
                                        }
                                    }
                                    if (!ooapCachedOrders.isEmpty()) {
                                        LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "onPurchasesTypeConfirmSuccess 缓存ooap商品 数量 >>> " + ooapCachedOrders.size());
                                        ReportPointHelper.reportOOAPCache("onPurchasesTypeConfirmSuccess", ooapCachedOrders);
                                    }
                                    if (!ooapOrderIds.isEmpty()) {
                                        sendPurchasesConfirmRequest(ooapOrderIds, new SimpleBillingUpdateListener() {
                                            @Override
                                            public void onPurchasesConfirmSuccess(List<GoogleOrder> ooapGoodsList, int type) {
                                                LLog.d(TAG, "refreshUnHandledPurchase 有订单号的商品已经成功消费了  >> " + ooapGoodsList + "==type==" + type);
                                            }

                                        }, GooglePayUtils.TYPE_RECONFIRM);
                                    }
                                    // Broadcast runs for every inapp result, even when both lists
                                    // are empty.
                                    GooglePayUtils.sendOOAPBroadcast(mSDKContext.getApplication(), giftProductIds, rewProductIds);
                                }
                            }
                        };
                        // 消耗订阅商品回调listener
                        SimpleBillingUpdateListener getSubOrderIdAndTypeListener = new SimpleBillingUpdateListener() {
                            @Override
                            public void onPurchasesTypeConfirmSuccess(String productType, List<GoogleOrder> ooapGoodsList, List<Purchase> purchaseList) {
                                // Subscriptions have no cache step: only status-0 orders that
                                // already have a lilith order id are reconfirmed, the rest are
                                // dropped.
                                if (productType.contentEquals("subs") && GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                                    List<GoogleOrder> ooapOrderIds = new ArrayList<>();
                                    for (GoogleOrder order : ooapGoodsList) {
                                        if (order.getLilithOrderStatus() == 0) {
                                            if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                                                ooapOrderIds.add(order);
                                                LLog.reportTraceLog("onPurchasesTypeConfirmSuccess", "onPurchasesTypeConfirmSuccess 订阅商品刷新完毕，直接发货商品 >>> " + order.getLilithOrderId());
                                            }
                                        }
                                    }
                                    if (!ooapOrderIds.isEmpty()) {
                                        sendPurchasesConfirmRequest(ooapOrderIds, new SimpleBillingUpdateListener() {
                                            @Override
                                            public void onPurchasesConfirmSuccess(List<GoogleOrder> ooapGoodsList, int type) {
                                                LLog.d(TAG, "refreshUnHandledPurchase 有订单号的订阅 商品已经成功发货了  >> " + ooapGoodsList + "==type==" + type);
                                            }
                                        }, GooglePayUtils.TYPE_RECONFIRM);
                                    }
                                }
                            }
                        };


                        // Detail re-query results for inapp goods go on to the server type lookup,
                        // whose answer is handled by the inapp listener above.
                        SimpleBillingUpdateListener queryDisposablePriceListener = new SimpleBillingUpdateListener() {
                            @Override
                            public void onQueryAgainProductSuccess(String productType, ArrayList<GoogleOrder> ooapGoodsList, List<Purchase> purchaseList) {
                                if (GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                                    getLilithPurchasesType(productType, ooapGoodsList, null, getDisposableOrderIdAndTypeListener);
                                }
                            }
                        };

                        // Same hand-off for subscriptions, answered by the subscription listener.
                        SimpleBillingUpdateListener querySubPriceListener = new SimpleBillingUpdateListener() {
                            @Override
                            public void onQueryAgainProductSuccess(String productType, ArrayList<GoogleOrder> ooapGoodsList, List<Purchase> purchaseList) {
                                if (GooglePayUtils.isNotEmpty(ooapGoodsList)) {
                                    getLilithPurchasesType(productType, ooapGoodsList, null, getSubOrderIdAndTypeListener);
                                }
                            }
                        };

                        SimpleBillingUpdateListener queryPurchaseListener = new SimpleBillingUpdateListener() {
                            @Override
                            public void onQueryPurchaseFinish(int responseCode, List<Purchase> oappPurchaseList, List<Purchase> subPurchaseList) {
                                // Any non-zero store response code ends this run with no further
                                // work; the next scheduled run tries again.
                                if (responseCode == 0) {
                                    LLog.d("refreshUnHandledPurchase", "queryAllUnFinishedPurchases >> success >> " + "普通商品未发货 >>" + oappPurchaseList + " 订阅商品未发货 >>" + subPurchaseList);
                                    // 普通商品queryPrice
                                    if (GooglePayUtils.isPurchaseNotEmpty(oappPurchaseList)) {
                                        Map<String, GoogleOrder> productInfos = new ConcurrentHashMap<>();
                                        ArrayList<Purchase> purchaseList = new ArrayList<>();
                                        List<GoogleOrder> ooapOrderIds = new ArrayList<>();
                                        // The split is done by GooglePayUtils with kind 1 for
                                        // inapp. Per the trace messages, purchases that carry an
                                        // order id go to ooapOrderIds and are reconfirmed at once.
                                        // The rest go to productInfos and need the detail
                                        // re-query.
                                        GooglePayUtils.convertAllFinishedOrReconfirmPurchases(oappPurchaseList, ooapOrderIds, productInfos, purchaseList, 1);
                                        if (!ooapOrderIds.isEmpty()) {
                                            LLog.reportTraceLog(TAG, "queryAllUnFinishedPurchases contains order_id, do google_purchase");
                                            sendPurchasesConfirmRequest(ooapOrderIds, new SimpleBillingUpdateListener() {
                                                @Override
                                                public void onPurchasesConfirmSuccess(List<GoogleOrder> ooapGoodsList, int type) {

                                                }
                                            }, GooglePayUtils.TYPE_RECONFIRM);
                                        }
                                        if (!productInfos.isEmpty()) {
                                            LLog.reportTraceLog(TAG, "queryAllUnFinishedPurchases not contains order_id, do google_confirm");
                                            // Query kind 3 leads to onQueryAgainProductSuccess,
                                            // which passes the purchases on to the type lookup.
                                            billingManager.querySkuDetailAsync("inapp", 3, productInfos, purchaseList, queryDisposablePriceListener);
                                        }
                                    }
                                    // 订阅商品queryPrice
                                    if (GooglePayUtils.isPurchaseNotEmpty(subPurchaseList)) {
                                        Map<String, GoogleOrder> productInfos = new ConcurrentHashMap<>();
                                        ArrayList<Purchase> purchaseList = new ArrayList<>();
                                        List<GoogleOrder> ooapOrderIds = new ArrayList<>();
                                        // Same split with kind 2 for subscription purchases,
                                        // followed by the same two branches.
                                        GooglePayUtils.convertAllFinishedOrReconfirmPurchases(subPurchaseList, ooapOrderIds, productInfos, purchaseList, 2);
                                        if (!ooapOrderIds.isEmpty()) {
                                            sendPurchasesConfirmRequest(ooapOrderIds, new SimpleBillingUpdateListener() {
                                                @Override
                                                public void onPurchasesConfirmSuccess(List<GoogleOrder> ooapGoodsList, int type) {
                                                    LLog.d(TAG, "refreshUnHandledPurchase 有订单号的订阅 商品已经成功发货了  >> " + ooapGoodsList + "==type==" + type);
                                                }
                                            }, GooglePayUtils.TYPE_RECONFIRM);
                                        }
                                        if (!productInfos.isEmpty()) {
                                            billingManager.querySkuDetailAsync("subs", 3, productInfos, purchaseList, querySubPriceListener);
                                        }
                                    }
                                }
                            }
                        };
                        billingManager.queryAllUnFinishedPurchases(queryPurchaseListener);
                    } catch (Exception e) {
                        LLog.e(TAG, "running refresh is failed, " + e);
                    }
                }
            };
            // Cancelling before scheduling keeps a single periodic refresh job alive, however many
            // calls get past the throttle.
            mSDKContext.getThreadManager().cancelScheduleExecutorService();
            mSDKContext.getThreadManager().getScheduleExecutor(r, 0 , 5, TimeUnit.MINUTES);
        }
    }

    /**
     * Returns null when no AccountService is registered as well as when no user is signed in;
     * callers treat both the same and skip the refresh.
     */
    private User currentUser() {
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        if(accountService != null) {
            return accountService.getCurrentUser();
        }
        return null;
    }

}
