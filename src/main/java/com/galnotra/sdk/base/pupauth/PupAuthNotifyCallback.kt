package com.galnotra.sdk.base.pupauth

/**
 * Tells the game that a pupLogin link arrived and its authorisation page can be shown
 * (PupAuthManager.startPupAuthActivity).
 */
fun interface PupAuthNotifyCallback {
    fun onReadyShow(authUrl: String?)
}
