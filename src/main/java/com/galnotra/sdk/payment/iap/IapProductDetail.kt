package com.galnotra.sdk.payment.iap

/**
 * 商品信息
 */
data class IapProductDetail(
    /**
     * 商品id
     */
    val productId: String?,
    /**
     * 商品种类
     */
    val productType: IapProductType?,
    /**
     * 商品标题
     */
    val title: String?,
    /**
     * 商品名称
     */
    val name: String?,
    /**
     * 商品描述
     */
    val description: String?,
    /**
     * 商品价格（本地货币，最小单位）
     */
    val price: String?,
    /**
     * 价格（微分单位）
     */
    val microsPrice: Long?,
    /**
     * 商品货币类型，如：CNY
     */
    val currency: String?,
    /**
     * 商品货币标识，如：¥
     */
    val symbol: String?,
)
