/*
 * Unpacks an order status result and calls onSuccess with the answer's data or onFail with the
 * error code.
 */
package com.galnotra.sdk.payment.tpp.internal.observer

import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.payment.tpp.internal.handler.PayOrderStatusHandler
import org.json.JSONObject

/**
 * Results of the PayOrderStatusHandler requests ({success, errCode, request params, data}).
 */
abstract class PayOrderStatusObserver : BaseObserver() {

    override fun onUpdate(code: Int, objs: Array<Any?>?) {
        // Updates for any other command are skipped, as are arrays lacking a Boolean flag or an
        // Int code.
        if (code != PayOrderStatusHandler.CMD_ORDER_STATUS) return
        val success = objs?.getOrNull(0) as? Boolean ?: return
        val errCode = objs.getOrNull(1) as? Int ?: return
        @Suppress("UNCHECKED_CAST")
        val attrs = objs.getOrNull(2) as? Map<String, String>
        if (success) onSuccess(attrs, objs.getOrNull(3) as? JSONObject) else onFail(attrs, errCode)
    }

    abstract fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?)

    abstract fun onFail(requestAttrs: Map<String, String>?, errCode: Int)
}
