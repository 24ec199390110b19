package com.galnotra.sdk.account.abroad.bean

/**
 * The params of changing a password.
 */
interface ChangePassParams
