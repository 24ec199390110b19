package com.galnotra.sdk.common.constant

/**
 * Server switches checked through CommonSwitchManager; each value is the config bundle key that
 * SDKConfigManager fills from the feature switch section.
 */
object CommonSwitchType {
    const val TYPE_DEBUG: String = ConfigConstants.KEY_INFO_SDK_IS_DEBUG
    const val TYPE_HIDE_CANCEL_ACCOUNT: String = ConfigConstants.KEY_INFO_SDK_SWITCHER_CANCEL
    const val TYPE_SHOW_SCAN: String = ConfigConstants.KEY_INFO_SDK_SWITCHER_SCAN_LOGIN
}
