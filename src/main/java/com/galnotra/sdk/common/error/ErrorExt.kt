package com.galnotra.sdk.common.error

import com.galnotra.sdk.core.async.GeneralException

/**
 * The error code a throwable carries: a GeneralException's own code, -1 for any other throwable.
 */
fun Throwable.getErrCode(): Int = (this as? GeneralException)?.errCode ?: -1
