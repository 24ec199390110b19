/*
 * Lists the TikTok event builder names that configured mapping values are matched against when
 * report chooses a builder.
 */
package com.galnotra.sdk.base.report.tiktok

enum class TiktokEventFunc(val funcName: String) {
    TTAddToCartEvent("TTAddToCartEvent"),
    TTAddToWishlistEvent("TTAddToWishlistEvent"),
    TTCheckoutEvent("TTCheckoutEvent"),
    TTViewContentEvent("TTViewContentEvent"),
    TTPurchaseEvent("TTPurchaseEvent");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or any unknown name gives null.
         */
        fun fromType(name: String?): TiktokEventFunc? {
            return values().find { name == it.funcName }
        }
    }
}
