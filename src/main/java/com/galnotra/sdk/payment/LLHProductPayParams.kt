/*
 * Product-id pay parameters with a product type; cashier options are attached afterwards.
 */
package com.galnotra.sdk.payment

import com.galnotra.sdk.payment.cashier.CashierOptionParams
import com.galnotra.sdk.payment.iap.IapProductType

data class LLHProductPayParams(val productId: String, val productType: IapProductType, override val payContext: String? = null, override val notifyArea: String?) : LLHPayParams(payContext, notifyArea ) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var cashierOptionParams : CashierOptionParams? = null;

}
