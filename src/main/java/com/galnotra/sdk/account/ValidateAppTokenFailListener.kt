package com.galnotra.sdk.account

import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.LLog

/**
 * Watches every server answer: when the server refuses the game's app token
 * (ERR_SERVER_VALIDATE_APP_TOKEN_FAIL), the game is told that the token is invalid, so it can log
 * the user in again. Registered by SDKRuntime for the life of the SDK.
 */
class ValidateAppTokenFailListener : BaseProtoHandler.JsonResponseListener {
    @Volatile
    private var destroyed = false

    override fun onJsonResponse(response: JsonResponse?) {
        if (destroyed || response == null || response.errCode != ErrorConstants.ERR_SERVER_VALIDATE_APP_TOKEN_FAIL) {
            return
        }
        LLog.w(TAG, "app token invalid: ${response.errMsg}")
        AccountNotification.notifyAppTokenInvalid()
    }

    fun onDestroy() {
        destroyed = true
    }

    private companion object {
        const val TAG = "ValidateAppTokenFail"
    }
}
