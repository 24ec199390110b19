package com.galnotra.sdk.domestic.utils

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.error.CommonErrorHelper

/**
 * The text shown for a failed third-party (channel) payment: the SDK's message for the error
 * code, or its unknown-error text with the code.
 */
object TppErrMsgUtils {
    @JvmStatic
    fun getTppErrMsg(errCode: Int): String {
        val context = SDKConfig.context ?: return errCode.toString()
        return CommonErrorHelper.getErrorTips(context, errCode, null).toString()
    }
}
