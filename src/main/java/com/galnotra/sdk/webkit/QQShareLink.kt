/*
 * A QQ link share made of title, summary, url, thumbnail path and extInt.
 */
package com.galnotra.sdk.webkit

data class QQShareLink(
    val title: String,
    val summary: String,
    val url: String,
    val thumbPath: String,
    val extInt: Int
) : WebShareLink()
