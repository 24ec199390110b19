/*
 * Hands the three cashier queries to the shared CashierServiceApi instance and opens the cashier
 * page for a purchase. Each query passes the caller's callback through unchanged, so the reply
 * reaches the caller through that callback rather than through anything built here. showCashier
 * starts CashierActivity with two extras: the cashier URL wrapped in WebViewParams, and a
 * CashierResultReceiver. That receiver holds the activity, the purchase's task and its request, so
 * the page's outcome can be routed back to that task. Nothing is stored between calls.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.cashier.CashierDecisionParams
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.CashierService
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierDecisionResult
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest

/**
 * The web cashier: its config, product prices and decision come from the SDK server
 * (CashierServiceApi); the cashier page opens in the SDK's web page (CashierActivity).
 */
object CashierServiceImpl : CashierService {

    /**
     * The config request goes straight to the API; the callback here is non-null, unlike the
     * product query below.
     */
    override fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig, Unit>) =
        CashierServiceApi.getInstance().getCashierConfig(callback)

    /**
     * Both the product ids and the callback may be null and are passed on as they are, so handling
     * an empty or null id list is left to the API.
     */
    override fun getCashierProductInfo(productIds: List<String>?, callback: ResultCallback<List<CashierProductInfo>, Unit>?) =
        CashierServiceApi.getInstance().getCashierProductInfo(productIds, callback)

    /**
     * The decision request is sent through makeDecision.
     */
    override fun getCashierDecision(params: CashierDecisionParams, callback: ResultCallback<LLHStoreKitCashierDecisionResult, Unit>) =
        CashierServiceApi.getInstance().makeDecision(params, callback)

    /** The cashier page's result goes to the purchase's task through its CashierResultReceiver. */
    override fun showCashier(activity: Activity, task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
                             request: IapPurchaseRequest, cashierUrl: String) {
        // startActivity is called on the given Activity, so the page joins that activity's task.
        activity.startActivity(Intent(activity, CashierActivity::class.java)
            .putExtra(BrowserStarter.EXTRA_PARAMS, WebViewParams(cashierUrl))
            .putExtra("resultReceiver", CashierResultReceiver(activity, task, request)))
    }
}
