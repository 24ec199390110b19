/*
 * Starts a payment through the TppService registered in ServiceManager and turns its asynchronous
 * result into a broadcast limited to the app's own package. doPay converts the params into a
 * request and registers a callback. On success the callback broadcasts code 0 with the price and
 * product id from the result. On error it either shows a cancelable alert whose confirm button
 * sends the broadcast, or shows a toast and broadcasts at once. Only a weak reference to the
 * singleton is kept.
 */
package com.galnotra.sdk.base.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.domestic.utils.TppErrMsgUtils
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHPricePayParams
import com.galnotra.sdk.payment.LLHProductPayParams
import com.galnotra.sdk.payment.toTppPaymentRequest
import com.galnotra.sdk.payment.tpp.TppPayResult
import com.galnotra.sdk.payment.tpp.TppService
import java.lang.ref.WeakReference

class ChannelServicePay private constructor() {

    companion object {
        private const val TAG = "ChannelServicePay"

        /**
         * Once no caller holds the instance it can be collected, and the next getInstance call
         * then builds a new one.
         */
        private var instanceRef: WeakReference<ChannelServicePay>? = null

        /**
         * The class keeps no fields, so a newly built instance behaves exactly like a collected
         * one.
         */
        fun getInstance(): ChannelServicePay {
            var instance = instanceRef?.get()
            if (instance == null) {
                instance = ChannelServicePay()
                instanceRef = WeakReference(instance)
            }
            return instance
        }
    }

    fun doPay(activity: Activity, payType: PayType, params: LLHPayParams) {
        val service = ServiceManager.getInstance().get(TppService::class.java)
        // With no TppService registered, nothing is broadcast, so the caller never receives a
        // result for this call.
        if (null == service) {
            LLog.e(TAG, "tppService not found!")
            return
        }

        // The callback reads this reference again in the error branch, where the activity may
        // already have been collected.
        val activityRef = WeakReference(activity)

        val request = params.toTppPaymentRequest(payType)
        service.requestPayAsync(activityRef.get(), request) { result ->
            val itemId = if (params is LLHProductPayParams) {
                params.productId
            } else {
                ""
            }
            when (result) {
                is CallResult.Success -> {
                    // Success always reports code 0. The product id comes from the result unless
                    // it is null or blank: a result id "" with params id "p1" sends "p1".
                    sendPayResult(
                        SDKConfig.context,
                        payType,
                        true,
                        0,
                        result.data.price,
                        if (result.data.productId.isNullOrBlank()) itemId else (result.data.productId ?: "")
                    )
                }

                is CallResult.Error -> {
                    LLog.e(TAG, "pay fail, errCode = ${result.errCode}")
                    val errCode = result.errCode
                    val errMsg = TppErrMsgUtils.getTppErrMsg(errCode)
                    // Only price params carry a pay value, so any other params report a price of 0
                    // on failure.
                    val price = if (params is LLHPricePayParams) {
                        params.payValue
                    } else {
                        0
                    }
                    when (errCode) {
                        // For these codes the failure broadcast is sent only from the alert's
                        // confirm handler, not when the alert is shown.
                        50000001, 50000002, 50000003, 50000007 -> {
                            val activityContextRef = activityRef.get()
                            // With the activity gone no alert can be shown, so the failure is
                            // broadcast at once and the callback returns.
                            if (null == activityContextRef) {
                                sendPayResult(SDKConfig.context, payType, false, errCode, price, itemId)
                                return@requestPayAsync
                            }
                            Alert.Builder(activityContextRef)
                                .setMessage(errMsg)
                                ?.setCancelable(true)
                                ?.setConfirmButton { _, _ ->
                                    sendPayResult(SDKConfig.context, payType, false, errCode, price, itemId)
                                }
                                ?.show()
                        }

                        else -> {
                            // Every other code shows a toast first and then broadcasts
                            // immediately.
                            showPayFailToast(SDKConfig.context, payType, errCode, errMsg)
                            sendPayResult(SDKConfig.context, payType, false, errCode, price, itemId)
                        }
                    }
                }
            }
        }
    }

    private fun showPayFailToast(context: Context?, payType: PayType, errCode: Int, errMsg: String?) {
        if (payType == PayType.TYPE_UNI_TAPTAP && errCode == 10036123) {
            // 10036123: Taptap 返回商品已拥有，不再提示
            LLog.d(TAG, "taptap pay item already owned, skip toast")
            return
        }
        // A null context ends the method here, so no toast is shown.
        CommonToast.makeCommonText(context ?: return, errMsg, Toast.LENGTH_SHORT).showAtCenter()
    }

    /**
     * The action comes from the context, and setPackage limits delivery to receivers in this app's
     * package. With a null context no broadcast is sent.
     */
    private fun sendPayResult(
        context: Context?,
        type: PayType,
        result: Boolean,
        code: Int,
        payValue: Int,
        itemId: String?
    ) {
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
        intent.setPackage(context?.getPackageName())
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_PAY)
        intent.putExtra("success", result)
        intent.putExtra("price", payValue)
        intent.putExtra("item_id", itemId)
        intent.putExtra("", code)
        intent.putExtra("pay_type", type)
        context?.sendBroadcast(intent)
    }


}
