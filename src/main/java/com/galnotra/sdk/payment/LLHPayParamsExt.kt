package com.galnotra.sdk.payment

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.tpp.TppPaymentRequest

/**
 * The store purchase request for these params: payContext travels as ext, and the cashier
 * options go with it.
 */
fun LLHProductPayParams.toIapPurchaseRequest(): IapPurchaseRequest =
    IapPurchaseRequest(productId, productType, payContext ?: "", notifyArea ?: "").also {
        it.cashierOptionParams = cashierOptionParams
    }

/**
 * The third-party pay request for these params and [payType]. A price request carries its value,
 * name, description, currency and goods id; a product request carries only its product id.
 */
fun LLHPayParams.toTppPaymentRequest(payType: PayType): TppPaymentRequest = when (this) {
    is LLHPricePayParams -> TppPaymentRequest(
        type = payType,
        value = payValue,
        currency = currency,
        name = payName,
        desc = payDesc,
        ext = payContext ?: "",
        notifyArea = notifyArea ?: "",
        goodsId = goodsId ?: "",
    )
    is LLHProductPayParams -> TppPaymentRequest(
        type = payType,
        value = 0,
        name = null,
        desc = null,
        ext = payContext ?: "",
        notifyArea = notifyArea ?: "",
        productId = productId,
    )
}
