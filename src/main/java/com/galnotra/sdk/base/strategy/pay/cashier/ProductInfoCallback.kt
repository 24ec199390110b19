/*
 * Turns the data object of a successful /products reply into a list of cashier prices, keeping the
 * server's order.
 */
package com.galnotra.sdk.base.strategy.pay.cashier

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.LLHStoreKitDiscountType
import org.json.JSONObject

/**
 * Reply of /products: the cashier price of each asked product.
 */
internal class ProductInfoCallback(
    callback: ResultCallback<List<CashierProductInfo>, Unit>?,
    api: CashierServiceApi,
) : CashierCallback<List<CashierProductInfo>>(callback, api) {
    /**
     * CashierCallback calls this only after a zero code and non-null data.
     */
    override fun parse(data: JSONObject): List<CashierProductInfo> {
        // A missing or non-array "products" field yields a successful empty list, not an error.
        val products = data.optJSONArray("products") ?: return emptyList()
        // getJSONObject throws on a non-object entry; CashierCallback turns that into
        // UNKNOW_EXCEPTION.
        return (0 until products.length()).map { i ->
            val item = products.getJSONObject(i)
            // Absent string fields become "" and an absent discount_rate becomes 0.
            CashierProductInfo(
                item.optString("product_id"),
                item.optString("amount"),
                item.optString("original_amount"),
                item.optString("discount_amount"),
                LLHStoreKitDiscountType.fromString(item.optString("discount_type")),
                item.optInt("discount_rate"),
                item.optString("formatted_price"),
                item.optString("currency"),
            )
        }
    }
}
