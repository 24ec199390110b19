// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store: see PlayStoreStandIn.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's connection to the store (here PlayStoreStandIn). Every answer reaches its listener on the
 * main thread, as the library delivers it.
 */
public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Opens the store's purchase sheet: the result says whether it opened, the purchase comes to the
     * PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        PlayStoreStandIn.Outcome outcome = PlayStoreStandIn.purchase(activity.getPackageName(), params);
        if (outcome.code == BillingResponseCode.DEVELOPER_ERROR) {
            return result(outcome.code, outcome.message);
        }
        post(() -> listener.onPurchasesUpdated(result(outcome.code, outcome.message), outcome.purchases));
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        QueryProductDetailsResult details = PlayStoreStandIn.details(params.productList);
        int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
            : params.productList == null || params.productList.isEmpty() ? BillingResponseCode.DEVELOPER_ERROR
            : BillingResponseCode.OK;
        post(() -> detailsListener.onProductDetailsResponse(result(code, code == BillingResponseCode.DEVELOPER_ERROR
            ? "Product list cannot be empty" : ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        post(() -> purchasesListener.onQueryPurchasesResponse(result(code, ""), PlayStoreStandIn.purchases(params.productType)));
    }

    /** The store's country: the account's (PlayStoreStandIn). */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        post(() -> configListener.onBillingConfigResponse(result(BillingResponseCode.OK, ""),
            new BillingConfig(PlayStoreStandIn.country())));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
