package com.galnotra.sdk.webkit.bridge

import org.json.JSONObject

/**
 * A native function that a web page calls through window.parkJSBridge.<name>(json).
 */
fun interface JSBridgeFunc {
    fun invoke(context: JSBridgeContext, params: JSONObject, msgSender: JSBridgeMsgSender?)
}
