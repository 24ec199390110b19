// Stand-in for Google Play Billing (com.android.billingclient), which needs the Play Store: see PlayStoreStandIn.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
