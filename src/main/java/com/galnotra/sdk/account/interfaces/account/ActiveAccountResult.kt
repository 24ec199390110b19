package com.galnotra.sdk.account.interfaces.account

/**
 * The result of activating an account.
 */
class ActiveAccountResult
