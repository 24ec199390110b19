/*
 * Opens the user agreement screen through an implicit intent limited to this app's package, then
 * suspends until a status arrives through the public observable. The one-argument overload fetches
 * the current status first, and both overloads return at once when it is already accepted.
 * Otherwise the reason code becomes a string extra, the screen is started, and observeStatus
 * registers an observer that is removed if the coroutine is cancelled.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import android.content.Intent

import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ContinuationOnce

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 拉起协议弹窗，通过协程监听用户协议状态
 */
internal object ProtocolUI {
    private const val TAG = "ProtocolUI"

    /**
     * 检测用户协议状态，未同意则显示用户协议

     */
    suspend fun showProtocolIfNeeded(
        context: Context,
    ): UserAgreementStatus {
        return showProtocolIfNeeded(
            context,
            UserAgreementServiceFactory.instance.checkAgreementStatus(context)
        )
    }

    suspend fun showProtocolIfNeeded(
        context: Context,
        status: UserAgreementStatus,
    ): UserAgreementStatus {
        //已经同意了，不再弹窗
        if (status.isAccepted) {
            return status
        }
        // Reason 1 maps to user_no_agree, 2 to agreement_upgrade and any other value to an empty
        // string; a failed launch throws IllegalStateException instead of returning a status.
        val finalStatus = if (this.showProtocol(
                context, when (status.reason) {
                    /**
                     * 未同意条律
                     */
                    1 -> {
                        "user_no_agree"
                    }
                    /**
                     * 协议版本升级了
                     */
                    2 -> {
                        "agreement_upgrade"
                    }
                    else -> ""
                }
            )
        ) {
            observeStatus()
        } else {
            //showProtocolView失败了
            error("showProtocolView error")
        }
        return finalStatus
    }

    /**
     *  主动查询协议信息
     */
    fun showProtocolByUser(context: Context) {
        showProtocol(context, "user_check")
    }

    /**
     * 拉起隐私协议界面
     */
    private fun showProtocol(context: Context, reason: String): Boolean {
        return try {
            LLog.d(TAG, "showProtocolView")
            //调用协议UI
            val intent = Intent("com.galnotra.sdk.action.user_agreement")
            intent.setPackage(context.packageName)
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("reason", reason)
            context.startActivity(intent)
            true

        } catch (e: Exception) {
            LLog.e(TAG, "showProtocolView error", e)
            // Any exception from startActivity, such as having no matching activity, lands here
            // and makes showProtocolIfNeeded throw.
            false
        }
    }

    /**
     * 通过协程监听用户协议状态
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun observeStatus(): UserAgreementStatus = suspendCancellableCoroutine {
        // Reuses the continuation when it already is a ContinuationOnce, otherwise wraps it before
        // passing it to the observer.
        val continuation = (it as? ContinuationOnce<UserAgreementStatus>) ?: ContinuationOnce(it)
        val publicObservable = Observables.getPublic()
        val observer = ProtocolUIObserveStatusObserver(publicObservable, continuation)
        publicObservable.addObserver(observer)
        it.invokeOnCancellation {
            publicObservable.deleteObserver(observer)
        }
    }
}
