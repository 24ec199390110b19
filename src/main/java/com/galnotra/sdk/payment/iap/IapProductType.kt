/*
 * Kinds of store product a query or purchase names.
 */
package com.galnotra.sdk.payment.iap

/**
 * 商品种类：一次性商品 / 订阅
 */
enum class IapProductType {
    INAPP,
    SUBS
}
