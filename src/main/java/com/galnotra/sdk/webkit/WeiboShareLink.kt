package com.galnotra.sdk.webkit

/**
 * 微博分享链接
 * */
data class WeiboShareLink(
    val title: String,
    val content: String,
    val describeImagePath: String,
    val actionUrl: String,
    val defaultText: String
) : WebShareLink()
