package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store for the purchases it holds, one-time products first and then subscriptions, and
 * reports the purchased ones that are not yet acknowledged through onQueryPurchaseFinish. A store
 * error on either query is reported with its response code and no purchases.
 */
public class QueryUnHandledPurchaseTask extends BaseTask {
    private static final String TAG = "QueryUnHandledPurchaseTask";

    public QueryUnHandledPurchaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        super(billingClient, listener);
    }

    @Override
    public void run() {
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (inAppResult, inAppPurchases) -> {
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                finish(inAppResult, null, null);
                return;
            }
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subsPurchases) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finish(subsResult, null, null);
                    return;
                }
                finish(subsResult, unHandled(inAppPurchases), unHandled(subsPurchases));
            });
        });
    }

    private void finish(BillingResult result, List<Purchase> inAppPurchases, List<Purchase> subsPurchases) {
        LLog.d(TAG, "queryPurchases code = " + result.getResponseCode() + ", msg = " + result.getDebugMessage());
        if (mListener != null) {
            mListener.onQueryPurchaseFinish(result.getResponseCode(), inAppPurchases, subsPurchases);
        }
    }

    /**
     * Only purchased and not yet acknowledged purchases are left to finish; pending ones are not
     * paid yet.
     */
    static List<Purchase> unHandled(List<Purchase> purchases) {
        List<Purchase> list = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    list.add(purchase);
                }
            }
        }
        return list;
    }
}
