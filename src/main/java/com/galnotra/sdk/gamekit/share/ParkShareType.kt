/*
 * The kinds of content a share can carry, from text to video.
 */
package com.galnotra.sdk.gamekit.share

/**
 * 分享内容类型
 */
enum class ParkShareType {
    TEXT,
    PHOTO,
    PHOTO_AND_TEXT,
    LINK,
    VIDEO
}
