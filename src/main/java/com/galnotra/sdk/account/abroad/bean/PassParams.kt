package com.galnotra.sdk.account.abroad.bean

/**
 * The params of setting or resetting a password: the email account, the code sent to it and the
 * new password.
 */
class PassParams(val account: String, val code: String, val password: String)
