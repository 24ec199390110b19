/*
 * Receives the cashier flow's result through a ResultReceiver and turns each result code into a
 * CallResult for the callback held in the task. Success and the three mapped failure codes
 * complete that callback directly, and the failure codes are also sent to PaymentReporter. Codes
 * -111 and -112 instead record a downgrade launch type on the request, set forceIAP and relaunch
 * the purchase through the IAP service, passing the same task on to DowngradeIapCallback. The
 * activity is held weakly, so a pending result does not keep it alive.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.payment.iap.IapPayResult
import com.galnotra.sdk.payment.iap.IapPurchaseRequest
import com.galnotra.sdk.payment.iap.IapServiceFactory
import com.galnotra.sdk.payment.iap.StorePaymentCallbackInfo
import com.galnotra.sdk.payment.report.PaymentReporter
import com.galnotra.sdk.plugin_pay.pay_cashier.R
import java.lang.ref.WeakReference

/**
 * Results are posted to the main looper, so onReceiveResult and the loading dialog shown in
 * downgradeIAP run on the main thread.
 */
class CashierResultReceiver(activity: Activity,
                            val task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
                            val request: IapPurchaseRequest) : ResultReceiver(Handler(Looper.getMainLooper())) {

    /**
     * The activity may already be collected when a downgrade code arrives; downgradeIAP then shows
     * no loading dialog and passes null to the IAP service.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        runCatching {
            // runCatching stops a logging failure from preventing the result from being delivered.
            LLog.i("CashierServiceImpl", "STORE_CB src=cashier.result code=$resultCode sub= state= order= product=${request.productId} msg=${(resultData?.getString("error_name").orEmpty())}")
        }
        // Taken once when the result arrives, so the reported event time is the callback time
        // rather than the time of the report call.
        val eventTsMs = System.currentTimeMillis()
        // The ext value is passed on as extra data for every outcome; a missing bundle or key
        // gives an empty string.
        val extraData = resultData?.getString("ext").orEmpty()
        when (resultCode) {
            -111 -> {
                markDowngrade(LAUNCH_TYPE_USER_DOWNGRADE)
                downgradeIAP(activityRef.get(), task, request)
            }

            // Success is not sent to PaymentReporter; only the three failure codes below are
            // reported.
            0 -> {
                val result = IapPayResult(request.productId, 0, 1)
                result.extraData = extraData
                // If task.value is null, the result is dropped without any error.
                task.value?.onComplete(CallResult.Success(result))
            }

            10036121 -> {
                // The callback completes before reporting, and reportCallback catches its own
                // errors, so a reporting failure cannot block completion.
                task.value?.onComplete(CallResult.Error(resultCode, "payment_fail", extraData))
                reportCallback(resultCode, resultData, eventTsMs)
            }

            10036114 -> {
                task.value?.onComplete(CallResult.Error(resultCode, "payment_cancel", extraData))
                reportCallback(resultCode, resultData, eventTsMs)
            }

            10036152 -> {
                task.value?.onComplete(CallResult.Error(resultCode, "payment_processing", extraData))
                reportCallback(resultCode, resultData, eventTsMs)
            }

            -112 -> {
                // Differs from -111 only in the launch type that is recorded on the request.
                markDowngrade(LAUNCH_TYPE_SDK_DOWNGRADE)
                downgradeIAP(activityRef.get(), task, request)
            }

            -1 -> {
                // Uses the error_name value from the result as the message, or "unknow" when it is
                // absent.
                task.value?.onComplete(CallResult.Error(resultCode, resultData?.getString("error_name") ?: "unknow", extraData))
            }

            else -> {
                task.value?.onComplete(CallResult.Error(resultCode, "unknow error.", extraData))
            }
        }
    }

    // Older hosts may not support downgradeLaunchType.
    private fun markDowngrade(launchType: String) {
        // Throwable is caught rather than Exception, so linkage errors such as NoSuchMethodError
        // are handled as well.
        try {
            request.downgradeLaunchType = launchType
        } catch (e: Throwable) {
            LLog.w("CashierServiceImpl", "downgradeLaunchType unavailable on this host. $e")
        }
    }

    // Reports the cashier payment callback.
    private fun reportCallback(resultCode: Int, resultData: Bundle?, eventTsMs: Long) {
        try {
            // Returns null for any code outside the three mapped failures, and then nothing is
            // reported.
            val callbackInfo = resultCode.toCashierCallbackInfo(
                resultData?.getString("error_name"),
                eventTsMs,
            ) ?: return
            PaymentReporter.reportPaymentCallback(request, callbackInfo, "")
        } catch (e: Throwable) {
            LLog.e("CashierServiceImpl", "reportPaymentCallback failed. $e")
        }
    }

    private fun downgradeIAP(activity: Activity?,
                             task: ValueHolderTask<ResultCallback<IapPayResult, String>>,
                             request: IapPurchaseRequest) {
        // loading is null when the activity is gone.
        val loading = activity?.let {
            it.showLoading(it.getString(R.string.lilith_sdk_abroad_connecting), false, 0L)
        }

        // forceIAP is set only when cashierOptionParams exists; otherwise the request is
        // relaunched with only the launch type changed.
        request.cashierOptionParams?.forceIAP = true
        // The loading handle, the task and the request are passed to DowngradeIapCallback; the
        // task is not completed here.
        IapServiceFactory.getInstance().launchPurchaseFlowAsync(
            activity, request, DowngradeIapCallback(loading, task, request)
        )
    }

    companion object {
        /**
         * Written into request.downgradeLaunchType by markDowngrade.
         */
        const val LAUNCH_TYPE_USER_DOWNGRADE = "user_downgrade"
        const val LAUNCH_TYPE_SDK_DOWNGRADE  = "sdk_downgrade"
    }
}

/**
 * Maps the three failure codes to an event type, for example 10036114 becomes payment_cancel with
 * errorCode "10036114". Any other code, including 0 and the downgrade codes, returns null so
 * callers skip reporting. A null errorName becomes an empty message.
 */
fun Int.toCashierCallbackInfo(errorName: String?, eventTsMs: Long): StorePaymentCallbackInfo? {
    val eventType = when (this) {
        10036121 -> "payment_fail"
        10036114 -> "payment_cancel"
        10036152 -> "payment_processing"
        else -> return null
    }
    return StorePaymentCallbackInfo(
        resultType = eventType,
        eventTsMs = eventTsMs,
        errorCode = toString(),
        errorMessage = errorName.orEmpty(),
    )
}
