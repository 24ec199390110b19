package com.galnotra.sdk.webkit.bridge

/**
 * Answers a page's bridge call: a plain success or a failure of the named function, or a code with
 * data (0 success, see LLWebJSBridge.ERR_*).
 */
interface JSBridgeMsgSender {
    fun sendSuccessSimpleMsgToJS(funcName: String)

    fun sendFailMsgToJS(funcName: String)

    fun sendMsgToJS(funcName: String, code: Int, data: Any?)
}
