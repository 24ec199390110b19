package com.galnotra.sdk.webkit

import android.app.Activity

/**
 * Shares what a page asks for on a platform ("wechat", "qq", "weibo" or "system"); the callback
 * tells whether the share went out.
 */
interface LLWebShareHandler {
    fun shareText(activity: Activity, platform: String, text: WebShareText, callback: (Boolean) -> Unit)
    fun shareLink(activity: Activity, platform: String, link: WebShareLink, callback: (Boolean) -> Unit)
    fun shareMedia(activity: Activity, platform: String, media: WebShareMedia, callback: (Boolean) -> Unit)
    /** Opens a WeChat mini program. */
    fun openMiniProgram(activity: Activity, config: LLWebMiniProConfig, callback: (Boolean) -> Unit)
}
