/*
 * Each function handles one page call. It reads the JSON params through toJsonOrNull, and a null
 * parse result is handled like missing fields. It checks them, acts on bridge.activity and answers
 * under the call's function name through bridge.reply with ERR_NONE, ERR_PARAMS or ERR_UNKNOWN.
 * Calls that touch the clipboard, start the SDK web page or open a native screen first move to the
 * UI thread and answer from there. The four openNative*Ext entry points share one helper that
 * pairs an answer name with a view name for the biz handler.
 */
package com.galnotra.sdk.webkit.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.LLWebMiniProConfig
import org.json.JSONObject

// Device, browser and native-screen calls of LLWebJSBridge.

/** {"duration": ms, 15 by default} */
fun vibrateExt(bridge: LLWebJSBridge, params: String) {
    // Bad JSON, a missing key or a non-numeric value all fall back to 15 ms, so only an explicit
    // zero or negative duration fails.
    val duration = params.toJsonOrNull()?.optLong("duration", 15L) ?: 15L
    if (duration <= 0L) {
        bridge.reply("vibrate", LLWebJSBridge.ERR_PARAMS)
        return
    }
    // The safe cast gives null when there is no vibrator service, so such devices answer
    // ERR_UNKNOWN.
    val vibrator = bridge.activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    if (vibrator == null || !vibrator.hasVibrator()) {
        bridge.reply("vibrate", LLWebJSBridge.ERR_UNKNOWN)
        return
    }
    // VibrationEffect exists from API 26, and older versions take the plain duration. For example,
    // {"duration": 40} vibrates for 40 ms on either path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(duration)
    }
    bridge.reply("vibrate", LLWebJSBridge.ERR_NONE)
}

/** Answers {"data": the clipboard's text, "" if none}. */
fun getClipboardDataExt(bridge: LLWebJSBridge, params: String) {
    // The clipboard is read on the UI thread, and the answer is sent from inside the same block so
    // it always follows the read.
    bridge.activity.runOnUiThread {
        val cm = bridge.activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Only the first item is read, and coerceToText turns a non-text item into text. An empty
        // clip or a missing service still answers ERR_NONE, with "" as the data.
        val text = cm?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(bridge.activity)
        bridge.reply("getClipboardData", LLWebJSBridge.ERR_NONE, JSONObject().put("data", text?.toString() ?: ""))
    }
}

/** {"data": text} */
fun setClipboardDataExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    // has("data") rejects a missing key, but {"data": ""} passes and sets an empty clip.
    if (json == null || !json.has("data")) {
        bridge.reply("setClipboardData", LLWebJSBridge.ERR_PARAMS)
        return
    }
    bridge.activity.runOnUiThread {
        val cm = bridge.activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText("", json.optString("data")))
        // ERR_UNKNOWN is sent only when the clipboard service is missing.
        bridge.reply("setClipboardData", if (cm != null) LLWebJSBridge.ERR_NONE else LLWebJSBridge.ERR_UNKNOWN)
    }
}

/** {"package": app package} or {"url": scheme url}; answers {"canOpen": boolean}. */
fun canIOpenExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    val pm = bridge.activity.packageManager
    val pkg = json?.optString("package")
    val url = json?.optString("url")
    // package wins when both keys are given, so {"package":"x","url":"y"} checks only x. A url
    // resolves when some installed activity takes that intent.
    val canOpen = when {
        !pkg.isNullOrBlank() -> pm.getLaunchIntentForPackage(pkg) != null
        !url.isNullOrBlank() -> Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(pm) != null
        else -> {
            bridge.reply("canIOpen", LLWebJSBridge.ERR_PARAMS)
            return
        }
    }
    bridge.reply("canIOpen", LLWebJSBridge.ERR_NONE, JSONObject().put("canOpen", canOpen))
}

