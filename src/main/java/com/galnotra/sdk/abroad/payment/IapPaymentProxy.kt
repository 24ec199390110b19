/*
 * Runs a store purchase for product pay params and reports the outcome as a broadcast limited to
 * the app's own package. doPay checks its inputs, converts the params to a purchase request and
 * starts the store's purchase flow. When the flow answers, the callback fills one pay-type intent
 * with success, price, item id and error code, then sends it. A single shared instance is reached
 * through getInstance.
 */
package com.galnotra.sdk.abroad.payment

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.payment.LLHPayParams
import com.galnotra.sdk.payment.LLHProductPayParams
import com.galnotra.sdk.payment.iap.IapPaymentType
import com.galnotra.sdk.payment.iap.IapServiceFactory
import com.galnotra.sdk.payment.iap.IapServiceImpl
import com.galnotra.sdk.payment.toIapPurchaseRequest

/**
 * Store purchases started from the SDK facade (startPay). The result goes to the game as the pay
 * broadcast (type 5), as the channel pay does.
 */
class IapPaymentProxy private constructor() {

    fun doPay(activity: Activity?, params: LLHPayParams?) {
        // Only LLHProductPayParams can become a purchase request. A null activity or any other
        // params are logged and dropped without a broadcast.
        if (activity == null || params !is LLHProductPayParams) {
            LLog.w(TAG, "doPay: activity is null or params are not product params")
            return
        }
        val request = params.toIapPurchaseRequest()
        // The result callback uses only the application context and request, not the activity.
        val appContext = activity.applicationContext
        IapServiceFactory.getInstance().launchPurchaseFlowAsync(activity, request) { result ->
            val payType = IapPaymentType.fromType(IapServiceImpl.getActivePayChannel()?.name)?.toPayType()
                ?: PayType.TYPE_NONE
            val intent = Intent(BroadcastConstants.getRequiredAction(appContext))
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(appContext.packageName)
            intent.putExtra(BroadcastConstants.ATTR_TYPE, BroadcastConstants.TYPE_PAY)
            intent.putExtra(BroadcastConstants.ATTR_PAY_TYPE, payType)
            when (result) {
                is CallResult.Success -> {
                    intent.putExtra(BroadcastConstants.ATTR_SUCCESS, true)
                    intent.putExtra(BroadcastConstants.ATTR_PRICE, result.data.price)
                    intent.putExtra(BroadcastConstants.ATTR_ITEM_ID, result.data.productId)
                    intent.putExtra(BroadcastConstants.ATTR_QUANTITY, result.data.quantity)
                    // A success always reports error code 0.
                    intent.putExtra(BroadcastConstants.ATTR_ERR_CODE, 0)
                }
                is CallResult.Error -> {
                    LLog.w(TAG, "doPay failed, errCode = ${result.errCode}")
                    intent.putExtra(BroadcastConstants.ATTR_SUCCESS, false)
                    // With no purchase result, a failure reports price 0 and the requested product
                    // id.
                    intent.putExtra(BroadcastConstants.ATTR_PRICE, 0)
                    intent.putExtra(BroadcastConstants.ATTR_ITEM_ID, request.productId)
                    intent.putExtra(BroadcastConstants.ATTR_ERR_CODE, result.errCode)
                }
            }
            appContext.sendBroadcast(intent)
        }
    }

    companion object {
        private const val TAG = "IapPaymentProxy"
        /**
         * Created eagerly when the companion is loaded.
         */
        private val instance = IapPaymentProxy()

        @JvmStatic
        fun getInstance(): IapPaymentProxy = instance
    }
}
