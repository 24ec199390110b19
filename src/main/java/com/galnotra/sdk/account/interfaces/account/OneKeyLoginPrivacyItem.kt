package com.galnotra.sdk.account.interfaces.account

/**
 * 一键登录页展示的协议条目
 */
data class OneKeyLoginPrivacyItem(
    val text: String,
    val url: String,
)
