/*
 * Unpacks a contract request's result array and sends it to the success or fail hook for query,
 * sign or unsign, chosen by command code.
 */
package com.galnotra.sdk.payment.tpp.internal.observer

import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.payment.tpp.internal.handler.PayContractHandler
import org.json.JSONObject

/**
 * Results of the PayContractHandler requests ({success, errCode, request params, data}).
 */
abstract class PayContractObserver : BaseObserver() {

    override fun onUpdate(code: Int, objs: Array<Any?>?) {
        // A missing or mistyped success flag or error code drops the update silently.
        val success = objs?.getOrNull(0) as? Boolean ?: return
        val errCode = objs.getOrNull(1) as? Int ?: return
        @Suppress("UNCHECKED_CAST")
        val attrs = (objs.getOrNull(2) as? Map<String, String>)?.toMutableMap()
        // A data slot that is not a JSONObject becomes null.
        val data = objs.getOrNull(3) as? JSONObject
        // Other command codes are ignored.
        when (code) {
            PayContractHandler.CMD_QUERY -> if (success) onQuerySuccess(attrs, data) else onQueryFail(attrs, errCode)
            PayContractHandler.CMD_SIGN -> if (success) onSignSuccess(attrs, data) else onSignFail(attrs, errCode)
            PayContractHandler.CMD_UNSIGN -> if (success) onUnSignSuccess(attrs, data) else onUnSignFail(attrs, errCode)
        }
    }

    abstract fun onQuerySuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?)

    abstract fun onQueryFail(requestAttrs: MutableMap<String, String>?, errCode: Int)

    abstract fun onSignSuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?)

    abstract fun onSignFail(requestAttrs: MutableMap<String, String>?, errCode: Int)

    abstract fun onUnSignSuccess(requestAttrs: MutableMap<String, String>?, data: JSONObject?)

    abstract fun onUnSignFail(requestAttrs: MutableMap<String, String>?, errCode: Int)
}
