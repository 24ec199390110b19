package com.galnotra.sdk.account

import android.os.Bundle
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.common.constant.ErrorConstants
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * Watches every server result: when the server refuses the game's app token
 * (ERR_SERVER_VALIDATE_APP_TOKEN_FAIL), the game is told that the token is invalid, so it can log
 * the user in again. Registered by SDKRuntime for the life of the SDK.
 */
class ValidateAppTokenFailListener : BaseProtoHandler.ProtoResultListener {
    @Volatile
    private var destroyed = false

    override fun onProtoResult(
        cmd: Int,
        requestAttrs: Map<String, String>?,
        extra: Bundle?,
        bSuccess: Boolean,
        errCode: Int,
        data: JSONObject?
    ) {
        if (destroyed || bSuccess || errCode != ErrorConstants.ERR_SERVER_VALIDATE_APP_TOKEN_FAIL) {
            return
        }
        LLog.w(TAG, "app token invalid, cmd = $cmd")
        AccountNotification.notifyAppTokenInvalid()
    }

    fun onDestroy() {
        destroyed = true
    }

    private companion object {
        const val TAG = "ValidateAppTokenFail"
    }
}
