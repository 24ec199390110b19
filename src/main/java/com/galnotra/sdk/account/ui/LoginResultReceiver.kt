package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.CallResult

/**
 * Carries the outcome of [PerformLoginActivity] back to the screen that started it, on the main
 * thread: the logged-in (or bound) user, or the error code and message.
 */
class LoginResultReceiver(
    private val onResult: (CallResult<User, Unit>) -> Unit
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val user = resultData?.getSerializable(KEY_USER) as? User
        onResult(
            if (resultCode == 0 && user != null) {
                CallResult.Success(user)
            } else {
                CallResult.Error(resultCode, resultData?.getString(KEY_MSG).orEmpty(), Unit)
            }
        )
    }

    companion object {
        private const val KEY_USER = "user"
        private const val KEY_MSG = "msg"

        fun sendSuccess(receiver: ResultReceiver?, user: User) =
            receiver?.send(0, Bundle().apply { putSerializable(KEY_USER, user) })

        fun sendError(receiver: ResultReceiver?, errCode: Int, errMsg: String?) =
            receiver?.send(errCode, Bundle().apply { putString(KEY_MSG, errMsg) })
    }
}
