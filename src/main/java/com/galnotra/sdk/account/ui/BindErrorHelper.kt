package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.error.showError
import kotlinx.coroutines.CancellationException

/** Tells the user why a bind failed; a cancelled bind says nothing. */
internal object BindErrorHelper {
    fun showBindFail(activity: Activity, e: Throwable, params: IAccountParams) {
        if (e is CancellationException || activity.isFinishing) return
        activity.showError(e)
    }
}
