/*
 * Amount-based pay parameters; goods id and currency are set after construction.
 */
package com.galnotra.sdk.payment

data class LLHPricePayParams(
    // 支付金额
    val payValue: Int,
    // 商品名称
    val payName: String,
    // 商品说明
    val payDesc: String,
    override val payContext: String? = null,
    override val notifyArea: String?
) : LLHPayParams(payContext,notifyArea) {
    //商品id
    var goodsId: String? = null

    /**
     * Defaults to CNY when unset.
     */
    var currency: String = "CNY"
}
