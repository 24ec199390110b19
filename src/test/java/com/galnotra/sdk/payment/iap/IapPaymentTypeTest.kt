/*
 * Pins the string-to-enum lookups for store channels and for the cashier preference, including
 * which spellings are rejected.
 */
package com.galnotra.sdk.payment.iap

import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IapPaymentTypeTest {

    @Test
    fun channelNamesMapToTheirPayTypes() {
        assertEquals(PayType.TYPE_GOOGLE, IapPaymentType.fromType("google_play")?.toPayType())
        assertEquals(PayType.TYPE_RU_STORE, IapPaymentType.fromType("ru_store")?.toPayType())
        assertEquals(PayType.TYPE_UNI_HUAWEI, IapPaymentType.fromType("uni_huawei")?.toPayType())
    }

    @Test
    fun unknownOrConstantNamesMapToNoChannel() {
        // Lookup goes by the lowercase channel name only, so the enum constant's own uppercase
        // name, like null, finds no channel.
        assertNull(IapPaymentType.fromType("GOOGLE_PLAY"))
        assertNull(IapPaymentType.fromType(null))
    }

    @Test
    fun cashierDecisionIsReadByItsTypeAndAnythingElseIsUnknown() {
        assertEquals(LLHStoreKitPaymentPreference.CASHIER, LLHStoreKitPaymentPreference.fromString("cashier"))
        assertEquals(LLHStoreKitPaymentPreference.NATIVE, LLHStoreKitPaymentPreference.fromString("native"))
        // Matching is case-sensitive, and a miss falls back to UNKNOW rather than null.
        assertEquals(LLHStoreKitPaymentPreference.UNKNOW, LLHStoreKitPaymentPreference.fromString("Cashier"))
        assertEquals("native", LLHStoreKitPaymentPreference.NATIVE.type)
    }
}
