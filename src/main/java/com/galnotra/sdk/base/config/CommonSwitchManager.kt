package com.galnotra.sdk.base.config

/**
 * Reads the server switches (see CommonSwitchType) from SDKConfig's config bundle. A switch that
 * the config never set is off.
 */
object CommonSwitchManager {

    @JvmStatic
    fun commonSwitchValid(type: String): Boolean {
        return SDKConfig.getReadOnlyConfigBundle().getBoolean(type, false)
    }
}
