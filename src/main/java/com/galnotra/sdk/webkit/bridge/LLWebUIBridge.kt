/*
 * Each call parses its JSON params on the caller's thread and answers bad input at once, then
 * moves to the activity's UI thread to drive bridge.uiHandler and reply. showLoadingExt and
 * hideLoadingExt use the activity passed to them, while the others use bridge.activity.
 * showAlertExt answers only when a button is clicked, and exitAppExt never answers.
 */
package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import android.content.pm.ActivityInfo
import com.galnotra.sdk.webkit.LLWebButtonConfig
import com.galnotra.sdk.webkit.LLWebJSBridge
import org.json.JSONObject

// The page-UI calls of LLWebJSBridge. Each answers under its own JS name through the bridge's
// msg sender; bad params answer LLWebJSBridge.ERR_PARAMS.

internal fun String.toJsonOrNull(): JSONObject? = runCatching { JSONObject(this) }.getOrNull()

/**
 * When the bridge has no msg sender, the safe call drops the reply without an error.
 */
internal fun LLWebJSBridge.reply(funcName: String, code: Int, data: Any? = null) {
    _msgSender?.sendMsgToJS(funcName, code, data)
}

/** {"content": text, "duration": ms after which it closes by itself, 0 for never} */
fun showLoadingExt(bridge: LLWebJSBridge, activity: Activity, params: String) {
    // Params that do not parse give a null json, so the loading shows with empty content and
    // duration 0.
    val json = params.toJsonOrNull()
    activity.runOnUiThread {
        bridge.uiHandler.showLoading(json?.optString("content") ?: "", json?.optInt("duration") ?: 0)
        bridge.reply("showLoading", LLWebJSBridge.ERR_NONE)
    }
}

fun hideLoadingExt(bridge: LLWebJSBridge, activity: Activity) {
    activity.runOnUiThread {
        bridge.uiHandler.hideLoading()
        bridge.reply("hideLoading", LLWebJSBridge.ERR_NONE)
    }
}

/** {"content": text, "duration": ms, above 2000 a long toast} */
fun showToastExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    val content = json?.optString("content")
    // Catches unparsable params, a missing "content" (optString gives "") and whitespace-only
    // text.
    if (content.isNullOrBlank()) {
        bridge.reply("showToast", LLWebJSBridge.ERR_PARAMS)
        return
    }
    bridge.activity.runOnUiThread {
        bridge.uiHandler.showToast(content, json?.optInt("duration") ?: 0)
        bridge.reply("showToast", LLWebJSBridge.ERR_NONE)
    }
}

/** {"title", "content", "buttons": [{"title"}, ...]} (one or two); a click answers {"index"}. */
fun showAlertExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    val buttons = json?.optJSONArray("buttons")
    // The button count must be 1 or 2, so three buttons answer ERR_PARAMS and no dialog opens.
    if (json == null || buttons == null || buttons.length() !in 1..2) {
        bridge.reply("showAlert", LLWebJSBridge.ERR_PARAMS)
        return
    }
    val configs = MutableList(buttons.length()) { i ->
        val title = buttons.optJSONObject(i)?.optString("title")?.takeIf { it.isNotEmpty() }
        // Each click lambda captures its own i, so the second button answers {"index": 1}. Showing
        // the dialog sends no reply.
        LLWebButtonConfig(title) { bridge.reply("showAlert", LLWebJSBridge.ERR_NONE, JSONObject().put("index", i)) }
    }
    bridge.activity.runOnUiThread {
        // json is non-null here after the check above, and a missing title or content shows as "".
        bridge.uiHandler.showAlert(json.optString("title"), json.optString("content"), configs)
    }
}

/** {"orientation": "landscape" | "portrait"} */
fun rotateScreenExt(bridge: LLWebJSBridge, params: String) {
    // Unparsable params, a missing key or any other value answer ERR_PARAMS before the UI thread
    // is touched. The SENSOR_ variants let either landscape or either portrait direction follow
    // the sensor.
    val orientation = when (params.toJsonOrNull()?.optString("orientation")) {
        "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        else -> {
            bridge.reply("rotateScreen", LLWebJSBridge.ERR_PARAMS)
            return
        }
    }
    bridge.activity.runOnUiThread {
        bridge.activity.requestedOrientation = orientation
        bridge.reply("rotateScreen", LLWebJSBridge.ERR_NONE)
    }
}

fun exitAppExt(bridge: LLWebJSBridge) {
    // No reply is sent for this call.
    bridge.activity.runOnUiThread { bridge.uiHandler.exitApp() }
}
