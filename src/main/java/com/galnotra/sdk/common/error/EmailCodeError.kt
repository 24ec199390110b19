package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.base.ui.R

/**
 * The text for a failed email bind with a verification code: a malformed email has its own text,
 * any other code the common tips.
 */
object EmailCodeError {

    fun getErrorMsg(context: Context, code: Int): String = when (code) {
        11012 -> context.getString(R.string.lilith_sdk_input_email_number_error)
        else -> CommonErrorHelper.getErrorTips(context, code, null).toString()
    }
}
