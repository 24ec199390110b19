/*
 * Lists event function names whose funcName equals the constant's own name; fromType finds the
 * constant for a string and returns null when none matches.
 */
package com.galnotra.sdk.adkit.report.tiktok

enum class TiktokEventFunc(val funcName: String) {
    TTAddToCartEvent("TTAddToCartEvent"),
    TTAddToWishlistEvent("TTAddToWishlistEvent"),
    TTCheckoutEvent("TTCheckoutEvent"),
    TTViewContentEvent("TTViewContentEvent"),
    TTPurchaseEvent("TTPurchaseEvent");

    companion object {
        fun fromType(funcName: String) = values().find { it.funcName == funcName }
    }
}
