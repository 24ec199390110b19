/*
 * Carries the outcome of a product query to PaymentReporter. The success factory fills price and
 * currency, and the failure factory fills error code and message, leaving the other pair null.
 * productQueryExtras reads only the pair that matches success, so values in the other pair are
 * never uploaded.
 */
package com.galnotra.sdk.payment.report

import kotlin.jvm.JvmStatic

data class ProductQueryResult(
    val success: Boolean,
    val errorCode: String?,
    val errorMessage: String?,
    val originalProductPrice: String?,
    val currency: String?,
) {
    companion object {
        @JvmStatic
        fun success(originalProductPrice: String?, currency: String?): ProductQueryResult {
            return ProductQueryResult(
                success = true,
                errorCode = null,
                errorMessage = null,
                originalProductPrice = originalProductPrice,
                currency = currency,
            )
        }

        @JvmStatic
        fun failure(errorCode: String?, errorMessage: String?): ProductQueryResult {
            // Price and currency are always null on failure, so the failure event carries only
            // error fields.
            return ProductQueryResult(
                success = false,
                errorCode = errorCode,
                errorMessage = errorMessage,
                originalProductPrice = null,
                currency = null,
            )
        }
    }
}
