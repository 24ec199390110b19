/*
 * Sealed base of pay parameters sharing optional context and notify area.
 */
package com.galnotra.sdk.payment

sealed class LLHPayParams(
    open val payContext: String? = null,
    open val notifyArea: String?
)
