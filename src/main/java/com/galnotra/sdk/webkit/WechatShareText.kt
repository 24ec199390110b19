package com.galnotra.sdk.webkit

/**
 * 微信分享文本。分享到微信时的目标为必须参数
 * @see target
 * */
data class WechatShareText(
    val title: String,
    val content: String,
    val desc: String,
    val target: WechatShareTarget
) : WebShareText()
