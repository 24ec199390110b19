/*
 * Fixed set of log module categories, each pairing a constant with its string, e.g. GAME_PARTNER
 * maps to "GamePartner".
 */
package com.galnotra.sdk.common.offline.log

/**
 * Log 模块。
 */
internal enum class LogModule(val value: String) {
    INITIALIZATION("Initialization"),
    COMPLIANCE("Compliance"),
    ACCOUNT("Account"),
    PAYMENT("Payment"),
    LOG("Log"),
    GAME_PARTNER("GamePartner"),
    CUSTOMER("Customer"),
    LIFECYCLE("Lifecycle"),
    NETWORK("Network"),
    SDK("SDK"),
}
