/*
 * Kinds of preset report data the game can supply.
 */
package com.galnotra.sdk.presetdata

/**
 * 游戏预置的上报数据种类
 */
enum class LLHLogPresetDataType {
    ACCOUNT,
    PAY,
    DAP,
    SLS_COMMON,
    SLS_TAG
}
