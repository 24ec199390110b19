/*
 * Sends a scan-to-pay order request and hands its result straight to the caller's listener, not to
 * observers, so onReceive does nothing. The request's fields map to server params, and null
 * optional fields are left out.
 */
package com.galnotra.sdk.payment.tpp.internal.handler

import android.os.Bundle
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.HttpsConstants
import com.galnotra.sdk.payment.tpp.TppPaymentRequest
import com.galnotra.sdk.payment.tpp.TppScanToPayOrder
import org.json.JSONObject

/**
 * Pre-creates a scan-to-pay (QR code) order on the SDK server; the order (qr_code, out_trade_no,
 * ttl) or the error code goes to the listener of that request.
 */
class PayPreScanHandler : BaseProtoHandler() {

    fun preCreateScan(request: TppPaymentRequest, extraKeys: Map<String, String>, listener: PayPreScanListener) {
        // Copies extraKeys, so the caller's map is not changed.
        val params = HashMap(extraKeys)
        params["pay_type"] = request.type.payType.toString()
        params["pay_value"] = request.value.toString()
        request.name?.let { params["pay_name"] = it }
        request.desc?.let { params["pay_desc"] = it }
        request.currency?.let { params["pay_currency"] = it }
        request.ext?.let { params["context"] = it }
        request.notifyArea?.let { params["notify_area"] = it }
        // goods_id is also skipped when empty, and product_id when blank.
        request.goodsId?.takeIf { it.isNotEmpty() }?.let { params["goods_id"] = it }
        request.productId?.takeIf { it.isNotBlank() }?.let { params["product_id"] = it }
        val resultListener = ProtoResultListener { _, _, _, success, errCode, data ->
            val qrCode = data?.optString("qr_code").orEmpty()
            val orderNo = data?.optString("out_trade_no").orEmpty()
            // Success needs both qr_code and out_trade_no. For example, a successful answer with
            // an empty qr_code reports onFail(-1).
            if (success && qrCode.isNotEmpty() && orderNo.isNotEmpty()) {
                // data is non-null here, since null data would have left both strings empty. A
                // missing ttl gives 0.
                listener.onSuccess(TppScanToPayOrder(qrCode, orderNo, data!!.optLong("ttl")))
            } else {
                listener.onFail(if (success) -1 else errCode)
            }
        }
        // The post runs on the proto thread, and a ProtoRequestListener feeds the local
        // resultListener.
        runOnProtoThread {
            HttpsEngine.getInstance().postHttpsRequestAsync(HttpsConstants.CMD_FILE_MAP[CMD_PRE_SCAN], params, null,
                ProtoRequestListener(CMD_PRE_SCAN, params, resultListener))
        }
    }

    override fun onReceive(cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?, isSuccess: Boolean, errCode: Int, data: JSONObject?) {
    }

    companion object {
        const val CMD_PRE_SCAN = 344
    }
}
