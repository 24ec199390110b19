/*
 * Checks the key and uid, sends one LAB request, and turns the reply into a single public
 * notification that carries the lab data as a JSON string.
 */
package com.galnotra.sdk.gamekit.lab

import android.os.Bundle
import com.galnotra.sdk.base.handler.BaseProtoHandler
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.ErrorConstants
import org.json.JSONObject

/**
 * A/B experiment (LAB) parameters of a user, asked from the SDK server. The result reaches the
 * game observers as 55: (isSuccess, code, message, lab data JSON).
 */
object LABManager : BaseProtoHandler() {

    fun getLABParams(labKey: String?, labValue: String?, uid: String?) {
        // labValue is optional; a missing key or uid is reported at once with the invalid-params
        // code and empty data, without a request.
        if (labKey.isNullOrEmpty() || uid.isNullOrEmpty()) {
            Observables.getPublic().notifyCmd(
                BroadcastConstants.TYPE_LAB_DATA, false, ErrorConstants.ERR_CUSTOM_DATA_INVALID_PARAMS,
                "invalid params", ""
            )
            return
        }
        val params = HashMap<String, String>()
        params["lab_key"] = labKey
        // A null value is sent as an empty string.
        params["lab_value"] = labValue ?: ""
        params[BroadcastConstants.ATTR_APP_UID] = uid
        sendHttpsRequest(BroadcastConstants.TYPE_LAB_DATA, params, null)
    }

    override fun onReceive(
        cmd: Int, requestAttrs: Map<String, String>?, extra: Bundle?,
        isSuccess: Boolean, errCode: Int, data: JSONObject?
    ) {
        val labData = data?.optJSONObject(BroadcastConstants.ATTR_LAB_DATA)
        if (isSuccess && labData != null) {
            Observables.getPublic().notifyCmd(cmd, true, 0, "", labData.toString())
        } else {
            // A successful reply without the lab object still fails, with the result-exception
            // code; a failed request keeps the server's errCode.
            val code = if (isSuccess) ErrorConstants.ERR_CUSTOM_DATA_SERVER_RESULT_EXCEPTION else errCode
            Observables.getPublic().notifyCmd(cmd, false, code, "get lab params failed", "")
        }
    }
}
