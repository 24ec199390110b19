package com.galnotra.sdk.adkit.purchase

/**
 * Order callbacks on the AdKit path: a login restarts the polling of the server's unreported
 * orders; an order the game has reported itself is committed at once.
 */
interface AdPurchaseService {
    fun commitOrder(orderId: String)

    fun restart()
}
