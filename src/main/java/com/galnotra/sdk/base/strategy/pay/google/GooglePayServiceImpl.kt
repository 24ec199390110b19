/*
 * Adapts the SDK's IapPayService contract to a GooglePayManager component taken from
 * ManagerCenter, forwarding each operation by method name through invoke. Product queries go
 * through queryItems, which turns the manager's bundle of GoogleOrder objects into
 * IapProductDetail lists and reports the outcome through success and error lambdas. Both
 * queryProductDetailsAsync and the store-error adapter wrap that path in a ValueHolderTask. When
 * the manager is absent, each call is skipped and no callback fires.
 */
package com.galnotra.sdk.base.strategy.pay.google

import android.os.Bundle
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.strategy.pay.google.model.GoogleOrder
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.iap.IapPayService
import com.galnotra.sdk.payment.iap.IapProductDetail
import com.galnotra.sdk.payment.iap.IapProductType

class GooglePayServiceImpl constructor(private val sdkContext: SDKContext) : IapPayService {

    val tag = "GooglePayServiceImpl"

    /**
     * lazy resolves once on first access, and a missing or differently typed component is cached
     * as null, so this instance never picks up a manager registered later.
     */
    private val googlePayManager: GooglePayManager? by lazy {
        ManagerCenter.getInstance().getComponent(ManagerCenter.GOOGLE_PAY_MANAGER) as? GooglePayManager
    }

    override fun getStoreCountryCode(callback: ResultCallback<String, String>) {
        // If the manager is missing, the callback is never invoked.
        googlePayManager?.invoke("getBillingConfig", callback.onMainThread())
    }

    override fun queryProductDetailsAsync(
        productType: IapProductType?,
        productIds: List<String>?,
        callback: ResultCallback<List<IapProductDetail>, Unit>?
    ): Task {
        // The lambdas below read task.value when the result arrives instead of capturing the
        // callback, so whatever the task holds at that moment receives the result. A null callback
        // means the result is dropped.
        val task = ValueHolderTask(callback?.onMainThread())
        queryItems(
            productType,
            productIds,
            onSuccess = { result ->
                @Suppress("UNCHECKED_CAST")
                (task.value as? ResultCallback<List<IapProductDetail>, Unit>)
                    ?.onComplete(CallResult.Success(result))
            },
            onError = { errCode, _ ->
                @Suppress("UNCHECKED_CAST")
                (task.value as? ResultCallback<List<IapProductDetail>, Unit>)
                    ?.onComplete(CallResult.Error(errCode, "", Unit))
            }
        )
        return task
    }

    internal fun queryItems(
        productType: IapProductType?,
        productIds: List<String>?,
        onSuccess: (List<IapProductDetail>) -> Unit,
        onError: (errCode: Int, params: Bundle?) -> Unit
    ) {
        // Anything other than INAPP is sent as "subs", including null. For example, a null type
        // queries subscriptions, but on success it matches neither branch below and yields an
        // empty list.
        val isInApp = when (productType) {
            IapProductType.INAPP -> "inapp"
            else -> "subs"
        }
        googlePayManager?.invoke(
            "queryItems",
            isInApp,
            productIds?.toTypedArray(),
            object : SDKRemoteCallback {
                override fun onResult(success: Boolean, errCode: Int, params: Bundle?) {
                    if (success) {
                        // Any exception while mapping is logged at 174, and neither onSuccess nor
                        // onError runs, so the caller's callback does not complete.
                        try {
                            val result = if (productType == IapProductType.INAPP) {
                                // A missing key, or a value that is not a List, gives an empty
                                // success list rather than an error.
                                val orders = params?.getSerializable("google_orders") as? List<GoogleOrder>
                                if (orders != null) {
                                    // Orders without disposableGoods are dropped. For example,
                                    // three orders where one has null disposableGoods produce two
                                    // details.
                                    orders.filter { it.disposableGoods != null }
                                        .map { order ->
                                            LLog.d(
                                                tag,
                                                "productId = ${order.productId}, name = ${order.name}, title = ${order.title}, desc = ${order.description}, price = ${order.disposableGoods?.formattedPrice}, microsPrice = ${order.disposableGoods.priceAmountMicros}, currency = ${order.disposableGoods.priceCurrencyCode}, symbol = ${order.disposableGoods?.sdkConvertCurrencyCodeWithSymbol}, type = ${order.productType}"
                                            )
                                            IapProductDetail(
                                                order.productId,
                                                productType,
                                                order.title,
                                                order.name,
                                                order.description,
                                                order.disposableGoods?.formattedPrice,
                                                order.disposableGoods.priceAmountMicros,
                                                order.disposableGoods.priceCurrencyCode,
                                                order.disposableGoods?.sdkConvertCurrencyCodeWithSymbol
                                            )
                                        }
                                } else {
                                    emptyList()
                                }
                            } else if (productType == IapProductType.SUBS) {
                                val orders = params?.getSerializable("google_orders") as? List<GoogleOrder>
                                if (orders != null) {
                                    // Every combine item of every subscription good becomes one
                                    // detail. For example, two orders each holding one
                                    // subscription good with three combine items yield six
                                    // details. Title and description are empty strings, and
                                    // billingItemName fills the name slot.
                                    orders.map { order -> order.subscriptionGoods }
                                        .flatten()
                                        .map { item -> item.combineItems }
                                        .flatten()
                                        .map { item ->
                                            LLog.d(
                                                tag,
                                                "productId = ${item.productId}, name = ${item.billingItemName}, price = ${item.formattedPrice}, microsPrice = ${item.priceAmountMicros}, currency = ${item.priceCurrencyCode}, symbol = ${item.sdkConvertCurrencyCodeWithSymbol}"
                                            )
                                            IapProductDetail(
                                                item.productId,
                                                productType,
                                                "",
                                                item.billingItemName,
                                                "",
                                                item.formattedPrice,
                                                item.priceAmountMicros,
                                                item.priceCurrencyCode,
                                                item.sdkConvertCurrencyCodeWithSymbol
                                            )
                                        }
                                } else {
                                    emptyList()
                                }
                            } else {
                                emptyList()
                            }
                            onSuccess(result)
                        } catch (e: Exception) {
                            LLog.re(tag, "queryProductDetailsAsync onCallback success exception, $e")
                        }
                    } else {
                        // The raw bundle is passed on so that callers such as the store-error
                        // adapter can read extra keys from it.
                        onError(errCode, params)
                    }
                }
            }
        )

    }

    override fun syncPurchasesAsync() {
        // This is fire-and-forget, and no completion is reported back.
        googlePayManager?.invoke("resetWorker")
    }

    override fun consumeGoods(productIds: List<String>?, exts: List<String>?) {
        // Null lists are forwarded as null arrays rather than empty ones.
        googlePayManager?.invoke("consumePurchased", productIds?.toTypedArray(), exts?.toTypedArray())
    }
}
