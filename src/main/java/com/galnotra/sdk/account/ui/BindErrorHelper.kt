package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog

/**
 * Tells the user why binding an account failed.
 */
object BindErrorHelper {
    private const val TAG = "BindErrorHelper"

    fun showBindFail(activity: Activity, e: Throwable, params: IAccountParams) {
        LLog.w(TAG, "bind fail, type=${params.type}", e)
        Toasts.show(activity, CommonErrorHelper.getErrorTips(activity, e))
    }
}
