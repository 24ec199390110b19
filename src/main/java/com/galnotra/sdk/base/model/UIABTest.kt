package com.galnotra.sdk.base.model

/**
 * AB-test UI variant.
 */
enum class UIABTest {
    /**
     * Stored by name, so a missing, unknown or renamed entry resolves to PLAN_A.
     */
    PLAN_A,
    PLAN_B,
}
