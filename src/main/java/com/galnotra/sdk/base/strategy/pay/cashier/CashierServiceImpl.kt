package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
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
 * (CashierServiceApi); the cashier page opens in the SDK's web page.
 */
object CashierServiceImpl : CashierService {

    override fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig, Unit>) =
        CashierServiceApi.getInstance().getCashierConfig(callback)

    override fun getCashierProductInfo(productIds: List<String>?, callback: ResultCallback<List<CashierProductInfo>, Unit>?) =
        CashierServiceApi.getInstance().getCashierProductInfo(productIds, callback)

    override fun getCashierDecision(params: CashierDecisionParams, callback: ResultCallback<LLHStoreKitCashierDecisionResult, Unit>) =
        CashierServiceApi.getInstance().makeDecision(params, callback)

    override fun showCashier(activity: Activity, task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
                             request: IapPurchaseRequest, cashierUrl: String) {
        BrowserStarter.startWebView(activity, WebViewParams(cashierUrl))
    }
}
