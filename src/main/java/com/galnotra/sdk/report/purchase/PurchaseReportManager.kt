/*
 * Periodically fetches the current user's purchase orders and reports them. restart launches a
 * ticker job in GlobalScope, and each tick runs one pass. A pass queries orders through
 * PurchaseReportApi, optionally sends one revenue event per order to ReporterCenter when the
 * config flag is on, uploads one batched log through LLog, and then commits the order ids. The
 * public reportDapPurchaseLog builds the same log shape for a single order. The only shared
 * mutable state is the ticker job, which is swapped under a lock.
 */
package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.coroutine.tickerFlow
import com.galnotra.sdk.base.report.ReporterCenter
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.common.util.LLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.time.Duration.Companion.minutes

object PurchaseReportManager {
    private const val TAG = "PurchaseReportManager"
    private val accountService by injectOrNull<AccountService>()
    /**
     * Holds the current ticker; it is replaced only inside restart's synchronized block.
     */
    private var job: Job? = null

    /**
     * Read from SDKConfig on every access, so a config change takes effect on the next pass.
     */
    private val shouldReportToThirdParty: Boolean
        get() {
            return SDKConfig.getConfigParams().isReportPurchaseFromDap
        }


    @JvmStatic
    fun restart() {
        // The lock keeps concurrent restarts from each launching a ticker and leaving two running.
        synchronized(this) {
            job?.cancel()
            job = tickerFlow(5.minutes.inWholeMilliseconds, 0L)
                .onEach { processOrders() }
                .launchIn(GlobalScope)
        }
    }

    private suspend fun processOrders() {
        // NonCancellable lets a pass that has started finish reporting and committing, even if
        // restart cancels the job mid-pass.
        withContext(NonCancellable) { loadAndReportOrders() }
    }

    /**
     * One polling pass: the server's orders not yet reported go to the ad channels (when purchases
     * are reported from the order callbacks) and to the SDK log, and are then committed.
     */
    private suspend fun loadAndReportOrders() {
        // Without an authenticated user the whole pass is skipped.
        val user = currentAuthUser() ?: return
        // A query failure is logged and then treated like an empty result.
        val orders = runCatching { PurchaseReportApi.queryOrders(user) }
            .onFailure { LLog.w(TAG, "queryOrders failed", it) }.getOrNull()
        if (orders.isNullOrEmpty()) return
        if (shouldReportToThirdParty) reportToThirdParty(orders)
        // One log covers the whole pass; for example, two orders give an orders array of two
        // objects, each with order_id, currency and amount.
        reportDapPurchaseLog("dap_purchase", "query", JSONArray(orders.map {
            JSONObject().put("order_id", it.orderId).put("currency", it.currency).put("amount", it.amount)
        }))
        // Orders are committed only after reporting; a commit failure is just logged.
        runCatching { PurchaseReportApi.commitOrders(orders.map { it.orderId }, user) }
            .onFailure { LLog.w(TAG, "commitOrders failed", it) }
    }

    private fun reportToThirdParty(orders: List<PurchaseReportApi.Order>) {
        val reporterCenter = ReporterCenter.getInstance()
        for (order in orders) {
            // Sends one "Purchase" revenue event per order, with an empty second argument.
            reporterCenter
                .reportWithRevenue("Purchase", "", order.currency, order.amount)
        }
    }

    @JvmStatic
    fun reportDapPurchaseLog(eventName: String, source: String, currency: String, revenue: Double, orderId: String) {
        LLog.d(TAG, "reportDapPurchaseLog single")
        val params = JSONObject()
        params.put("currency", currency)
        params.put("amount", revenue)
        // A blank orderId is left out; for example, ("USD", 1.99, "") yields orders
        // [{"currency":"USD","amount":1.99}].
        if (orderId.isNotBlank()) {
            params.put("order_id", orderId)
        }
        val jsonArray = JSONArray()
        jsonArray.put(params)
        reportDapPurchaseLog(eventName, source, jsonArray)
    }

    private fun reportDapPurchaseLog(eventName: String, source: String, jsonArray: JSONArray) {
        // With no account service or no signed-in user, the log is dropped.
        if (accountService?.getCurrentUser() == null) {
            LLog.d(TAG, "reportDapPurchaseLog un login")
            return
        }
        LLog.d(TAG, "reportDapPurchaseLog for jsonArray")
        val customContent = JSONObject()
        customContent.put("app_uid", accountService?.getCurrentUser()?.appUid.toString())
        customContent.put("source", source)
        customContent.put("orders", jsonArray)
        val params = HashMap<String, String>()
        // The whole content is serialized into one string under custom_content.
        params["custom_content"] = customContent.toString()
        LLog.uploadLogWithRootParams(eventName, "", params, false)
    }
}
