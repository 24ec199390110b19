/*
 * A plain media share given by path, with optional content text.
 */
package com.galnotra.sdk.webkit

data class SimpleShareMedia(val content: String? = null, val path: String) : WebShareMedia()
