package com.galnotra.sdk.payment.iap

import android.content.Intent
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * One store channel (Google Play, RuStore, ...), registered in ServiceManager under its
 * [IapPaymentType.payName].
 */
interface IapPayService {

    /**
     * Hands a store deep link to the channel; channels without deep links ignore it.
     */
    fun proceedDeeplink(intent: Intent) {}

    fun getStoreCountryCode(callback: ResultCallback<String, String>)

    fun queryProductDetailsAsync(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, Unit>?
    ): Task

    /**
     * Finishes the purchases the store holds that the game has not yet received.
     */
    fun syncPurchasesAsync()

    fun consumeGoods(productIds: List<String>?, exts: List<String>?)
}
