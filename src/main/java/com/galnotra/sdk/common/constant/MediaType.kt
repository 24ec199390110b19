/*
 * Pairs each media kind with a short type name and a MIME pattern; FILE has an empty MIME string.
 */
package com.galnotra.sdk.common.constant

enum class MediaType(val type: String, val mimeType: String) {
    IMAGE("image", "image/*"),
    VIDEO("video", "video/*"),
    FILE("file", ""),
    UNKNOWN("unknown", "unknown"),
}
