package com.galnotra.sdk.common.error

import android.content.Context
import com.galnotra.sdk.base.ui.R

/**
 * The text for a failed verification-code send: the send-specific texts, else the common tips.
 */
object SendCodeError {

    fun getErrorMsg(context: Context, code: Int): String = when (code) {
        11008 -> context.getString(R.string.lilith_sdk_send_captcha_fail)
        11012 -> context.getString(R.string.lilith_sdk_input_email_number_error)
        else -> CommonErrorHelper.getErrorTips(context, code, null).toString()
    }
}
