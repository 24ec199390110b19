package com.galnotra.sdk.payment

import com.galnotra.sdk.common.constant.PayType

/**
 * The payment module's switches as other modules see them (the channel pay asks it before paying
 * through a vendor channel).
 */
interface PaymentService {
    /**
     * Whether [payType] is switched on and configured.
     */
    fun isPayValid(payType: PayType): Boolean
}
