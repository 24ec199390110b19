/*
 * Checks how modal dialog width is chosen from a window Configuration. The config helper sets
 * width, height and a density that defaults to 160 dpi, where one dp is one pixel.
 */
package com.galnotra.sdk.base.ui

import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test

class ModalWidthTest {

    private fun config(width: Int, height: Int, dpi: Int = 160) = Configuration().apply {
        screenWidthDp = width
        screenHeightDp = height
        densityDpi = dpi
    }

    @Test
    fun widthFollowsTheWindowSize() {
        // 599 dp wide gives 310. At 800 dp wide the height decides: 480 gives 360, 500 gives 440.
        assertEquals(310, modalDialogWidthDp(config(599, 900)))
        assertEquals(360, modalDialogWidthDp(config(800, 480)))
        assertEquals(440, modalDialogWidthDp(config(800, 500)))
        // 480 dpi is three times 160, so the 360 dp width becomes 1080 px.
        assertEquals(1080, modalDialogWidthPx(config(800, 480, 480)))
    }
}
