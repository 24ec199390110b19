/*
 * Receives the outcome of a payment strategy and completes the matching call in
 * tppCallbackRegistry, using the call_id found in the info map. On success it saves call_pay_type
 * as the last used pay type and builds a TppPayResult from the request's value and type, adding
 * product_id when it is not blank. On failure it translates two strategy codes and passes every
 * other code through unchanged.
 */
package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.util.LLog

internal class ThirdPayListener(private val request: TppPaymentRequest): BasePayStrategy.PayListener {

    override fun onSuccess(errCode: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
        LLog.d(TppServiceImpl.tag, "thirdPayListener onSuccess")

        info?.get("call_pay_type")?.let(TppServiceImpl::recordPay)

        val productId = info?.get("product_id") ?: ""

        val data = TppPayResult(request.value, request.type)
        if (productId.isNotBlank()) data.productId = productId

        TppServiceImpl.tppCallbackRegistry.callSuccess(info?.get("call_id")?.toLongOrNull(), data)
    }

    override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BasePayStrategy?) {
        LLog.re(TppServiceImpl.tag, "thirdPayListener onFail, errCode = ${errCode}")

        // Map the strategy's error codes to the public TPP error codes
        val code = when (errCode) {
            13039 -> 50000001
            13040 -> 50000002
            else -> errCode
        }

        TppServiceImpl.tppCallbackRegistry.callError(info?.get("call_id")?.toLongOrNull(), code, "", Unit)
    }
}
