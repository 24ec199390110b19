/*
 * Runs a single in-app purchase through Google Play Billing. doPay checks the requested item
 * fields, fills a GoogleOrder and the shared mPayLocalInfo map, then asks GooglePayManager for
 * product details. From then on, calls into billingUpdateListener drive each step: a
 * product-detail result leads to a purchase launch or an order-id request, a purchase update leads
 * to a confirm request, and a confirm result or any failure ends in notifyPayFinish. The static
 * helpers turn billing results into report events and log lines, and catch their own failures so
 * reporting cannot break the pay flow. notifyPayFinish maps failure codes to user-facing error
 * messages on the main thread and then hands the result to the base class.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.billing.SimpleBillingUpdateListener;
import com.galnotra.sdk.base.strategy.pay.google.model.DisposableGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.model.SubPurchasedGoods;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionCombineItem;
import com.galnotra.sdk.base.strategy.pay.google.model.SubscriptionGoods;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayError;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ViewUtils;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.payment.iap.StorePaymentCallbackInfo;
import com.galnotra.sdk.payment.report.PaymentReporter;
import com.galnotra.sdk.payment.report.ProductQueryResult;
import com.galnotra.sdk.plugin_pay.pay_google.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayStrategy extends BasePayStrategy {
    private static final String TAG = "GooglePayStrategy";
    private final GooglePayManager mGooglePayManager;
    /**
     * Pay info shared by every step of one payment and passed to each notifyPayFinish call. Item
     * fields are added as they are checked, and pay_item_quantity and pay_value are added on a
     * confirmed purchase.
     */
    private final Map<String, String> mPayLocalInfo = new HashMap<>();

    protected GooglePayStrategy(SDKContext sdkContext, Activity activity, PayType type, PayListener listener) {
        super(sdkContext, activity, type, listener);

        LLog.d(TAG, "GooglePayStrategy >>> 调用");

        // The manager can come back null; doPay checks for this and fails with 10036106 before any
        // query is made.
        mGooglePayManager = (GooglePayManager) ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PAY_MANAGER);
    }

    @Override
    protected View getPayButton() {
        // This strategy supplies no payment button view.
        return null;
    }

    @Override
    protected void doPay(Map<String, String> sceneInfo, Map<String, String> payItemInfo) {
        // Only a non-null sceneInfo replaces the map's contents. With a null sceneInfo, the
        // entries already in the map stay and the item fields below are added over them.
        if (sceneInfo != null) {
            mPayLocalInfo.clear();
            mPayLocalInfo.putAll(sceneInfo);
        }

        GoogleOrder googleOrder = new GoogleOrder();

        // A null payItemInfo skips every check and fails at once with 10036100.
        if (payItemInfo != null) {
            // The three required keys are checked in order: item id, then item type, then context.
            // The first missing key ends the call with its own code, and later keys are not looked
            // at. containsKey passes a key that is mapped to null, so the null value is stored.
            if (payItemInfo.containsKey("pay_item_id")) {
                String productId = payItemInfo.get("pay_item_id");
                googleOrder.setProductId(productId);
                mPayLocalInfo.put("pay_item_id", productId);
            } else {
                notifyPayFinish(false, 10036111, mPayLocalInfo);
                return;
            }
            if (payItemInfo.containsKey("pay_item_type")) {
                String productType = payItemInfo.get("pay_item_type");
                googleOrder.setProductType(productType);
                mPayLocalInfo.put("pay_item_type", productType);
            } else {
                notifyPayFinish(false, 10036113, mPayLocalInfo);
                return;
            }
            if (payItemInfo.containsKey("context")) {
                String outTradeNo = payItemInfo.get("context");
                googleOrder.setExt(outTradeNo);
                mPayLocalInfo.put("context", outTradeNo);
            } else {
                notifyPayFinish(false, 10036112, mPayLocalInfo);
                return;
            }
            // notify_area and payment_trace_id are optional, so a missing one just leaves the
            // order field unset.
            if (payItemInfo.containsKey("notify_area")) {
                String notifyArea = payItemInfo.get("notify_area");
                mPayLocalInfo.put("notify_area", notifyArea);
                googleOrder.setNotifyArea(notifyArea);
            }
            if (payItemInfo.containsKey("payment_trace_id")) {
                String paymentTraceId = payItemInfo.get("payment_trace_id");
                mPayLocalInfo.put("payment_trace_id", paymentTraceId);
                googleOrder.setPaymentTraceId(paymentTraceId);
            }
            // Any exception from the bonus setters is swallowed, so bonus data can never stop the
            // purchase.
            try {
                googleOrder.setBonusName(payItemInfo.get("bonus_name"));
                googleOrder.setBonusQuantity(payItemInfo.get("bonus_quantity"));
            } catch (Throwable ignore) {
            }

            String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
            googleOrder.setAppId(appId);

            // Without a current user, the order goes on with no appUid or openId. For appId "100"
            // and appUid 42, openId is the MD5 of "100-42".
            User currentUser = currentUser();
            if (currentUser != null) {
                String appUid = String.valueOf(currentUser.getAppUid());
                String openId = EncryptUtils.encryptMD5(appId + "-" + appUid);
                googleOrder.setAppUid(appUid);
                googleOrder.setOpenId(openId);
            }

            // The query-start report is sent just before the async query, so it pairs with the
            // reportProductQueryFinished call in the listener's product-detail callbacks.
            if (mGooglePayManager != null) {
                reportProductQueryStart(getInitInfo(), System.currentTimeMillis());
                mGooglePayManager.querySkuDetailAsync(googleOrder, billingUpdateListener);
            } else {
                notifyPayFinish(false, 10036106, mPayLocalInfo);
            }

        } else {
            notifyPayFinish(false, 10036100, mPayLocalInfo);
        }
    }

    // Builds the callback report from the Google billing result. With a purchase present it is a
    // success event carrying the purchase state and order details; otherwise a failure event
    // carrying the billing response code and debug message.
    static StorePaymentCallbackInfo buildPurchaseCallbackInfo(BillingResult billingResult,
                                                              List<Purchase> purchases,
                                                              GoogleOrder order,
                                                              long timestampMillis) {
        // The whole build is wrapped in a try block. On any exception it logs and returns null,
        // and reportCallback drops a null result without reporting.
        try {
            if (GooglePayUtils.isPurchaseNotEmpty(purchases)) {
                Purchase purchase = purchases.get(0);
                AccountIdentifiers ids = purchase.getAccountIdentifiers();
                String userId = ids == null ? null : ids.getObfuscatedProfileId();
                List<String> products = purchase.getProducts();
                String productId = products != null && !products.isEmpty() ? products.get(0) : null;
                String traceId = order == null ? null : order.getPaymentTraceId();
                // isSubscribe is true only when the order's product type value is 2. It is null,
                // not false, when no order is given.
                Boolean isSubscribe = order == null ? null
                        : Boolean.valueOf(order.getProductTypeValue() == 2);
                String bonusName = order == null ? null : order.getBonusName();
                String bonusQuantity = order == null ? null : order.getBonusQuantity();
                return new StorePaymentCallbackInfo(
                        "payment_success",
                        timestampMillis,
                        String.valueOf(purchase.getPurchaseState()),
                        null,
                        subResponseCodeOf(billingResult),
                        null,
                        Integer.valueOf(purchase.getQuantity()),
                        priceMicrosOf(order),
                        currencyOf(order),
                        userId, productId, traceId, isSubscribe, bonusName, bonusQuantity);
            }
            // On the failure path, a null billingResult gives the response code "0".
            // buildNonOkCallbackInfo gives null in that case instead.
            return new StorePaymentCallbackInfo(
                    "payment_fail",
                    timestampMillis,
                    null,
                    String.valueOf(billingResult == null ? 0 : billingResult.getResponseCode()),
                    subResponseCodeOf(billingResult),
                    billingResult == null ? null : billingResult.getDebugMessage(),
                    null, priceMicrosOf(order), currencyOf(order), null);
        } catch (Throwable t) {
            LLog.e(TAG, "buildPurchaseCallbackInfo failed", t);
            return null;
        }
    }

    /**
     * Cancel events carry only the billing codes and debug message. Price, currency and purchase
     * fields are left null.
     */
    static StorePaymentCallbackInfo buildCancelCallbackInfo(BillingResult billingResult,
                                                            long timestampMillis) {
        return buildNonOkCallbackInfo("payment_cancel",
                billingResult, timestampMillis);
    }

    static StorePaymentCallbackInfo buildFailureCallbackInfo(BillingResult billingResult,
                                                             long timestampMillis) {
        return buildNonOkCallbackInfo("payment_fail",
                billingResult, timestampMillis);
    }

    /**
     * Shared by the cancel and failure builders, which differ only in the event name. Like
     * buildPurchaseCallbackInfo, it returns null on any exception.
     */
    private static StorePaymentCallbackInfo buildNonOkCallbackInfo(String eventName,
                                                                   BillingResult billingResult,
                                                                   long timestampMillis) {
        try {
            return new StorePaymentCallbackInfo(
                    eventName,
                    timestampMillis,
                    null,
                    billingResult == null ? null : String.valueOf(billingResult.getResponseCode()),
                    subResponseCodeOf(billingResult),
                    billingResult == null ? null : billingResult.getDebugMessage(),
                    null, null, null, null);
        } catch (Throwable t) {
            LLog.e(TAG, "buildNonOkCallbackInfo failed", t);
            return null;
        }
    }

    /**
     * Returns the purchase-update sub-response code as text, or null when there is no result.
     */
    private static String subResponseCodeOf(BillingResult r) {
        return r == null ? null : String.valueOf(r.getOnPurchasesUpdatedSubResponseCode());
    }

    // Price from the disposable goods when present, otherwise from the first subscription combine item.
    static String priceMicrosOf(GoogleOrder order) {
        // Disposable goods take priority. For example, goods with priceAmountMicros 990000 give
        // "990000" even if subscription goods are also set.
        if (order == null) return null;
        if (order.getDisposableGoods() != null) {
            return String.valueOf(order.getDisposableGoods().getPriceAmountMicros());
        }
        SubscriptionCombineItem item = firstSubscriptionItem(order);
        return item != null ? String.valueOf(item.getPriceAmountMicros()) : null;
    }

    /**
     * Uses the same source order as priceMicrosOf, so the price and currency reported together
     * always come from the same item.
     */
    static String currencyOf(GoogleOrder order) {
        if (order == null) return null;
        if (order.getDisposableGoods() != null) {
            return order.getDisposableGoods().getPriceCurrencyCode();
        }
        SubscriptionCombineItem item = firstSubscriptionItem(order);
        return item != null ? item.getPriceCurrencyCode() : null;
    }

    /**
     * Walks to the first combine item of the first subscription goods entry. It returns null at
     * the first null or empty level, so callers need no extra checks.
     */
    private static SubscriptionCombineItem firstSubscriptionItem(GoogleOrder order) {
        List<SubscriptionGoods> subs = order.getSubscriptionGoods();
        if (subs == null || subs.isEmpty() || subs.get(0) == null) return null;
        List<SubscriptionCombineItem> combine = subs.get(0).getCombineItems();
        if (combine == null || combine.isEmpty()) return null;
        return combine.get(0);
    }

    // Logs the store callback's main fields in one grep-able line.
    static void logStore(String source,
                         Object responseCode,
                         Object subResponseCode,
                         Object purchaseState,
                         Object userId,
                         Object products,
                         Object debugMessage) {
        // Any exception while building the line is swallowed, so logging cannot interrupt a
        // billing callback. The order= field carries the userId argument.
        try {
            LLog.i(TAG, "STORE_CB"
                    + " src=" + source
                    + " code=" + responseCode
                    + " sub=" + subResponseCode
                    + " state=" + purchaseState
                    + " order=" + userId
                    + " product=" + products
                    + " msg=" + debugMessage);
        } catch (Throwable ignored) {
        }
    }

    static void reportCallback(Map<String, String> initInfo, PayType type, StorePaymentCallbackInfo info) {
        // Does nothing when the init info is missing or the callback info could not be built.
        if (initInfo == null || info == null) return;
        try {
            PaymentReporter.reportPaymentCallback(initInfo, info, type);
        } catch (Throwable t) {
            LLog.e(TAG, "reportCallback failed", t);
        }
    }

    static void reportLaunch(Map<String, String> initInfo, int responseCode, long timestampMillis) {
        if (initInfo == null) return;
        // Only BillingResponseCode.OK counts as a successful launch. For any other code, such as
        // 1, success is false and "1" is sent as the error code.
        boolean success = responseCode == BillingClient.BillingResponseCode.OK;
        try {
            PaymentReporter.reportPaymentLaunch(initInfo, timestampMillis, success,
                    success ? null : String.valueOf(responseCode));
        } catch (Throwable t) {
            LLog.e(TAG, "reportLaunch failed", t);
        }
    }

    static void reportProductQueryStart(Map<String, String> initInfo, long timestampMillis) {
        if (initInfo == null) return;
        try {
            PaymentReporter.reportProductQueryStart(initInfo, timestampMillis, "purchase");
        } catch (Throwable t) {
            LLog.e(TAG, "reportProductQueryStart failed", t);
        }
    }

    static void reportProductQueryFinished(Map<String, String> initInfo,
                                           long timestampMillis,
                                           boolean success,
                                           String errorCode,
                                           String errorMessage,
                                           String priceAmountMicros,
                                           String priceCurrencyCode) {
        // On success only the price and currency are reported. On failure only the error code and
        // message are reported.
        if (initInfo == null) return;
        try {
            ProductQueryResult result = success
                    ? ProductQueryResult.success(priceAmountMicros, priceCurrencyCode)
                    : ProductQueryResult.failure(errorCode, errorMessage);
            PaymentReporter.reportProductQueryFinished(initInfo, timestampMillis,
                    "purchase", result);
        } catch (Throwable t) {
            LLog.e(TAG, "reportProductQueryFinished failed", t);
        }
    }

    /**
     * True only for ITEM_ALREADY_OWNED. handlePurchasesFailure uses this to start recovery of
     * purchases that were not handled.
     */
    static boolean shouldRefreshUnHandledPurchase(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
    }

    /**
     * The anonymous listener reads mGooglePayManager and mPayLocalInfo when each callback runs.
     * GooglePayManager passes it back into later calls, so the whole purchase flow is chained
     * through this one object.
     */
    public BaseBillingUpdateListener billingUpdateListener = new SimpleBillingUpdateListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {
            // billingResult is used without a null check. The purchase fields fall back to empty
            // strings for the log line when the list is empty.
            Purchase purchase = GooglePayUtils.isPurchaseNotEmpty(purchases) ? purchases.get(0) : null;
            AccountIdentifiers accountIdentifiers = purchase == null ? null : purchase.getAccountIdentifiers();
            logStore("google.purchase",
                    billingResult.getResponseCode(),
                    billingResult.getOnPurchasesUpdatedSubResponseCode(),
                    purchase == null ? "" : Integer.valueOf(purchase.getPurchaseState()),
                    accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId(),
                    purchase == null ? "" : purchase.getProducts(),
                    billingResult.getDebugMessage());
            // The callback event is reported before any branching, so every purchase update is
            // reported whatever happens next.
            reportCallback(getInitInfo(), getType(),
                    buildPurchaseCallbackInfo(billingResult, purchases, order, System.currentTimeMillis()));
            if (GooglePayUtils.isPurchaseNotEmpty(purchases) && order != null) {
                //更新付费初始对象
                boolean isUpdated = GooglePayUtils.updatePayGoogleOrder(purchases, order);
                // Only an order that was updated from the purchases is sent for confirmation.
                // Confirming with TYPE_BUY_CONFIRM is the value onPurchasesConfirmSuccess checks
                // before it reports success.
                if (isUpdated) {
                    mGooglePayManager.sendDoPayPurchases(purchases, order, billingUpdateListener, GooglePayUtils.TYPE_BUY_CONFIRM);
                } else {
                    // 10036151 has no case in notifyPayFinish, so it gets the default error
                    // handling.
                    notifyPayFinish(false, 10036151, mPayLocalInfo);
                }
            } else {
                // An empty purchase list or a null order both end here with 10036107.
                notifyPayFinish(false, 10036107, mPayLocalInfo);
                LLog.re("Pay failed", "errorCode = 10036107");
            }
        }


        @Override
        public void onPurchasesCancel(List<Purchase> purchases) {
            LLog.i(TAG, "取消支付");
            // Code 1 maps in notifyPayFinish to SDK code 10036114 with the user-cancel message.
            notifyPayFinish(false, 1, mPayLocalInfo);
        }

        @Override
        public void onStorePurchasesCancel(BillingResult billingResult, List<Purchase> purchases) {
            // A store cancel logs and reports the cancel event first, then shares the plain cancel
            // path.
            logStore("google.purchase",
                    billingResult.getResponseCode(),
                    billingResult.getOnPurchasesUpdatedSubResponseCode(),
                    "",
                    "",
                    "",
                    billingResult.getDebugMessage());
            reportCallback(getInitInfo(), getType(),
                    buildCancelCallbackInfo(billingResult, System.currentTimeMillis()));
            onPurchasesCancel(purchases);
        }

        @Override
        public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> productDetails) {
            // The plain failure path skips the store log and the callback report that
            // onStorePurchasesFailure sends first.
            handlePurchasesFailure(billingResult, mPayLocalInfo);
        }

        @Override
        public void onStorePurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> productDetails) {
            logStore("google.purchase",
                    billingResult.getResponseCode(),
                    billingResult.getOnPurchasesUpdatedSubResponseCode(),
                    "",
                    "",
                    "",
                    billingResult.getDebugMessage());
            reportCallback(getInitInfo(), getType(),
                    buildFailureCallbackInfo(billingResult, System.currentTimeMillis()));
            handlePurchasesFailure(billingResult, mPayLocalInfo);
        }

        private void handlePurchasesFailure(BillingResult billingResult, Map<String, String> payLocalInfo) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            // Every purchase failure is reported as a third-party error with the raw response code
            // before any mapping.
            LLog.reportThirdErrorLog("pay_google", String.valueOf(responseCode), "purchase " + debugMessage);
            //若是购买失败,是因已经拥有物品了。则重新发送消费请求
            if (shouldRefreshUnHandledPurchase(responseCode)) {
                if (mGooglePayManager != null) {
                    LLog.re("onPurchasesFailure", "发起补单");
                    mGooglePayManager.refreshUnHandledPurchase();
                }
                notifyPayFinish(false, 7, payLocalInfo);
            } else {
                // Other raw billing codes are passed through unchanged for notifyPayFinish to
                // translate, for example 4 to 10036120.
                notifyPayFinish(false, responseCode, payLocalInfo);
            }
        }

        @Override
        public void onPurchaseQueryProductDetailSuccess(GoogleOrder googleOrder, List<ProductDetails> skuDetailsList) {
            // All three checks below report a failed query with code 10036100 and an empty
            // message, then finish the pay with the same code.
            long atMillis = System.currentTimeMillis();
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                reportProductQueryFinished(getInitInfo(), atMillis, false,
                        String.valueOf(10036100), "", null, null);
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }
            if (googleOrder == null) {
                reportProductQueryFinished(getInitInfo(), atMillis, false,
                        String.valueOf(10036100), "", null, null);
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }
            String productId = googleOrder.getProductId();
            if (TextUtils.isEmpty(productId)) {
                reportProductQueryFinished(getInitInfo(), atMillis, false,
                        String.valueOf(10036100), "", null, null);
                notifyPayFinish(false, 10036100, mPayLocalInfo);
                return;
            }
            // The price and currency come from whatever goods the order holds at this point. Each
            // is null when the order holds none.
            reportProductQueryFinished(getInitInfo(), atMillis, true, null, null,
                    priceMicrosOf(googleOrder), currencyOf(googleOrder));

            // One exact product id skips the order-id request and goes straight to the purchase
            // flow. Every other id first goes through getLilithOrderId with the init info.
            if (productId.contentEquals("com.galvadex.wrapper.t2.rew")) {
                mGooglePayManager.launchPurchaseFlow(
                        getActivity(), googleOrder, skuDetailsList, billingUpdateListener
                );
            } else {
                mGooglePayManager.getLilithOrderId(getActivity(),
                        1,
                        googleOrder,
                        skuDetailsList,
                        billingUpdateListener,
                        getInitInfo());
            }
        }


        @Override
        public void onLaunchBillingFlowResult(int responseCode) {
            // Only the response code is known when a flow is launched, so the other log fields are
            // blank.
            logStore("google.launch",
                    responseCode, "", "", "", "", "");
            reportLaunch(getInitInfo(), responseCode, System.currentTimeMillis());
        }

        @Override
        public void onQueryProductDetailFailure(int errorCode, String errorMessage, int subCode) {
            // The query report uses subCode as its error code, while the pay result below uses
            // errorCode. The two can differ.
            reportProductQueryFinished(getInitInfo(), System.currentTimeMillis(), false,
                    String.valueOf(subCode), errorMessage, null, null);
            onQueryProductDetailFailure(errorCode, errorMessage);
        }

        @Override
        public void onQueryProductDetailFailure(int errorCode, String errorMsg) {
            // The pay result is sent before the third-party error log.
            notifyPayFinish(false, errorCode, mPayLocalInfo);
            LLog.reportThirdErrorLog("pay_google", String.valueOf(errorCode), "query " + errorMsg);
        }

        @Override
        public void onPurchasesConfirmSuccess(List<GoogleOrder> orderList, int purchaseType) {
            // Confirm results of any other purchase type are ignored here and send no pay result.
            if (purchaseType == GooglePayUtils.TYPE_BUY_CONFIRM) {
                if (GooglePayUtils.isNotEmpty(orderList)) {
                    // notifyPayFinish is called once for each order in the list, so a list of two
                    // orders gives two results.
                    for (GoogleOrder order : orderList) {
                        // Only status 0 counts as confirmed. Any other status fails with 10036126.
                        if (order.getLilithOrderStatus() == 0) {
                            // Product type value 1 reads quantity and price from the disposable
                            // goods, and any other value reads them from the subscription goods.
                            // When the goods are null, the success result is still sent without
                            // those keys.
                            if (order.getProductTypeValue() == 1) {
                                DisposableGoods disposableGoods = order.getDisposableGoods();
                                if (disposableGoods != null) {
                                    mPayLocalInfo.put("pay_item_quantity", String.valueOf(disposableGoods.getQuantity()));
                                    mPayLocalInfo.put("pay_value", disposableGoods.getPrice());
                                }
                                notifyPayFinish(true, 0, mPayLocalInfo);
                            } else {
                                SubPurchasedGoods subPurchasedGoods = order.getSubPurchaseGoods();
                                if (subPurchasedGoods != null) {
                                    mPayLocalInfo.put("pay_item_quantity", String.valueOf(subPurchasedGoods.getQuantity()));
                                    mPayLocalInfo.put("pay_value", subPurchasedGoods.getPrice());
                                }
                                notifyPayFinish(true, 0, mPayLocalInfo);
                            }

                        } else {
                            notifyPayFinish(false, 10036126, mPayLocalInfo);
                        }
                    }
                } else {
                    notifyPayFinish(false, 10036100, mPayLocalInfo);
                }
            }
        }

        @Override
        public void onQueryProductIdFailure(int errorCode, String errMessage) {
            // Code 13024 shows a dialog instead of finishing right away. The pay result is sent
            // when the dialog closes. Without an activity, no result is sent for this code.
            if (errorCode == 13024) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showNoSafeDeviceAlertDialog());
                }
            } else {
                notifyPayFinish(false, errorCode, mPayLocalInfo);
            }
        }
    };

    @Override
    protected void notifyPayFinish(boolean isSuccess, int errCode, Map<String, String> payInfoMap) {
        // The trace log and super.notifyPayFinish run on the caller's thread, and super is called
        // without waiting for the posted error handling.
        LLog.reportTraceLog(TAG, "notifyPayFinish >>> " + isSuccess + "  --errCode: " + errCode + "  --info--" + payInfoMap);

        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = SDKConfig.INSTANCE.getContext();
            SDKContext sdkContext = mSDKContext;
            // Error messages are shown only for failures, and only when both the app context and
            // the SDK context are available.
            if (context != null && sdkContext != null && !isSuccess) {
                // -45, -2 and 3 keep their own code and share one message. 6, 5, 4, 8, 1, 2 and -1
                // are translated to SDK codes. The rest of the listed codes keep their value with
                // a specific message. For example, 1 becomes 10036114 with the user-cancel
                // message.
                switch (errCode) {
                    case -45:
                    case -2:
                    case 3:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_pay_not_valid), GooglePayError.INSTANCE);
                        break;
                    case 6:
                        sdkContext.getErrorHandler().handleCommonError(10036122, context.getString(R.string.lilith_sdk_err_google_payment_error), GooglePayError.INSTANCE);
                        break;
                    case 5:
                        sdkContext.getErrorHandler().handleCommonError(10036121, context.getString(R.string.lilith_sdk_err_google_payment_develop_error), GooglePayError.INSTANCE);
                        break;
                    case 4:
                        sdkContext.getErrorHandler().handleCommonError(10036120, context.getString(R.string.lilith_sdk_err_google_payment_item_unavailable), GooglePayError.INSTANCE);
                        break;
                    case 8:
                        sdkContext.getErrorHandler().handleCommonError(10036124, context.getString(R.string.lilith_sdk_err_google_payment_item_not_owned), GooglePayError.INSTANCE);
                        break;
                    case 1:
                        sdkContext.getErrorHandler().handleCommonError(10036114, context.getString(R.string.lilith_sdk_err_google_payment_user_cancel), GooglePayError.INSTANCE);
                        break;
                    case 2:
                        sdkContext.getErrorHandler().handleCommonError(10036118, context.getString(R.string.lilith_sdk_err_google_payment_service_unavailable), GooglePayError.INSTANCE);
                        break;
                    case -1:
                        sdkContext.getErrorHandler().handleCommonError(10036117, context.getString(R.string.lilith_sdk_err_google_payment_service_disconnect), GooglePayError.INSTANCE);
                        break;
                    case 10036100:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_null), GooglePayError.INSTANCE);
                        break;
                    case 10036107:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_list_null), GooglePayError.INSTANCE);
                        break;
                    case 10036106:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_billingmanager_null), GooglePayError.INSTANCE);
                        break;
                    case 905:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_remote_call_failed), GooglePayError.INSTANCE);
                        break;
                    case 10036126:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_failed), GooglePayError.INSTANCE);
                        break;
                    case 11404:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_token_invalid), GooglePayError.INSTANCE);
                        break;
                    case 13022://验签失败
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_sign_invalid), GooglePayError.INSTANCE);
                        break;
                    case 13023:
                        sdkContext.getErrorHandler().handleCommonError(errCode, context.getString(R.string.lilith_sdk_err_google_payment_purchase_state_invalid), GooglePayError.INSTANCE);
                        break;
                    default:
                        // Codes with no case, such as 7 or 10036151, get the error handler's
                        // default message.
                        sdkContext.getErrorHandler().handleCommonError(errCode);
                }
            }
        });
        super.notifyPayFinish(isSuccess, errCode, payInfoMap);
    }

    private void showNoSafeDeviceAlertDialog() {

        // The dialog can be cancelled, so the back key or a tap outside reaches the cancel
        // listener.
        AlertDialog.Builder alertDialogBuilder = ViewUtils.getDeviceAlertBuilder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.lilith_sdk_err_google_payment_not_safe)
                .setNegativeButton(com.galnotra.sdk.base.ui.R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss() does not call the cancel listener, so pressing confirm sends
                        // exactly one 13024 result.
                        dialog.dismiss();
                        notifyPayFinish(false, 13024, mPayLocalInfo);
                    }
                })
                .setOnCancelListener(dialog ->
                        notifyPayFinish(false, 13024, mPayLocalInfo)
                );

        AlertDialog dialog = alertDialogBuilder.create();
        // The immersive fit is applied before show().
        ViewUtils.fitImmerseToDialog(dialog, null);
        dialog.show();
    }

    private User currentUser() {
        // Returns null when no AccountService is registered, and doPay then leaves appUid and
        // openId unset.
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        return accountService != null ? accountService.getCurrentUser() : null;
    }
}
