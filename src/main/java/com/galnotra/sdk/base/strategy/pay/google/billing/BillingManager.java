/*
 * Wraps one Google Play BillingClient that all instances share, connecting it lazily and running
 * query tasks once it is ready. Requests go through executeServiceRequest: if the client is
 * missing or not ready, startServiceConnection builds it, connects, fetches the store region
 * through queryBillingConfig and then runs the task on the short-task executor; otherwise the task
 * runs at once. startPayBill remembers the listener, stores the order in orderMap under its order
 * id and launches the purchase screen on the UI thread. onPurchasesUpdated, which the client calls
 * because this class is registered as its listener, looks that order up again and routes success,
 * cancel or failure to the listener.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.BaseTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QuerySkuDetailTask;
import com.galnotra.sdk.base.strategy.pay.google.billing.task.QueryUnHandledPurchaseTask;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;
import com.galnotra.sdk.base.strategy.pay.google.util.GooglePayUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingManager implements PurchasesUpdatedListener {
    public static final int FROM_AGAIN_ITEM = 3;
    public static final int FROM_DO_PAY = 1;
    public static final int FROM_QUERY_ITEM = 2;
    private static final String TAG = "BillingManager";

    /**
     * Static, so every BillingManager shares one client and one connection; it stays null until
     * initBillingClient runs and is set back to null by destroy.
     */
    private static BillingClient mBillingClient; // 支付sdk的对象
    /**
     * Listener实例
     */
    BaseBillingUpdateListener billingUpdatesListener;
    private final SDKContext sdkContext;

    /**
     * 以 lilith 订单号为 key 保存发起支付的订单，供购买回调时取回
     */
    private static Map<String, GoogleOrder> orderMap = new ConcurrentHashMap<>();

    public BillingManager(SDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Builds the client only when none exists, so later connects reuse it. Pending one-time
     * purchases are enabled, and this instance is registered as the purchase listener, so the
     * manager that first built the client receives all purchase results.
     */
    private void initBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(SDKConfig.INSTANCE.getApplication())
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                    )
                    .enableAutoServiceReconnection()
                    .setListener(this)
                    .build();
        }
    }

    /**
     * Connects the client and, once setup reports OK, hands baseTask to the short-task executor;
     * on a failed setup the task is dropped, and a later executeServiceRequest will try to connect
     * again because the client is still not ready.
     */
    public void startServiceConnection(final BaseTask baseTask) {
        initBillingClient();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 连接失败
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // The empty sub/state/order/product fields keep this line in the same
                    // key=value layout as the success and disconnect logs.
                    logConnect(true, "STORE_CB src=google.connect code=" + billingResult.getResponseCode() +
                            " sub=" +
                            " state=" +
                            " order=" +
                            " product=" +
                            " msg=" +
                            billingResult.getDebugMessage());
                    return;
                }

                // 服务已成功连接
                logConnect(false, "STORE_CB src=google.connect code=" + billingResult.getResponseCode() +
                        " sub=" +
                        " state=" +
                        " order=" +
                        " product=" +
                        " msg=" +
                        billingResult.getDebugMessage());

                // 获取当前商店的区域code
                queryBillingConfig(null);

                // 执行携带过来的任务
                if (baseTask != null) {
                    // queryBillingConfig is started before the task but completes asynchronously,
                    // so the task may run before the store region is saved.
                    sdkContext.getThreadManager().getShortTaskExecutor().execute(baseTask);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; the pending task is not retried here, and reconnecting is left to the
                // automatic service reconnection enabled in initBillingClient.
                logConnect(true, "STORE_CB src=google.connect code=-1 sub= state= order= product= msg=disconnected");
            }
        });
    }

    /**
     * Any error thrown while logging is swallowed so logging cannot break the connection callback.
     */
    private static void logConnect(boolean isError, String message) {
        try {
            if (isError) {
                LLog.re(TAG, message);
            } else {
                LLog.i(TAG, message);
            }

        } catch (Throwable throwable) {
        }

    }

    /**
     * Queries product details for the orders in updateOderMap; the task reports to the listener
     * passed here, not to the billingUpdatesListener field.
     */
    public void querySkuDetailAsync(String itemType,
                                    int productType,
                                    Map<String, GoogleOrder> updateOderMap,
                                    List<Purchase> purchases,
                                    BaseBillingUpdateListener listener) {

        executeServiceRequest(new QuerySkuDetailTask(this.sdkContext, mBillingClient, itemType, productType, updateOderMap, purchases, listener));
    }

    /**
     * 查询所有未处理完的购买
     */
    public void queryAllUnFinishedPurchases(BaseBillingUpdateListener listener) {
        executeServiceRequest(new QueryUnHandledPurchaseTask(mBillingClient, listener));

    }

    /**
     * 支付
     * 流程: startPayBill -> BillingFlowParams -> launchBillingFlow
     * 拉起结果通过 listener.onLaunchBillingFlowResult 返回，购买结果在 onPurchasesUpdated 中返回
     */
    public void startPayBill(final Activity activity,
                             GoogleOrder order,
                             List<ProductDetails> productDetailsList,
                             BaseBillingUpdateListener billingUpdatesListener) {
        // Kept in a field because the purchase result arrives later in onPurchasesUpdated, which
        // has no listener argument; each startPayBill call replaces it.
        this.billingUpdatesListener = billingUpdatesListener;
        // launchBillingFlow is called from the UI thread, so the whole parameter build runs there
        // as well.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 构建支付参数
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                // With a null list nothing is launched and onLaunchBillingFlowResult is not
                // called. Products whose order type is neither 1 nor 2 add no entry to the list.
                if (productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        // 1: 一次性商品
                        if (order.getProductTypeValue() == 1) {
                            BillingFlowParams.ProductDetailsParams productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build();
                            productDetailsParamsList.add(productDetailsParams);
                        }

                        // 2: 订阅
                        if (order.getProductTypeValue() == 2) {
                            // 订阅需要指定 offerToken，这里选价格最低的
                            String leaseToken = GooglePayUtils.getLeastPricedOfferToken(productDetails.getSubscriptionOfferDetails());
                            LLog.d(TAG, "offer.leaseToken() >> " + leaseToken);
                            // A subscription product with no offer token is skipped rather than
                            // added without one.
                            if (!TextUtils.isEmpty(leaseToken)) {
                                BillingFlowParams.ProductDetailsParams productDetailsParams =
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .setOfferToken(leaseToken)
                                                .build();
                                productDetailsParamsList.add(productDetailsParams);
                            }
                        }
                    }

                    if (order != null) {
                        BillingFlowParams billingFlowParams = null;
                        String productId = order.getProductId();
                        // Params are built only when the order has a product id. The special-cased
                        // id omits the profile id and is not stored in orderMap, so its purchase
                        // comes back in onPurchasesUpdated with no matching order.
                        if (!TextUtils.isEmpty(productId)) {
                            // 指定PID不设置 obfuscatedProfileId
                            if (productId.contentEquals("com.galvadex.wrapper.t2.rew")) {
                                billingFlowParams = BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(order.getOpenId())
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setIsOfferPersonalized(order.isOfferPersonalized())
                                        .build();
                            } else {
                                // 记录订单，onPurchasesUpdated 中按 obfuscatedProfileId 取回
                                if (!TextUtils.isEmpty(order.getLilithOrderId())) {
                                    LLog.d(TAG, "google pay set order id, " + order.getLilithOrderId());
                                    // The key is the same value set as the profile id just below,
                                    // which is how onPurchasesUpdated finds the order again; for
                                    // example, an order id A1 is stored under A1 and read back
                                    // from a purchase whose profile id is A1.
                                    orderMap.put(order.getLilithOrderId(), order);

                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setObfuscatedAccountId(order.getOpenId())
                                            .setObfuscatedProfileId(order.getLilithOrderId())
                                            .setProductDetailsParamsList(productDetailsParamsList).setIsOfferPersonalized(order.
                                                    isOfferPersonalized())
                                            .build();
                                }
                            }
                        }

                        // The code only tells whether the purchase screen opened: OK means it was
                        // shown, and the purchase outcome still comes through onPurchasesUpdated.
                        int responseCode = mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();//启动结算流程
                        LLog.reportTraceLog(TAG, "startPayBill 支付响应码::--->[responseCode:  " + responseCode);
                        // 通知是否成功启动了GP支付
                        if (billingUpdatesListener != null) {
                            billingUpdatesListener.onLaunchBillingFlowResult(responseCode);
                        }
                    }
                }

            }
        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LLog.d(TAG, "startPayBill finish " + "支付响应码 >> " + billingResult.getResponseCode());

        int responseCode = billingResult.getResponseCode();
        // Only OK with a non-null list counts as a purchase; OK with a null list falls through to
        // the failure branch, as does every code other than USER_CANCELED.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Before any startPayBill call no listener is set, and a successful purchase is then
            // only logged.
            if (null != billingUpdatesListener) {

                if (!purchases.isEmpty()) {
                    // Only the first purchase is used to find the order, but the full list is
                    // passed on to the listener.
                    Purchase purchase = purchases.get(0);
                    // purchase 的 orderId 是谷歌的交易记录号，AccountIdentifiers 里才是我们在 BillingFlowParams 中设置的 userId 和 orderId
                    if (purchase != null && purchase.getAccountIdentifiers() != null) {
                        // This is null when the flow was launched without a profile id, as for the
                        // special-cased product in startPayBill; the lookup below then yields a
                        // null order instead of querying the map.
                        String googleOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        LLog.d(TAG, "google callback orderId = " + googleOrderId);
                        try {
                            // 下单时已存入 orderMap；未设置 profileId 时没有对应订单
                            GoogleOrder order = googleOrderId == null ? null : orderMap.get(googleOrderId);
                            LLog.d(TAG, "google callback order = " + order);
                            // Exceptions thrown by the listener are caught and logged so they do
                            // not propagate into the billing client's callback.
                            billingUpdatesListener.onPurchasesUpdated(billingResult, purchases, order);
                        } catch (Exception e) {
                            LLog.e(TAG, "onPurchasesUpdated exception", e);
                        }

                    } else {
                        // The listener still receives the purchases, with a null order, so it must
                        // handle purchases that cannot be matched to an order.
                        LLog.d(TAG, "purchase or AccountIdentifiers is null");
                        if (null != billingUpdatesListener) {
                            billingUpdatesListener.onPurchasesUpdated(billingResult, purchases, null);
                        }
                    }
                } else {
                    LLog.d(TAG, "purchases is empty");
                    billingUpdatesListener.onPurchasesUpdated(billingResult, purchases, null);
                }

            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (null != billingUpdatesListener) {
                // Cancel has its own branch so the listener can tell a user backing out from a
                // store error.
                billingUpdatesListener.onStorePurchasesCancel(billingResult, purchases);
            }
        } else {
            if (null != billingUpdatesListener) {
                // No product details are available in this callback, so null is passed.
                billingUpdatesListener.onStorePurchasesFailure(billingResult, purchases, null);
            }
        }
    }


    private void executeServiceRequest(BaseTask task) {
        // A null or disconnected client leads to a connect that runs the task only after setup
        // succeeds.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            // 未连接时先建立连接，连接成功后再执行任务
            LLog.reportTraceLog(TAG, "mBillingClient is null or not ready");
            startServiceConnection(task);
        } else {
            sdkContext.getThreadManager().getShortTaskExecutor().execute(task);
        }

    }

    public void destroy() {
        LLog.d(TAG, "Destroying the manager.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            // Clearing the static client makes the next executeServiceRequest build a new one,
            // which registers the manager that made that call as the purchase listener.
            mBillingClient = null;
        }
    }

    /**
     * 查询当前商店的区域code并保存
     */
    public void queryBillingConfig(ResultCallback<String, String> callback){
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();

        mBillingClient.getBillingConfigAsync(params, (billingResult, billingConfig) -> {
            // A null config, for example when the request fails, saves an empty region; the region
            // is saved whatever the response code is.
            String regionCode = billingConfig == null ? "" : billingConfig.getCountryCode();
            LLog.d(TAG, "queryBillingConfig resultCode: " + billingResult.getResponseCode() + ", countryCode: " + regionCode);
            // 保存商店区域
            SDKConfig.INSTANCE.setStoreRegion(regionCode);

            if (callback != null) {
                // The callback always receives Success, even when the query failed and regionCode
                // is empty.
                callback.onComplete(new CallResult.Success<>(regionCode));
            }
        });
    }
}
