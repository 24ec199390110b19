package com.galnotra.sdk.base.strategy.pay.cashier

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import org.json.JSONObject

/**
 * Reply of /config: whether the web cashier is on and the player's last payment platform.
 */
internal class ConfigCallback(
    callback: ResultCallback<LLHStoreKitCashierConfig, Unit>,
    api: CashierServiceApi,
) : CashierCallback<LLHStoreKitCashierConfig>(callback, api) {
    override fun parse(data: JSONObject) = LLHStoreKitCashierConfig(
        data.optBoolean("cashier_enabled", false),
        LLHStoreKitPaymentPreference.fromString(data.optString("last_payment_platform")),
    )
}

