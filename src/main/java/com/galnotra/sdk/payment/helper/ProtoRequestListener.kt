package com.galnotra.sdk.payment.helper

import android.os.Bundle
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * Hands the reply of one request (command [cmd], sent with [params]) to [listener]: the whole
 * reply body as data on success, the engine's code on a transport failure. A body that is not
 * JSON counts as a failure with code -1.
 */
class ProtoRequestListener(
    private val cmd: Int,
    private val params: Map<String, String>?,
    private val listener: BaseProtoHandler.ProtoResultListener,
) : HttpsEngine.HttpRequestListener {

    override fun onSuccess(responseCode: Int, pResponseMsg: String?, pExtra: Bundle?) {
        val data = try {
            JSONObject(pResponseMsg ?: "")
        } catch (e: Exception) {
            LLog.w(TAG, "cmd $cmd reply is not json: $e")
            listener.onProtoResult(cmd, params, pExtra, false, -1, null)
            return
        }
        listener.onProtoResult(cmd, params, pExtra, true, 0, data)
    }

    override fun onFail(responseCode: Int, e: Exception?, pExtra: Bundle?) {
        listener.onProtoResult(cmd, params, pExtra, false, responseCode, null)
    }

    private companion object {
        const val TAG = "ProtoRequestListener"
    }
}
