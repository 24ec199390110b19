package com.galnotra.sdk.account

import com.galnotra.sdk.account.login.mno.MnoLoginManager

/**
 * The one-tap (operator number) login service of this process.
 */
object OneKeyLoginServiceFactory {
    @JvmStatic
    fun getInstance(): MnoLoginManager = MnoLoginManager.instance
}
