package com.galnotra.sdk.common.util

import org.json.JSONObject

/**
 * Log calls of the log transport, written through LLog.
 */
object LogUtils {

    @JvmStatic
    fun d(tag: String, msg: String?) = LLog.d(tag, msg)

    @JvmStatic
    fun w(tag: String, msg: String?, tr: Throwable?) = LLog.w(tag, msg, tr)

    /** Logs and reports the error. */
    @JvmStatic
    fun re(tag: String, msg: String, tr: Throwable) = LLog.re(tag, msg, tr)

    /** Logs and reports the message with the JSON appended. */
    @JvmStatic
    fun re(tag: String, msg: String?, json: JSONObject?) = LLog.re(tag, "$msg $json")
}
