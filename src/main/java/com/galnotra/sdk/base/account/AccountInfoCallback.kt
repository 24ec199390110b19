package com.galnotra.sdk.base.account

/** The answer of [AccountInfoManager.getAccountInfo], on the main thread. */
interface AccountInfoCallback {
    fun onResult(success: Boolean, errCode: Int, accountInfo: AccountInfo?)
}
