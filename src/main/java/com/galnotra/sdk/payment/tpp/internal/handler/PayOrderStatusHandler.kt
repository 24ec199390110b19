package com.galnotra.sdk.payment.tpp.internal.handler

import android.os.Bundle
import com.galnotra.sdk.base.handler.BaseProtoHandler
import org.json.JSONObject

/**
 * Asks the SDK server the status of a pay order (serials: the order number). The answer's list
 * (out_trade_no, status) goes to the PayOrderStatusObservers with the request's params.
 */
class PayOrderStatusHandler : BaseProtoHandler() {

    fun sendPayOrderStatus(orderNo: String?, extraKeys: Map<String, String>) {
        val params = HashMap(extraKeys)
        params["serials"] = orderNo ?: ""
        sendHttpsRequest(CMD_ORDER_STATUS, params, null)
    }

    override fun onReceive(cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?, isSuccess: Boolean, errCode: Int, data: JSONObject?) {
        notifyObservers(cmd, isSuccess, errCode, requestAttrs, data)
    }

    companion object {
        const val CMD_ORDER_STATUS = 343
    }
}
