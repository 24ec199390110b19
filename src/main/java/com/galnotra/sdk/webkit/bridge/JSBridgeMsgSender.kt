package com.galnotra.sdk.webkit.bridge

/**
 * Answers a page's bridge call: a plain success or a failure of the named function.
 */
interface JSBridgeMsgSender {
    fun sendSuccessSimpleMsgToJS(funcName: String)

    fun sendFailMsgToJS(funcName: String)
}