/** {"url"}: opened by the system's browser. */
fun openExternalBrowserExt(bridge: LLWebJSBridge, params: String) {
    val url = params.toJsonOrNull()?.optString("url")
    if (url.isNullOrBlank()) {
        bridge.reply("openExternalBrowser", LLWebJSBridge.ERR_PARAMS)
        return
    }
    // startActivity throws when no app handles the URL, and runCatching turns that into
    // ERR_UNKNOWN instead of a crash.
    val code = runCatching {
        bridge.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.fold({ LLWebJSBridge.ERR_NONE }, { LLWebJSBridge.ERR_UNKNOWN })
    bridge.reply("openExternalBrowser", code)
}

/** {"url", "title", "showHeader"}: opened in a new SDK web page. */
fun openWebViewExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    val url = json?.optString("url")
    if (url.isNullOrBlank()) {
        bridge.reply("openWebview", LLWebJSBridge.ERR_PARAMS)
        return
    }
    val webParams = WebViewParams(url).apply {
        // An empty title becomes null, and showHeader is true when absent.
        title = json.optString("title").takeIf { it.isNotEmpty() }
        isShowHeader = json.optBoolean("showHeader", true)
    }
    // The page is started on the UI thread, and ERR_NONE is sent once startWebView returns.
    bridge.activity.runOnUiThread {
        BrowserStarter.startWebView(bridge.activity, webParams)
        bridge.reply("openWebview", LLWebJSBridge.ERR_NONE)
    }
}

/** {"page": "settings" (this app's details) | "notification" (its notification settings)} */
fun openSystemPageExt(bridge: LLWebJSBridge, params: String) {
    val pkg = bridge.activity.packageName
    // Any other page value, or unparsable JSON, answers ERR_PARAMS before any activity starts.
    val intent = when (params.toJsonOrNull()?.optString("page")) {
        "settings" -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
        "notification" -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, pkg)
        else -> {
            bridge.reply("openSystemPage", LLWebJSBridge.ERR_PARAMS)
            return
        }
    }
    val code = runCatching { bridge.activity.startActivity(intent) }
        .fold({ LLWebJSBridge.ERR_NONE }, { LLWebJSBridge.ERR_UNKNOWN })
    bridge.reply("openSystemPage", code)
}

/** {"appId", "path", "state"}: a WeChat mini program, opened by the share handler. */
fun openMiniProgramExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    val appId = json?.optString("appId")
    val handler = bridge.shareHandler
    // A missing share handler is checked first, so with no handler and no appId the page sees
    // ERR_UNKNOWN, not ERR_PARAMS.
    if (appId.isNullOrBlank() || handler == null) {
        bridge.reply("redirect2MP", if (handler == null) LLWebJSBridge.ERR_UNKNOWN else LLWebJSBridge.ERR_PARAMS)
        return
    }
    val config = LLWebMiniProConfig(appId, json.optString("path"), json.optString("state"))
    handler.openMiniProgram(bridge.activity, config) { ok ->
        bridge.reply("redirect2MP", if (ok) LLWebJSBridge.ERR_NONE else LLWebJSBridge.ERR_UNKNOWN)
    }
}

/**
 * This is the shared path of the openNative*Ext calls. funcName is the name the answer goes under,
 * and view is the screen name passed to the biz handler.
 */
private fun openNativeView(bridge: LLWebJSBridge, funcName: String, view: String, params: String) {
    bridge.activity.runOnUiThread {
        // == true turns a missing biz handler into false, so a missing handler and an unknown view
        // both answer ERR_UNKNOWN.
        val opened = bridge.bizHandler?.openNativeView(bridge.activity, view, params) == true
        bridge.reply(funcName, if (opened) LLWebJSBridge.ERR_NONE else LLWebJSBridge.ERR_UNKNOWN)
    }
}

fun openNativeBindViewExt(bridge: LLWebJSBridge, params: String) =
    openNativeView(bridge, "openNativeBindView", "bind", params)

fun openNativeSwitchAccountViewExt(bridge: LLWebJSBridge, params: String) =
    openNativeView(bridge, "openNativeSwitchAccountView", "switchAccount", params)

fun openNativePassViewExt(bridge: LLWebJSBridge, params: String) =
    openNativeView(bridge, "openNativePassView", "pass", params)

fun openNativePSPExt(bridge: LLWebJSBridge, params: String) =
    openNativeView(bridge, "openNativePSP", "psp", params)
