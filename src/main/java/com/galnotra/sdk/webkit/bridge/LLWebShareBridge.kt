/*
 * One JSON call becomes a platform-specific share object, which is passed to the bridge's share
 * handler. The handler's callback answers "share" with ERR_NONE or ERR_UNKNOWN. Platform and type
 * are joined into one key, so only the listed pairs are accepted. shareActivityExt bypasses the
 * handler and uses the system chooser.
 */
package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.webkit.LLWebJSBridge
import com.galnotra.sdk.webkit.QQShareLink
import com.galnotra.sdk.webkit.QQShareMedia
import com.galnotra.sdk.webkit.QQShareTarget
import com.galnotra.sdk.webkit.SimpleShareMedia
import com.galnotra.sdk.webkit.SimpleShareText
import com.galnotra.sdk.webkit.WechatShareLink
import com.galnotra.sdk.webkit.WechatShareMedia
import com.galnotra.sdk.webkit.WechatShareTarget
import com.galnotra.sdk.webkit.WechatShareText
import com.galnotra.sdk.webkit.WeiboShareLink
import com.galnotra.sdk.webkit.media.CodecUtils
import org.json.JSONObject

// Share calls of LLWebJSBridge.

/**
 * {"platform": "wechat" | "qq" | "weibo" | "system", "type": "text" | "link" | "media", "title",
 * "content", "desc", "url", "path", "thumbPath", "target": "session" | "timeline" | "favorite" |
 * "qzone"}, handed to the share handler; a combination no platform takes answers ERR_PARAMS.
 */
fun shareExt(bridge: LLWebJSBridge, params: String) {
    val json = params.toJsonOrNull()
    val handler = bridge.shareHandler
    // A missing handler answers ERR_UNKNOWN even when the JSON is also unparsable.
    if (json == null || handler == null) {
        bridge.reply("share", if (handler == null) LLWebJSBridge.ERR_UNKNOWN else LLWebJSBridge.ERR_PARAMS)
        return
    }
    val platform = json.optString("platform")
    val title = json.optString("title")
    val content = json.optString("content")
    val url = json.optString("url")
    // path and thumbPath may be URIs that chooseMedia encoded, so both go through decodeContentUri
    // before use.
    val path = CodecUtils.decodeContentUri(json.optString("path"))
    val thumb = CodecUtils.decodeContentUri(json.optString("thumbPath"))
    // An unknown or missing target falls back to Session for WeChat and to a QQ chat for QQ. Both
    // targets are computed, but each share uses at most one.
    val wxTarget = when (json.optString("target")) {
        "timeline" -> WechatShareTarget.Timeline
        "favorite" -> WechatShareTarget.Favorite
        else -> WechatShareTarget.Session
    }
    val qqTarget = if (json.optString("target") == "qzone") QQShareTarget.QZone else QQShareTarget.QQ
    // This is shared by every branch, so the handler's boolean becomes the page's answer code.
    val done: (Boolean) -> Unit = { ok -> bridge.reply("share", if (ok) LLWebJSBridge.ERR_NONE else LLWebJSBridge.ERR_UNKNOWN) }
    val activity = bridge.activity
    // For example, {"platform":"qq","type":"text"} forms "qq/text", which has no branch and
    // answers ERR_PARAMS. The QQ link takes extInt in place of a target.
    when ("$platform/${json.optString("type")}") {
        "wechat/text" -> handler.shareText(activity, platform, WechatShareText(title, content, json.optString("desc"), wxTarget), done)
        "wechat/link" -> handler.shareLink(activity, platform, WechatShareLink(title, content, url, thumb, wxTarget), done)
        "wechat/media" -> handler.shareMedia(activity, platform, WechatShareMedia(title, content, path, wxTarget, thumb), done)
        "qq/link" -> handler.shareLink(activity, platform, QQShareLink(title, content, url, thumb, json.optInt("extInt")), done)
        "qq/media" -> handler.shareMedia(activity, platform, QQShareMedia(title, content, path, qqTarget), done)
        "weibo/link" -> handler.shareLink(activity, platform, WeiboShareLink(title, content, thumb, url, json.optString("desc")), done)
        "system/text" -> handler.shareText(activity, platform, SimpleShareText(content), done)
        "system/media" -> handler.shareMedia(activity, platform, SimpleShareMedia(content, path), done)
        else -> bridge.reply("share", LLWebJSBridge.ERR_PARAMS)
    }
}

/** {"title", "content", "url"}: shared as text through the system share sheet. */
fun shareActivityExt(bridge: LLWebJSBridge, activity: Activity, params: String) {
    val json = params.toJsonOrNull()
    // Blank parts are dropped, so content "hi" with url "u" gives "hi\nu". When both are blank the
    // text is empty and the call answers ERR_PARAMS.
    val text = listOf(json?.optString("content"), json?.optString("url")).filterNot { it.isNullOrBlank() }.joinToString("\n")
    if (text.isEmpty()) {
        bridge.reply("shareActivity", LLWebJSBridge.ERR_PARAMS)
        return
    }
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    val code = runCatching {
        // A failure to start the chooser answers ERR_UNKNOWN rather than crashing.
        activity.startActivity(Intent.createChooser(send, json?.optString("title")))
    }.fold({ LLWebJSBridge.ERR_NONE }, { LLWebJSBridge.ERR_UNKNOWN })
    bridge.reply("shareActivity", code)
}
