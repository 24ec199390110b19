package com.galnotra.sdk.base.ui

import android.content.res.Configuration

/** Screen width (dp) from which a modal gets one of the wider sizes. */
const val TABLET_MIN_WIDTH_DP = 600

/** Modal width in dp: 310 below tablet width, 360 when the height is under 500dp, else 440. */
fun modalDialogWidthDp(config: Configuration): Int = when {
    config.screenWidthDp < TABLET_MIN_WIDTH_DP -> 310
    // For example, an 800x480dp window gets 360, which at 480 dpi is 360*480/160 = 1080 px.
    config.screenHeightDp < 500 -> 360
    else -> 440
}

/** Same as [modalDialogWidthDp] in pixels. */
fun modalDialogWidthPx(config: Configuration): Int =
    modalDialogWidthDp(config) * config.densityDpi / 160
