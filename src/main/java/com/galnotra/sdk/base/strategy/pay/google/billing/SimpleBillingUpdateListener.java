/*
 * Every override here has an empty body, so any event a subclass does not override is dropped
 * without a log or an error. A caller that waits for an outcome must override the failure events
 * as well as the success ones, or it will never hear of a failure. The class holds no state, so
 * one instance can be shared by tasks whose events never overlap.
 */
package com.galnotra.sdk.base.strategy.pay.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * A billing listener that ignores every event; callers override only the events they wait for.
 */
public class SimpleBillingUpdateListener extends BaseBillingUpdateListener {
    /**
     * A purchase update, including a failed or cancelled one, is ignored unless overridden.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, GoogleOrder order) {
    }

    @Override
    public void onPurchasesConfirmSuccess(List<GoogleOrder> updateOrders, int productType) {
    }

    @Override
    public void onPurchasesCancel(List<Purchase> purchases) {
    }

    /**
     * A failed purchase is ignored unless overridden.
     */
    @Override
    public void onPurchasesFailure(BillingResult billingResult, List<Purchase> purchases, List<ProductDetails> skuDetailsList) {
    }

    @Override
    public void onQueryProductIdSuccess(int productType, GoogleOrder order) {
    }

    /**
     * The response code and message of a failed query are dropped here.
     */
    @Override
    public void onQueryProductIdFailure(int responseCode, String errorMsg) {
    }

    @Override
    public void onQueryProductDetailFailure(int responseCode, String errorMsg) {
    }

    @Override
    public void onPurchaseQueryProductDetailSuccess(GoogleOrder order, List<ProductDetails> skuDetailsList) {
    }

    @Override
    public void onQueryProductsDetailSuccess(int productType, ArrayList<GoogleOrder> updateOrders, List<ProductDetails> skuDetailsList) {
    }

    /**
     * QueryUnHandledPurchaseTask reports here on both success and store error, so an override must
     * check queryErrorCode before reading the lists, which may be null.
     */
    @Override
    public void onQueryPurchaseFinish(int queryErrorCode, List<Purchase> consumePurchase, List<Purchase> noConsumePurchase) {
    }

    @Override
    public void onQueryAgainProductSuccess(String currentOrderId, ArrayList<GoogleOrder> updateOrders, List<Purchase> purchases) {
    }

    @Override
    public void onPurchasesTypeConfirmSuccess(String purchaseType, List<GoogleOrder> updateOrders, List<Purchase> purchases) {
    }
}
