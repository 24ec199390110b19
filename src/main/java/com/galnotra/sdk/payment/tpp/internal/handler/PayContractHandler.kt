package com.galnotra.sdk.payment.tpp.internal.handler

import android.os.Bundle
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.common.constant.PayType
import org.json.JSONObject

/**
 * Agreement (contract) pay requests to the SDK server: query the sign status, apply a sign order,
 * cancel the agreement. Results go to the PayContractObservers with the request's params (pay_type
 * and the caller's extra keys, e.g. call_id).
 */
class PayContractHandler : BaseProtoHandler() {

    fun queryContractStatus(payType: PayType, extraKeys: Map<String, String>) =
        send(CMD_QUERY, payType, extraKeys)

    fun signContract(payType: PayType, extraKeys: Map<String, String>) =
        send(CMD_SIGN, payType, extraKeys)

    fun unSignContract(payType: PayType, extraKeys: Map<String, String>) =
        send(CMD_UNSIGN, payType, extraKeys)

    private fun send(cmd: Int, payType: PayType, extraKeys: Map<String, String>) {
        val params = HashMap(extraKeys)
        params["pay_type"] = payType.payType.toString()
        sendHttpsRequest(cmd, params, null)
    }

    override fun onReceive(cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?, isSuccess: Boolean, errCode: Int, data: JSONObject?) {
        notifyObservers(cmd, isSuccess, errCode, requestAttrs, data)
    }

    companion object {
        const val CMD_QUERY = 340
        const val CMD_SIGN = 341
        const val CMD_UNSIGN = 342
    }
}
