package com.galnotra.sdk.payment.cashier

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest

/**
 * The web cashier, registered in ServiceManager when the cashier module is present.
 */
interface CashierService {

    fun getCashierConfig(callback: ResultCallback<LLHStoreKitCashierConfig, Unit>)

    fun getCashierProductInfo(productIds: List<String>?, callback: ResultCallback<List<CashierProductInfo>, Unit>?)

    /**
     * Asks the server whether this purchase goes to the store or to the web cashier.
     */
    fun getCashierDecision(
        params: CashierDecisionParams,
        callback: ResultCallback<LLHStoreKitCashierDecisionResult, Unit>
    )

    /**
     * Opens the web cashier at [cashierUrl]; its result completes the callback held by [task].
     */
    fun showCashier(
        activity: Activity,
        task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
        request: IapPurchaseRequest,
        cashierUrl: String
    )
}
