/*
 * Holds the inputs of one payment request, which initPayInfo in TppServiceImpl copies into the
 * strategy's parameter map. maxAgreementPrice starts at 20000 and logs every assignment.
 */
package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog

class TppPaymentRequest(
        val type: PayType,
        val value: Int,
        val currency: String? = "CNY",
        val name: String?,
        val desc: String?,
        val ext: String? = "",
        val notifyArea: String? = "",
        val goodsId: String? = "",
        val productId: String? = null
) {
    var maxAgreementPrice: Long = 20000
        set(value) {
            LLog.d("TppPaymentRequest", "maxAgreementPrice set $value")
            field = value
        }
}
