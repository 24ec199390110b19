/*
 * Checks that DAP info is absent for this build and that getDAPChannelInfo reads back a saved
 * channel.
 */
package com.galnotra.sdk.common.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.galnotra.sdk.base.config.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelUtilTest {

    @Test
    fun dapInfoIsDomesticOnlyAndTheChannelIsKept() {
        val app = RuntimeEnvironment.getApplication()
        // SDKConfig is set up on the test application before any ChannelUtil call.
        SDKConfig.init(app, false)
        // this build is foreign (lilith_sdk_is_foreign): DAP channel info is domestic only
        assertNull(ChannelUtil.getDapInfo(app))

        ChannelUtil.saveChannelInfo(app, "ch_1")
        assertEquals("ch_1", ChannelUtil.getDAPChannelInfo(app))
        // A null context gives an empty channel, not null.
        assertEquals("", ChannelUtil.getDAPChannelInfo(null))
    }
}
