package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.core.async.GeneralException

/**
 * A failed verification-code send: the tips shown, and how long resending stays locked.
 */
object SendCodeErrorHelper {

    fun showSendCodeError(activity: Activity, e: Throwable) {
        Toasts.show(activity, CommonErrorHelper.getErrorTips(activity, e))
    }

    /**
     * The wait the server gives with the error ("nextSendLimitSec" in its extra), else 0, which
     * leaves resending open.
     */
    fun getCountDownSeconds(e: Throwable): Int {
        val extra = (e as? GeneralException)?.extra
        val map = (extra as? ExtraInfo)?.extra ?: extra as? Map<*, *>
        return (map?.get("nextSendLimitSec") as? Number)?.toInt() ?: 0
    }
}
