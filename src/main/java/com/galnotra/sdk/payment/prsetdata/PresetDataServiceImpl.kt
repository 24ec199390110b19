package com.galnotra.sdk.payment.prsetdata

import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

/**
 * Keeps the game's preset params for payment requests under [LLHLogPresetDataType.PAY].
 */
class PresetDataServiceImpl : PresetDataService {
    override fun presetReqParams(map: Map<String, String>?) {
        // Null and empty maps are dropped, as for the account presets.
        if (!map.isNullOrEmpty()) {
            PresetDataManager.setPresetData(LLHLogPresetDataType.PAY, map)
        }
    }
}
