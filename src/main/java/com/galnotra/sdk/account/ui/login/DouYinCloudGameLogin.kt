/*
 * Logs in with a cloud-game token fetched from DouYinManager. A success with a non-empty token
 * starts login.login with DouyinCloudParams built from it, and anything else reports a
 * GeneralException holding the error code and message to login.onLoginFail.
 */
package com.galnotra.sdk.account.ui.login

import android.text.TextUtils
import com.galnotra.sdk.account.domestic.params.DouyinCloudParams
import com.galnotra.sdk.base.douyin.DouYinManager
import com.galnotra.sdk.core.async.GeneralException

object DouYinCloudGameLogin {
    fun tryDouYinCloudGameLogin(login: Login) {
        DouYinManager.getCloudGameToken { isSuccess, errorCode, msg ->
            if (isSuccess && !TextUtils.isEmpty(msg)) {
                login.login(params = DouyinCloudParams(msg), true)
            } else {
                login.onLoginFail.invoke(GeneralException(errorCode, msg, Unit), DouyinCloudParams(msg), null)
            }
        }
    }
}
