/*
 * Runs a repeating poll in the SDK lifecycle scope. On each tick it checks for a logged-in user,
 * queries unreported orders, optionally sends each one to the report service as a purchase event,
 * and then commits them all. restart replaces any earlier poll. commitOrder commits one order
 * directly without reporting it. Both paths take the user from the AdParamsProvider account
 * params.
 */
package com.galnotra.sdk.adkit.purchase

import com.galnotra.sdk.adkit.AdPurchaseEvent
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.adkit.api.AdContext
import com.galnotra.sdk.adkit.internal.AdReportService
import com.galnotra.sdk.base.adapi.AdParamsProvider
import com.galnotra.sdk.base.coroutine.tickerFlow
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.minutes

/**
 * Polls the server's unreported orders every five minutes while a user is logged in: when
 * purchases are reported from the order callbacks they go to the ad channels, then they are
 * committed.
 */
class AdPurchaseServiceImpl(private val sdkContext: SDKContext, private val adContext: AdContext) : AdPurchaseService {
    private val TAG = "AdPurchaseService"
    private val api = PurchaseReportApi()
    private var job: Job? = null

    override fun commitOrder(orderId: String) {
        val user = authUser() ?: return
        // Fire and forget: a failure is only logged, and nothing retries it.
        sdkContext.lifecycle.lifecycleScope.launch {
            runCatching { api.commitOrders(listOf(orderId), user) }.onFailure { LLog.w(TAG, "commitOrder failed", it) }
        }
    }

    @Synchronized
    override fun restart() {
        // The previous poll is cancelled, so only one poll runs at a time. @Synchronized keeps
        // concurrent restarts from leaving two polls running.
        job?.cancel()
        // The period is 5 minutes, which is 300000 ms.
        job = tickerFlow(5.minutes.inWholeMilliseconds, 0L)
            .onEach { loadAndReportOrders() }
            .launchIn(sdkContext.lifecycle.lifecycleScope)
    }

    private suspend fun loadAndReportOrders() {
        // With no logged-in user, the tick does nothing and the poll keeps running.
        val user = authUser() ?: return
        val orders = runCatching { api.queryOrders(user) }.onFailure { LLog.w(TAG, "queryOrders failed", it) }.getOrNull()
        // A failed query gives null and ends the tick, just like an empty result.
        if (orders.isNullOrEmpty()) return
        if (AdConfig.isReportPurchaseFromDap) {
            val reportService = ServiceManager.instance.get(AdReportService::class.java)
            // Sent with dapSource 1. If no AdReportService is registered, no events are sent, but
            // the orders are still committed below.
            orders.forEach { reportService?.sendDAPEvent(AdPurchaseEvent("Purchase", it.currency, it.amount, it.orderId), 1) }
        }
        // Orders are committed whether or not they were reported.
        runCatching { api.commitOrders(orders.map { it.orderId }, user) }.onFailure { LLog.w(TAG, "commitOrders failed", it) }
    }

    private fun authUser(): PurchaseReportApi.AuthUser? {
        val account = ServiceManager.instance.get(AdParamsProvider::class.java)?.accountParams ?: return null
        // A missing app_uid, or one equal to "0", counts as no user. A missing app_token is sent
        // as an empty string.
        val appUid = account["app_uid"]?.toString()?.takeIf { it != "0" } ?: return null
        return PurchaseReportApi.AuthUser(AdConfig.appId, appUid, account["app_token"]?.toString() ?: "")
    }
}
