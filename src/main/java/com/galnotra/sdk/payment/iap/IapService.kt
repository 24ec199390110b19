package com.galnotra.sdk.payment.iap

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * The SDK's store purchase service: the calls of the active [IapPayService] channel plus the
 * purchase flow (web cashier decision, then the channel's pay strategy).
 */
interface IapService : IapPayService {

    fun launchPurchaseFlowAsync(
        activity: Activity?,
        request: IapPurchaseRequest?,
        callback: ResultCallback<IapPayResult, String>?
    ): Task
}
