/*
 * Defines the callbacks the Google Play billing code uses to report purchase, query and
 * confirmation results back to the payment layer. Subclasses must implement every abstract
 * outcome. The store-level cancel and failure hooks and the three-argument detail-failure hook
 * forward to their simpler counterparts unless overridden, and the launch-result hook does nothing
 * by default.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBillingUpdateListener {
    public abstract void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order);

    public abstract void onPurchasesConfirmSuccess(List<GoogleOrder> updateOrders, int productType);

    public abstract void onPurchasesCancel(List<Purchase> purchases);

    public abstract void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> skuDetailsList);

    public abstract void onQueryProductIdSuccess(int productType, GoogleOrder order);

    public abstract void onQueryProductIdFailure(int responseCode, String errorMsg);

    public abstract void onQueryProductDetailFailure(int responseCode, String errorMsg);

    public abstract void onPurchaseQueryProductDetailSuccess(GoogleOrder order, List<ProductDetails> skuDetailsList);

    public abstract void onQueryProductsDetailSuccess(int productType, ArrayList<GoogleOrder> updateOrders, List<ProductDetails> skuDetailsList);

    public abstract void onQueryPurchaseFinish(int queryErrorCode, List<Purchase> consumePurchase, List<Purchase> noConsumePurchase);

    public abstract void onQueryAgainProductSuccess(String currentOrderId, ArrayList<GoogleOrder> updateOrders, List<Purchase> purchases);

    public abstract void onPurchasesTypeConfirmSuccess(String purchaseType, List<GoogleOrder> updateOrders, List<Purchase> purchases);

    /**
     * Receives the response code from launchBillingFlow, which says only whether the purchase
     * screen opened, not whether the purchase succeeded; the purchase result arrives later through
     * onPurchasesUpdated.
     */
    public void onLaunchBillingFlowResult(int responseCode) {
        // 基类默认空实现
    }
    /**
     * 商店购买失败的回调，默认转给 onPurchasesFailure
     */
    public void onStorePurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> skuDetailsList) {
        // BillingManager calls this for any purchase result that is neither OK with a purchase
        // list nor USER_CANCELED, and it passes null for the details list.
        onPurchasesFailure(billingResult, purchases, skuDetailsList);
    }

    /**
     * 商店购买取消的回调，默认转给 onPurchasesCancel
     */
    public void onStorePurchasesCancel(BillingResult billingResult, List<Purchase> purchases) {
        // The BillingResult is dropped here, so a subclass that needs the cancel response code
        // must override this method rather than onPurchasesCancel.
        onPurchasesCancel(purchases);
    }


    // 默认忽略 productType，转给两参数版本
    public void onQueryProductDetailFailure(int code, String message, int productType) {
        onQueryProductDetailFailure(code, message);
    }

}
