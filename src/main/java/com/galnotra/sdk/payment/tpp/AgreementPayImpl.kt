/*
 * Implements agreement payment for Alipay contract signing: querying sign status, signing and
 * cancelling. Each async entry registers the callback in a CallbackRegistry to get a call id. It
 * puts that id under "call_id" in the request attributes and asks PayContractHandler to send the
 * request. The observer, added when this object is first initialized, gets the handler's outcome,
 * reads call_id back from the attributes and resolves the matching registry entry. Signing takes
 * two steps. A successful sign response gives an order that is handed to the pay strategy's
 * signContract together with mActivity. The sign registry is internal rather than private, so it
 * can be resolved elsewhere in the module.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.CallbackRegistry
import com.galnotra.sdk.core.async.CallbackTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.payment.tpp.internal.handler.PayContractHandler
import com.galnotra.sdk.payment.tpp.internal.observer.PayContractObserver
import org.json.JSONObject

internal object AgreementPayImpl: AgreementPay {
    private val tag = "AgreementPayImpl"

    /**
     * 网络回调
     */
    private val payContractCallbackRegistry = CallbackRegistry<TppPaymentAgreementResult, Unit>()

    /**
     * 签约结果回调
     */
    internal val payContractSignCallbackRegistry = CallbackRegistry<Unit, Unit>()

    /**
     * 网络回调
     */
    private val payContractUnSignCallbackRegistry = CallbackRegistry<Unit, Unit>()

    private val payContractObserver = object : PayContractObserver(){
        override fun onQuerySuccess(
            requestAttrs: MutableMap<String, String>?,
            data: JSONObject?
        ) {
            val result= TppPaymentAgreementResult(
                status = when(data?.optInt("status")) {
                    0-> TppPaymentAgreementSignStatus.UNSIGNED
                    1-> TppPaymentAgreementSignStatus.SIGNED
                    2,3-> TppPaymentAgreementSignStatus.CANCELLED
                    else-> TppPaymentAgreementSignStatus.ERROR
                },
                amount = data?.optLong("agreement_charge_limit", 20000L) ?: 20000L,
            )
            // The call id is parsed back from the attributes this object set when the request was
            // made.
            payContractCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), result)
        }

        override fun onQueryFail(
            requestAttrs: MutableMap<String, String>?,
            errCode: Int
        ) {
            LLog.reportTraceDebugLog(tag, "onQueryFail errCode = $errCode")
            // Errors carry the handler's code, an empty message and Unit as the error value.
            payContractCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }

        override fun onSignSuccess(
            requestAttrs: MutableMap<String, String>?,
            data: JSONObject?
        ) {
            // optString gives "" for a missing key, and a null data object gives a null order.
            val order= data?.optString("order")
            // 调用支付宝签约接口
            requestAttrs?.get("pay_type")?.toInt()?.let {
                PayType.parseValue(it)
            }?.let { payType ->
                (PaymentPluginManager.getInstance().getPayStrategy(mActivity, payType, null))?.signContract(mActivity, order, PayContractSignListener(requestAttrs))
            }
        }

        override fun onSignFail(
            requestAttrs: MutableMap<String, String>?,
            errCode: Int
        ) {
            LLog.reportTraceDebugLog(tag, "onSignFail errCode = $errCode")
            payContractSignCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }

        override fun onUnSignSuccess(
            requestAttrs: MutableMap<String, String>?,
            data: JSONObject?
        ) {
            // Unsign success resolves the registry with Unit, because no data from the response is
            // used.
            payContractUnSignCallbackRegistry.callSuccess(requestAttrs?.get("call_id")?.toLongOrNull(), Unit)
        }

        override fun onUnSignFail(
            requestAttrs: MutableMap<String, String>?,
            errCode: Int
        ) {
            LLog.reportTraceDebugLog(tag, "onUnSignFail errCode = $errCode")
            payContractUnSignCallbackRegistry.callError(requestAttrs?.get("call_id")?.toLongOrNull(), errCode, "", Unit)
        }

    }

    init {
        // The observer is added once, when the object is first initialized, which is before any of
        // its request methods can run.
        Observables.getInternal().addObserver(payContractObserver)
    }

    override fun isAgreementPaySupported(payType: PayType): Boolean {
        // All three must hold: the type is the sign-contract type, the ALI module is valid and the
        // sign-contract pay type is valid.
        return payType == PayType.TYPE_ALI_SIGN_CONTRACT
                && PaymentPluginManager.getInstance().isModuleValid(PayType.TYPE_ALI)
                && PaymentPluginManager.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT)
    }

    override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task {
        val wrapperCallback = callback?.onMainThread()
        val task = ValueHolderTask(wrapperCallback)

        try {
            // With no callback, no request is sent and the returned task holds null.
            if (callback == null) {
                LLog.e(tag, "callback is null")
                return task
            }
            if (PaymentPluginManager.getInstance().isPayValid(PayType.TYPE_ALI_SIGN_CONTRACT).not()) {
                // When the sign-contract pay type is not valid, the task's held callback gets
                // error 50000005 and no request is sent.
                task.value?.onComplete(CallResult.Error(50000005, "", Unit))
                return task
            }

            // The registry gets the callback as passed in, while the returned task holds the
            // main-thread wrapper.
            val payResultCallbackTask: CallbackTask =
                payContractCallbackRegistry.newCall(callback)
            val extraKeys= HashMap<String, String>().apply {
                put("call_id", payResultCallbackTask.callId.toString())
            }
            // The query is sent for TYPE_ALI, while validity was checked for
            // TYPE_ALI_SIGN_CONTRACT.
            HandlerFactory.get(PayContractHandler::class.java).queryContractStatus(PayType.TYPE_ALI, extraKeys)

        } catch (e: Exception) {
            // After an exception the task is still returned, and the callback is not completed by
            // this method.
            LLog.re(tag, "queryAgreementPaySignStatusAsync : $e")
        }
        return task
    }

    override fun requestAgreementPaySignAsync(
        activity: Activity?,
        callback: ResultCallback<Unit, Unit>?
    ): Task {
        val wrapperCallback = callback?.onMainThread()
        val task = ValueHolderTask(wrapperCallback)

        try {
            if (activity == null || callback == null) {
                LLog.e(tag, "activity or callback is null")
                // Error 50000006 is sent straight to the callback passed in, not through the
                // main-thread wrapper, and only when the callback is non-null.
                callback?.onComplete(CallResult.Error(50000006, "", Unit))
                return task
            }

            LLog.reportTraceDebugLog(tag, "requestAgreementPaySignAsync")
            // The activity must be stored before the request goes out, because onSignSuccess reads
            // mActivity to start the strategy's signing.
            mActivity = activity
            val payResultCallbackTask: CallbackTask =
                payContractSignCallbackRegistry.newCall(callback)
            val extraKeys= HashMap<String, String>().apply {
                put("call_id", payResultCallbackTask.callId.toString())
            }
            HandlerFactory.get(PayContractHandler::class.java).signContract(PayType.TYPE_ALI, extraKeys)
        } catch (e: Exception) {
            LLog.re(tag, "requestAgreementPaySignAsync : $e")
        }
        return task
    }

    override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
        val wrapperCallback = callback?.onMainThread()
        val task = ValueHolderTask(wrapperCallback)

        try {
            if (callback == null) {
                LLog.e(tag, "activity or callback is null")
                return task
            }
            LLog.reportTraceDebugLog(tag, "cancelAgreementPaySignAsync")

            val payResultCallbackTask: CallbackTask =
                payContractUnSignCallbackRegistry.newCall(callback)
            val extraKeys= HashMap<String, String>().apply {
                put("call_id", payResultCallbackTask.callId.toString())
            }
            // Cancellation is sent for TYPE_ALI, and its outcome resolves the unsign registry
            // through the observer.
            HandlerFactory.get(PayContractHandler::class.java).unSignContract(PayType.TYPE_ALI, extraKeys)
        } catch (e: Exception) {
            LLog.re(tag, "cancelAgreementPaySignAsync: $e")
        }
        return task
    }

    /**
     * This is assigned only in requestAgreementPaySignAsync. Reading it before any sign request
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
}
