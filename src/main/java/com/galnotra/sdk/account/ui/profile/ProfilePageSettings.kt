package com.galnotra.sdk.account.ui.profile

/**
 * 个人中心各区块的可见性快照。
 */
internal data class ProfilePageSettings(
    val showVip: Boolean,
    val showAccountBindings: Boolean,
    val showLocalAccounts: Boolean,
    val showScanAuth: Boolean,
    val showDeviceManagement: Boolean,
    val shouldShowAgreementPay: Boolean,
    val showPasswordManagement: Boolean,
    val showDeleteAccount: Boolean,
)
