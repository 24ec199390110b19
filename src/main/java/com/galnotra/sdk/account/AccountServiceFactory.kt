package com.galnotra.sdk.account

/**
 * Entry point to the account service for callers outside the account module (the SDK facade, the
 * browser and customer-service screens).
 */
class AccountServiceFactory private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): AccountService = AccountServiceImpl
    }
}
