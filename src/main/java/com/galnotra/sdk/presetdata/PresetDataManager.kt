/*
 * Keeps one string map per LLHLogPresetDataType in a process-wide map; setPresetData calls are
 * ignored once notifyInitFinish has run, and getPresetData returns an empty map for unset types.
 */
package com.galnotra.sdk.presetdata

object PresetDataManager {
    private val presetData = mutableMapOf<LLHLogPresetDataType, Map<String, String>>()

    @Volatile
    private var initFinished = false

    fun setPresetData(type: LLHLogPresetDataType, map: Map<String, String>) {
        if (initFinished) {
            return
        }
        presetData[type] = map
    }

    fun getPresetData(type: LLHLogPresetDataType): Map<String, String> {
        return presetData[type] ?: emptyMap()
    }

    fun notifyInitFinish() {
        initFinished = true
    }
}
