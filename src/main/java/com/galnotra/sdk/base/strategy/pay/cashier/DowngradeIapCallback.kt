package com.galnotra.sdk.base.strategy.pay.cashier

import com.galnotra.sdk.base.ui.Loading
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest

/**
 * Result of the store purchase that replaces a web cashier purchase: closes the loading view and
 * completes the cashier's task with the store's result.
 */
class DowngradeIapCallback(
    private val loading: Loading?,
    private val task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
    private val request: IapPurchaseRequest,
) : ResultCallback<IapPayResult, String> {

    override fun onComplete(result: CallResult<out IapPayResult, out String>) {
        runCatching { loading?.dismiss() }
        task.value?.onComplete(result)
    }
}
