/*
 * Holds page display settings: orientation, visibility of header, back and close buttons, and
 * title.
 */
package com.galnotra.sdk.webkit

data class LLWebUIConfig(
    val orientation: Int,
    val isHideHeader: Boolean,
    val isHideBackBtn: Boolean,
    val isHideCloseBtn: Boolean,
    val title: String
)
