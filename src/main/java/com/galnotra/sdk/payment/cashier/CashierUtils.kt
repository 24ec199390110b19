package com.galnotra.sdk.payment.cashier

import com.galnotra.sdk.payment.iap.IapPurchaseRequest

/**
 * Helpers for the web cashier.
 */
class CashierUtils private constructor() {

    /**
     * The page the web cashier opens for [request]: the address the decision returned, or "" when
     * it returned none.
     */
    fun buildCashierUrl(request: IapPurchaseRequest, decision: LLHStoreKitCashierDecisionResult): String {
        return decision.url.orEmpty()
    }

    companion object {
        private val instance = CashierUtils()

        @JvmStatic
        fun getInstance(): CashierUtils = instance
    }
}
