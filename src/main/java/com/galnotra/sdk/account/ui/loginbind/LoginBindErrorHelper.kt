package com.galnotra.sdk.account.ui.loginbind

import android.app.Activity
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.core.async.GeneralException

/** Tells the user why a login-bind failed. */
internal object LoginBindErrorHelper {
    /**
     * A phone that is already bound to another account: asks whether to bind another phone
     * ([onUseAnotherPhone]) or to log in with that phone instead ([onLogin]). Any other failure is
     * shown as a toast and the page stays. A failed result means the error could not be shown.
     */
    fun handleLoginBindError(
        activity: Activity,
        e: Throwable,
        onUseAnotherPhone: () -> Unit,
        onLogin: () -> Unit,
    ): Result<Unit> = runCatching {
        if ((e as? GeneralException)?.errCode == ErrorConstants.ERR_SERVER_PHONE_HAS_BOUND) {
            Alert.Builder(activity)
                .setMessage(R.string.lilith_sdk_bind_phone_has_bound)
                .setPositiveButton(R.string.lilith_sdk_login_bind_use_another_phone) { _, _ -> onUseAnotherPhone() }
                .setNegativeButton(R.string.lilith_sdk_login_bind_use_phone) { _, _ -> onLogin() }
                .show()
        } else {
            Toasts.show(activity, CommonErrorHelper.getErrorTips(activity, e))
        }
    }
}
