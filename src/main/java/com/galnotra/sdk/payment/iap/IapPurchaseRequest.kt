package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.payment.cashier.CashierOptionParams

/**
 * 购物请求参数
 * @param productId 商品id
 * @param productType 商品类型
 * @param ext 透传字段
 * @param notifyArea 角色所在区，用于推送
 */
data class IapPurchaseRequest(
    val productId: String,
    val productType: IapProductType,
    val ext: String? = "",
    val notifyArea: String? = "",
) {
    /**
     * iap 降级支付，需要透传
     */
    var downgradeLaunchType: String? = null
    /**
     * 收银台 option 篇参数
     */
    var cashierOptionParams: CashierOptionParams? = null
}
