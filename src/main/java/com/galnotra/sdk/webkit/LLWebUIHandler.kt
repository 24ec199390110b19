/*
 * Implemented by the host page and read as jsBridge.uiHandler, and LLWebView also hands it to its
 * chrome client.
 */
package com.galnotra.sdk.webkit

/**
 * What the page hosting an [LLWebJSBridge] does for the page's UI calls.
 */
interface LLWebUIHandler {
    fun currentOrientation(): Int
    fun setWebViewBGColor(color: Int)
    fun configNavigationBar(title: String, titleColor: Int, bgColor: Int)
    fun hideNavigationBar()
    fun showNavigationBar(showBackBtn: Boolean, showCloseBtn: Boolean)
    fun backBtnVisible(visible: Boolean)
    fun closeBtnVisible(visible: Boolean)
    fun progressBarVisible(visible: Boolean)
    fun showLoading(content: String, delay: Int)
    fun hideLoading()
    fun showToast(content: String, duration: Int)
    fun showAlert(title: String, content: String, buttons: MutableList<LLWebButtonConfig>)
    fun close()
    /**
     * The media calls check permissions here before picking media or asking for album access, and
     * the callback carries whether access was granted.
     */
    fun ensureFilePermissions(accept: Array<String>, callback: (Boolean) -> Unit)
    fun exitApp()
}
