package com.galnotra.sdk.payment.prsetdata

/**
 * Parameters the game presets for the payment requests that follow.
 */
interface PresetDataService {
    fun presetReqParams(map: Map<String, String>?)
}
