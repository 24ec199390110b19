/*
 * Declares the two calls the core makes into the order-callback reporting module.
 */
package com.galnotra.sdk.base.report

/**
 * 订单回调上报：登录后重新开始轮询，支付成功时提交订单
 */
interface PurchaseReportService {
    fun commitOrder(orderId: String)

    fun restart()
}
