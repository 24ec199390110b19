/*
 * A QQ media share given by path, with title, content and QQShareTarget.
 */
package com.galnotra.sdk.webkit

data class QQShareMedia(
    val title: String,
    val content: String,
    val path: String,
    val target: QQShareTarget
) : WebShareMedia()
