/*
 * Four constants in this order, with UNKNOW first at ordinal zero.
 */
package com.galnotra.sdk.base.model

/**
 * 合规模式，按发行地区区分
 */
enum class ComplicanceMode {
    UNKNOW,
    DOMESTIC,
    TAIWAN,
    VIETNAM
}
