package com.galnotra.sdk.base.strategy.pay.google.util

import com.galnotra.sdk.common.error.IComplexError

/**
 * Marks a common error raised by the Google Play pay strategy.
 */
object GooglePayError : IComplexError
