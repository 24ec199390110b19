/*
 * Feeds three presets into the service and checks that only the non-empty map ends up under PAY in
 * PresetDataManager; the empty map and null are dropped.
 */
package com.galnotra.sdk.payment.prsetdata

import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager
import org.junit.Assert.assertEquals
import org.junit.Test

class PresetDataServiceImplTest {

    @Test
    fun payPresetsAreKeptUnderPayAndEmptyMapsAreDropped() {
        val service = PresetDataServiceImpl()
        service.presetReqParams(mapOf("server_id" to "7"))
        service.presetReqParams(emptyMap())
        service.presetReqParams(null)

        assertEquals(mapOf("server_id" to "7"), PresetDataManager.getPresetData(LLHLogPresetDataType.PAY))
    }
}
