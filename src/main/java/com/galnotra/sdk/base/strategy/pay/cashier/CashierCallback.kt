package com.galnotra.sdk.base.strategy.pay.cashier

import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitDiscountType
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

private const val TAG = "CashierServiceApi"
private const val SERVER_EXCEPTION = 10030102
private const val UNKNOW_EXCEPTION = 10030101

/**
 * Reads a cashier server reply the way makeDecision does: a transport failure or a non-2xx status
 * is passed on as it is, a non-zero server code as that code, a reply without data as
 * SERVER_EXCEPTION and an unreadable one as UNKNOW_EXCEPTION.
 */
internal abstract class CashierCallback<T>(
    private val callback: ResultCallback<T, Unit>?,
    private val api: CashierServiceApi,
) : Callback {

    abstract fun parse(data: JSONObject): T

    override fun onFailure(call: Call, e: IOException) {
        LLog.w(TAG, "cashier request failed", e)
        callback?.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", Unit))
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            callback?.onComplete(CallResult.Error(response.code, response.message, Unit))
            return
        }
        try {
            val (code, data) = api.handleResponse(response.body?.string())
            when {
                code != 0 -> callback?.onComplete(CallResult.Error(code, "", Unit))
                data == null -> callback?.onComplete(CallResult.Error(SERVER_EXCEPTION, "server response is null.", Unit))
                else -> callback?.onComplete(CallResult.Success(parse(data)))
            }
        } catch (e: Exception) {
            LLog.w(TAG, "cashier response unreadable", e)
            callback?.onComplete(CallResult.Error(UNKNOW_EXCEPTION, e.message ?: "", Unit))
        }
    }
}

