package com.galnotra.sdk.webkit

import android.app.Activity

/**
 * The SDK's business side of an [LLWebJSBridge]: info the page asks for, reports and game commands,
 * and the native screens it opens. Answers go back to the page through the bridge's msg sender.
 */
interface LLWebBizHandler {
    /** Answers funcName (getUserInfo, getSystemInfo, ...) with the data asked for. */
    suspend fun getBizInfo(activity: Activity, funcName: String, params: String)
    fun notifyPurchaseResult(activity: Activity, params: String)
    fun report(activity: Activity, params: String)
    fun reportClientLog(activity: Activity, params: String)
    fun sendCommandsToGame(params: String?)
    fun startQRCodeScanner(activity: Activity)
    /** Opens the native screen named by view (bind, switchAccount, pass, psp); false if there is none. */
    fun openNativeView(activity: Activity, view: String, params: String): Boolean
}
