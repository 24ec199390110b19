package com.galnotra.sdk.base.strategy.pay.google.billing.task;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.base.strategy.pay.google.billing.BaseBillingUpdateListener;

/**
 * A store request that BillingManager runs once the billing client is connected.
 */
public abstract class BaseTask implements Runnable {
    protected final BillingClient mBillingClient;
    protected final BaseBillingUpdateListener mListener;

    protected BaseTask(BillingClient billingClient, BaseBillingUpdateListener listener) {
        mBillingClient = billingClient;
        mListener = listener;
    }
}
