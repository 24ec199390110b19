package com.galnotra.sdk.common.error

import android.content.Context
import android.widget.Toast
import com.galnotra.sdk.core.async.GeneralException

/**
 * The error code a throwable carries: a GeneralException's own code, -1 for any other throwable.
 */
fun Throwable.getErrCode(): Int = (this as? GeneralException)?.errCode ?: -1

/**
 * Toasts the error text: the caller's own message when getMessage gives one, else the common
 * tips for the error (fallbackRes, when not 0, replaces the generic unknown-error text).
 */
fun Context.showError(
    e: Throwable,
    fallbackRes: Int = 0,
    getMessage: ((Context, Throwable) -> CharSequence?)? = null
) {
    val message = getMessage?.invoke(this, e) ?: CommonErrorHelper.getErrorTips(this, e, fallbackRes)
    if (message.isNotEmpty()) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
