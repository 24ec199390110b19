package com.galnotra.sdk.account.interfaces.account

/**
 * Results of the one-tap authorization page.
 */
interface OneKeyAuthListener {
    fun onLaunchAuthPage(success: Boolean)

    /**
     * The token is sent to the SDK server, which gets the phone number for it.
     */
    fun onAuthSuccess(token: String)

    fun onAuthFailed()

    fun onAuthCanceled()
}
