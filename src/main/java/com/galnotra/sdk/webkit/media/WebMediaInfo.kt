/*
 * Mutable holder for one media item's pixel size, file extension, file name and orientation.
 */
package com.galnotra.sdk.webkit.media

data class WebMediaInfo(
    var width: Int,
    var height: Int,
    var fileExtension: String,
    var fileName: String,
    var orientation: String
)
