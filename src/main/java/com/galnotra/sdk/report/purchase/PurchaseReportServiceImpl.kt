package com.galnotra.sdk.report.purchase

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.PurchaseReportService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import kotlinx.coroutines.launch

/**
 * Order callbacks on the DAP path: a login restarts the polling of the server's unreported
 * orders (PurchaseReportManager); an order the game has reported itself is committed at once.
 */
class PurchaseReportServiceImpl(private val sdkContext: SDKContext) : PurchaseReportService {
    override fun commitOrder(orderId: String) {
        val user = currentAuthUser() ?: return
        sdkContext.lifecycle.lifecycleScope.launch {
            runCatching { PurchaseReportApi.commitOrders(listOf(orderId), user) }
                .onFailure { LLog.w("PurchaseReportService", "commitOrder failed: $orderId", it) }
        }
    }

    override fun restart() = PurchaseReportManager.restart()
}

/** The logged-in user as the order-callback API takes it, or null before login. */
internal fun currentAuthUser(): PurchaseReportApi.AuthUser? {
    val user = ServiceManager.instance.get(AccountService::class.java)?.getCurrentUser() ?: return null
    return PurchaseReportApi.AuthUser(SDKConfig.configParams.appId ?: "", user.appUid.toString(), user.appToken ?: "")
}

