/*
 * Adds debug logging, tagged with the vendor name, around each call of a OneKeyLoginAuthService by
 * wrapping it in a subclass that forwards every call to the original. Callbacks and the auth
 * listener are wrapped too, so each outcome is logged before the caller sees it. The UI delegate
 * and UI state flow are the original's, not the wrapper's inherited ones.
 */
package com.galnotra.sdk.account.login.mno

import android.content.Context
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import kotlinx.coroutines.flow.StateFlow

/**
 * Wraps the service so that each step of a one-tap login (init, prefetch, page, result) is logged
 * with its vendor.
 */
internal fun OneKeyLoginAuthService.withTrace(): OneKeyLoginAuthService =
    this as? TracedOneKeyLoginAuthService ?: TracedOneKeyLoginAuthService(this)

/**
 * withTrace returns a service that is already traced as it is, so steps are never logged twice.
 */
private class TracedOneKeyLoginAuthService(
    private val delegate: OneKeyLoginAuthService
) : OneKeyLoginAuthService() {

    private fun trace(step: String) = LLog.d(TAG, "${delegate.vendor().vendorName}: $step")

    // Wraps a possibly null callback: the outcome is always logged and is passed on only when the
    // original callback exists; a failure logs the whole result after "fail".
    private fun <T, E> ResultCallback<T, E>?.traced(step: String): ResultCallback<T, E> = ResultCallback { result ->
        trace("$step ${if (result is CallResult.Success) "success" else "fail $result"}")
        this?.onComplete(result)
    }

    // These go to the delegate because the wrapper's inherited fields would hold a separate UI
    // delegate and a state flow that the wrapped service never updates.
    override fun getUiDelegate(): OneKeyLoginUIDelegate? = delegate.uiDelegate

    override fun setUiDelegate(uiDelegate: OneKeyLoginUIDelegate?) {
        delegate.uiDelegate = uiDelegate
    }

    override fun getUiStateFlow(): StateFlow<UIState> = delegate.uiStateFlow

    override fun vendor(): Vendor = delegate.vendor()

    override fun init(context: Context, secret: String, callback: ResultCallback<Unit, Unit>): Task {
        trace("init")
        // The secret is passed through unchanged and is not logged; only the step name is.
        return delegate.init(context, secret, callback.traced("init"))
    }

    override fun isAvailable(): Boolean = delegate.isAvailable

    override fun accelerate(timeoutSec: Int, callback: ResultCallback<Unit, Unit>?) {
        trace("accelerate $timeoutSec s")
        delegate.accelerate(timeoutSec, callback.traced("accelerate"))
    }

    override fun launchAuthPage(listener: OneKeyAuthListener) {
        trace("launch auth page")
        // The listener is wrapped, so each page event is logged before the caller's listener runs.
        delegate.launchAuthPage(object : OneKeyAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                trace("auth page launched: $success")
                listener.onLaunchAuthPage(success)
            }

            override fun onAuthSuccess(token: String) {
                trace("auth success")
                listener.onAuthSuccess(token)
            }

            override fun onAuthFailed() {
                trace("auth failed")
                listener.onAuthFailed()
            }

            override fun onAuthCanceled() {
                trace("auth canceled")
                listener.onAuthCanceled()
            }
        })
    }

    override fun close() {
        trace("close")
        delegate.close()
    }

    override fun onExceptionStop() {
        trace("exception stop")
        delegate.onExceptionStop()
    }

    private companion object {
        const val TAG = "OneKeyLoginAuthService"
    }
}
