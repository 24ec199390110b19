package com.galnotra.sdk.webkit

/**
 * 微信分享媒体。分享到微信时的目标为必须参数
 * @see target
 * */
data class WechatShareMedia(
    val title: String? = null,
    val content: String? = null,
    val path: String,
    val target: WechatShareTarget,
    val thumbPath: String? = null
) : WebShareMedia()
