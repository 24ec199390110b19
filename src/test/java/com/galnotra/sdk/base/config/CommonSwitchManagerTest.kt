/*
 * Checks that commonSwitchValid reads a boolean from SDKConfig's writable bundle. It returns false
 * while the key is absent and true once the key is stored as true.
 */
package com.galnotra.sdk.base.config

import com.galnotra.sdk.common.constant.CommonSwitchType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonSwitchManagerTest {

    @Test
    fun switchesReadTheConfigBundleAndDefaultToOff() {
        SDKConfig.writableConfigBundle.remove(CommonSwitchType.TYPE_SHOW_SCAN)
        assertFalse(CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN))
        SDKConfig.writableConfigBundle.putBoolean(CommonSwitchType.TYPE_SHOW_SCAN, true)
        assertTrue(CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN))
        // The bundle is shared between tests, so the key is removed again.
        SDKConfig.writableConfigBundle.remove(CommonSwitchType.TYPE_SHOW_SCAN)
    }
}
