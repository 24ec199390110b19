/*
 * Holds a paid price and pay type, with a product id that can be set after construction.
 */
package com.galnotra.sdk.payment.tpp

import com.galnotra.sdk.common.constant.PayType

/**
 *  支付成功返回信息
 */
class TppPayResult (
    val price: Int,
    val type: PayType?
) {
    var productId: String? = null
}
