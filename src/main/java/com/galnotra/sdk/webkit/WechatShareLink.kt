package com.galnotra.sdk.webkit

/**
 * 微信分享链接。分享到微信时的目标为必须参数
 * @see target
 * */
data class WechatShareLink(
    val title: String,
    val content: String,
    val url: String,
    val thumbPath: String,
    val target: WechatShareTarget
) : WebShareLink()
