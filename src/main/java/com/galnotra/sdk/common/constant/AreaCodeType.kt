/*
 * Release areas: domestic, abroad and Vietnam, as a plain enum.
 */
package com.galnotra.sdk.common.constant

/**
 * 发行区域
 */
enum class AreaCodeType {
    TYPE_DOMESTIC,
    TYPE_ABROAD,
    TYPE_VIETNAM
}
