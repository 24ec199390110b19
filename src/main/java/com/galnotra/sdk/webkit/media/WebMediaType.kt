/*
 * Lists media kinds, each pairing a short type name with a MIME type pattern.
 */
package com.galnotra.sdk.webkit.media

enum class WebMediaType(val type: String, val mimeType: String) {
    Image("image", "image/*"),
    Video("video", "video/*"),
    File("file", ""),
    Unknown("unknown", "unknown")
}
