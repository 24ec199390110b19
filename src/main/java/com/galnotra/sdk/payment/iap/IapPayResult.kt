package com.galnotra.sdk.payment.iap

/**
 * 支付结果
 */
class IapPayResult(
    /**
     * 产品 id
     */
    val productId: String,
    /**
     * 支付显示金额
     */
    val price: Int,
    /**
     * 购买数量
     */
    val quantity: Int,
) {
    /**
     * Starts as an empty string rather than null, though it can still be set to null.
     */
    var extraData: String? = ""
}
