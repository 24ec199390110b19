/*
 * Round-trips a URL through QRCodeUtil and QRCodeDecoder, and checks that empty text yields no
 * bitmap.
 */
package com.galnotra.sdk.common.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QRCodeUtilTest {

    @Test
    fun generatedCodeDecodesBackToItsText() {
        val url = "https://example.com/share?code=42"
        // The bitmap has the requested size. !! fails the test if generation returned null.
        val bitmap = QRCodeUtil.createQRCodeBitmap(url, 300, 300)!!
        assertEquals(300, bitmap.width)
        assertEquals(url, QRCodeDecoder.decode(bitmap)!!.text)
        assertNull(QRCodeUtil.createQRCodeBitmap("", 300, 300))
    }
}
