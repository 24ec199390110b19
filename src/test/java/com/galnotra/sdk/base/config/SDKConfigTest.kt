/*
 * Covers SDKConfig.init with the test resources: the read-only bundle, ParkConfig strings and
 * lists, and the compliance mode. A second test replaces parkConfigJson with unparsable text to
 * show that the getters fall back to empty or false. A third test checks how ParkwayEnvType maps
 * environment names.
 */
package com.galnotra.sdk.base.config

import android.app.Application
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.common.constant.ParkwayEnvType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SDKConfigTest {

    @Test
    fun initReadsTheResourceConfigAndParkConfig() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)

        // These values come from the test resource config after init is called with false.
        assertTrue(SDKConfig.isForeign)
        assertTrue(SDKConfig.getReadOnlyConfigBundle().getBoolean("lilith_sdk_switcher_pay_google"))
        assertEquals("lilith", SDKConfig.getParkConfigString("park_server_region"))
        assertEquals(listOf("prod"), SDKConfig.getParkConfigStringList("parkway_env_ids"))
        // An absent key gives null for a list, whereas the string getter gives "" when the config
        // is broken.
        assertNull(SDKConfig.getParkConfigStringList("missing_key"))
        // compliance mode is off in ParkConfig.json, so no region applies
        assertEquals(ComplicanceMode.UNKNOW, SDKConfig.isComplicanceMode())
    }

    @Test
    fun invalidParkConfigFallsBackToDefaults() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), true)
        // Broken JSON set after init makes hasParkConfig false and makes the string getter return
        // an empty string.
        SDKConfig.parkConfigJson = "{not json"
        assertFalse(SDKConfig.hasParkConfig())
        assertEquals("", SDKConfig.getParkConfigString("park_server_region"))
        assertFalse(SDKConfig.isPublication)
    }

    @Test
    fun onlyProdIsTheProductionEnvironment() {
        // Only the exact "prod" maps to PROD. Null and any other value, such as "pre", give TEST.
        assertEquals(ParkwayEnvType.PROD, ParkwayEnvType.fromParkwayEnv("prod"))
        assertEquals(ParkwayEnvType.TEST, ParkwayEnvType.fromParkwayEnv(null))
        assertEquals(ParkwayEnvType.TEST, ParkwayEnvType.fromParkwayEnv("pre"))
    }
}
