/*
 * Checks how the two pay-parameter types become store and third-party payment requests. Each test
 * builds one parameter object, converts it once and asserts on the request field by field. No
 * state is shared between tests, so they can run in any order.
 */
package com.galnotra.sdk.payment

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.cashier.CashierOptionParams
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import com.galnotra.sdk.payment.iap.IapProductType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class PayParamsMappingTest {

    @Test
    fun productParamsBecomeAStoreRequestWithContextAsExtAndTheCashierOptions() {
        val options = CashierOptionParams(false, "gems", 5, LLHStoreKitPaymentPreference.CASHIER, "trace-1")
        // With null as the last constructor argument, the request's notifyArea is expected to be
        // the empty string, not null.
        val params = LLHProductPayParams("sku.1", IapProductType.SUBS, "ctx", null).apply {
            cashierOptionParams = options
        }

        val request = params.toIapPurchaseRequest()

        assertEquals("sku.1", request.productId)
        assertEquals(IapProductType.SUBS, request.productType)
        assertEquals("ctx", request.ext)
        assertEquals("", request.notifyArea)
        // assertSame, not assertEquals: the request must carry this very options object, not an
        // equal copy.
        assertSame(options, request.cashierOptionParams)
    }

    @Test
    fun priceParamsBecomeAThirdPartyRequestWithValueNameAndGoods() {
        val params = LLHPricePayParams(600, "Gems", "600 gems", "ctx", "area-3").apply {
            goodsId = "g-9"
        }

        val request = params.toTppPaymentRequest(PayType.TYPE_ALI)

        assertEquals(PayType.TYPE_ALI, request.type)
        assertEquals(600, request.value)
        // No currency is passed in, so the request is expected to default to CNY.
        assertEquals("CNY", request.currency)
        assertEquals("Gems", request.name)
        assertEquals("600 gems", request.desc)
        assertEquals("ctx", request.ext)
        assertEquals("area-3", request.notifyArea)
        assertEquals("g-9", request.goodsId)
        assertNull(request.productId)
    }

    @Test
    fun productParamsBecomeAThirdPartyRequestForTheProductOnly() {
        val request = LLHProductPayParams("sku.2", IapProductType.INAPP, null, "area")
            .toTppPaymentRequest(PayType.TYPE_WECHAT)

        assertEquals(PayType.TYPE_WECHAT, request.type)
        // A product-based request carries no price or name, so value stays 0 and name null; the
        // null context becomes an empty ext.
        assertEquals(0, request.value)
        assertEquals("sku.2", request.productId)
        assertEquals("", request.ext)
        assertNull(request.name)
    }
}
