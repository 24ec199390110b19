package com.galnotra.sdk.account.base.helper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Shows the phone verification screen that the server asks for (error 11035 on login) and
 * returns the code the user submits there.
 */
class PhoneVerifyHelper private constructor() {

    /**
     * Suspends until PhoneVerifyActivity sends the code back through its result receiver; any
     * other result cancels the wait.
     */
    suspend fun showPhoneVerify(activity: Activity, appUid: Long, appId: Int, maskPhone: String?): String =
        suspendCancellableCoroutine { continuation ->
            val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    val code = resultData?.getString("code")
                    if (resultCode == Activity.RESULT_OK && code != null && continuation.isActive) {
                        continuation.resume(code)
                    } else if (continuation.isActive) {
                        continuation.cancel()
                    }
                }
            }
            activity.startActivity(
                Intent().setClassName(activity, PHONE_VERIFY_ACTIVITY)
                    .putExtra("resultReceiver", receiver)
                    .putExtra("appUid", appUid)
                    .putExtra("appId", appId)
                    .putExtra("maskPhone", maskPhone)
            )
        }

    companion object {
        private const val PHONE_VERIFY_ACTIVITY = "com.galnotra.sdk.account.ui.verify.PhoneVerifyActivity"
        private val INSTANCE by lazy { PhoneVerifyHelper() }

        @JvmStatic
        fun getInstance(): PhoneVerifyHelper = INSTANCE
    }
}
