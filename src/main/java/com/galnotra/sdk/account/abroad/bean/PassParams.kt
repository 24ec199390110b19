package com.galnotra.sdk.account.abroad.bean

/**
 * The params of setting or resetting a password.
 */
class PassParams
