/*
 * Hands out one shared FauKitServiceImpl, built on the first getInstance call by Kotlin's
 * synchronized lazy.
 */
package com.galnotra.sdk.gamekit.fau

class FauKitServiceFactory internal constructor() {
    companion object {
        private val _instance: FauKitService by lazy { FauKitServiceImpl() }

        @JvmStatic
        fun getInstance(): FauKitService = _instance
    }
}
