package com.galnotra.sdk.payment

import android.app.Application
import com.android.billingclient.api.PlayStoreStandIn
import com.galnotra.sdk.AbstractLilithSDK
import com.galnotra.sdk.GameSdkTest
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.LilithSDKUILess
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.payment.helper.PaySignRequestHelper
import org.json.JSONObject
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.strategy.pay.google.GooglePayManager
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.payment.cashier.CashierOptionParams
import com.galnotra.sdk.payment.cashier.CashierProductInfo
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig
import com.galnotra.sdk.payment.cashier.LLHStoreKitPaymentPreference
import com.galnotra.sdk.payment.iap.IapProductType
import com.galnotra.sdk.payment.iap.IapServiceFactory
import sh.lilith.lilithpsp.common.LocaleHelper
import android.os.Looper
import com.galnotra.sdk.base.strategy.pay.cashier.CashierActivity
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import sh.lilith.WAIT_MILLIS

/**
 * The game's pay and product calls (JniBridge, as the engine makes them) through the Google Play
 * pay path: the SDK's backend stand-in and the Play store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class GooglePayTest : GameSdkTest() {

    @Before
    fun noTapYet() {
        // the facade's guard against repeated taps outlives a test, whose clock starts again
        LilithSDKUILess::class.java.getDeclaredField("mLastClick").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        noRecent("mLastClick")
    }

    /** The pay manager's guard against repeated consumes (mLastClick) or refreshes (the login's refresh just ran). */
    private fun noRecent(guard: String) =
        GooglePayManager::class.java.getDeclaredField(guard).apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)

    /** The pay result the game gets last (the observer gives it once without and once with its code). */
    private fun pay(sku: String, type: Int): List<Any?>? {
        jni("pay", sku, "cp-$sku", type)
        next(answers)
        return next(answers)
    }

    @Test
    fun aPurchaseEndsUnpaidAndTheGameIsToldSoEachStepReported() {
        logIn("13800000101")
        val steps = mutableListOf<String?>()
        ServiceManager.getInstance().put(ServiceProvider(LogReporter::class.java, value = object : LogReporter {
            override fun uploadLogWithCustomContent(eventName: String?, tag: String?, json: String?, level: Int, isError: Boolean) {}
            override fun uploadLogWithRootParams(eventName: String?, tag: String?, map: HashMap<String, String>?, isError: Boolean) {}
            override fun uploadLogSDKInternal(eventName: String?, params: HashMap<String, String>?) {
                steps += params?.get("action_type") ?: eventName
            }
        }))
        // the store's sheet ends with the payment pending: the SDK's server finds it not paid
        assertEquals(listOf("pay", false, 10036126, "gem_100", 0), pay("gem_100", 0))
        assertEquals(listOf("payment_request_received", "product_query_start", "product_query_finished", "order_apply_start",
            "order_apply_finished", "payment_page_launch", "client_payment_callback"), steps)
        assertNull(next(answers, 20))
        assertFalse(backend.googleOrderFor("cp-gem_100")!!.getBoolean("delivered"))
    }

    @Test
    fun aPurchaseTheTestPaysIsVerifiedDeliveredAndTheGameToldOnceWithItsAmount() {
        logIn("13800000102")
        LilithSDK.getInstance().setPayNotifyUrl("https://game.example/notify")
        PlayStoreStandIn.payNextPurchase()
        // the amount the game hears is the product's price (gem_200: 1.99)
        assertEquals(listOf("pay", true, 0, "gem_200", 199), pay("gem_200", 0))
        assertNull(next(answers, 20))
        val order = backend.googleOrderFor("cp-gem_200")!!
        assertTrue(order.getBoolean("delivered"))
        assertEquals("https://game.example/notify", order.getString("notify_url"))
    }

    @Test
    fun aDeliveredOrderReachesThePurchaseCallbacksAtTheNextLoginAndIsCommitted() {
        logIn("13800000106")
        PlayStoreStandIn.payNextPurchase()
        assertEquals(listOf("pay", true, 0, "gem_300", 299), pay("gem_300", 0))
        // the next login polls the purchase callbacks, which commits the delivered order
        logIn("13800000106")
        val order = backend.googleOrderFor("cp-gem_300")!!
        assertTrue(waitUntil { order.optBoolean("committed") })
    }

    @Test
    fun aSubscriptionThePlayerPaysIsDeliveredToItsNotifyUrlAndTheGameToldItsAmount() {
        logIn("13800000103")
        LilithSDK.getInstance().setGoogleGoodInfo("vip_month", true, "https://game.example/vip")
        PlayStoreStandIn.payNextPurchase()
        assertEquals(listOf("pay", true, 0, "vip_month", 499), pay("vip_month", 1))
        assertEquals("https://game.example/vip", backend.googleOrderFor("cp-vip_month")!!.getString("notify_url"))
    }

    @Test
    fun aPointsProductBoughtOutsideAnOrderIsOfferedToTheGameAndDeliveredOnItsCall() {
        val points = "com.galvadex.wrapper.t2.rew"
        logIn("13800000104")
        val offered = LinkedBlockingQueue<List<String>>()
        val observer = object : SDKObserver() {
            override fun onGetConsumePointsGoods(skuList: Array<String>) {
                offered.add(skuList.toList())
            }
        }
        LilithSDK.getInstance().addSDKObserver(observer)
        PlayStoreStandIn.payNextPurchase()
        // its sheet runs without an order of the game's: the paid purchase waits in the store
        assertEquals(listOf("pay", false, 10036107, points, 0), pay(points, 0))
        noRecent("mLastUnhandledClick")
        LilithSDK.getInstance().refreshUnHandledPurchase()
        assertEquals(listOf(points), next(offered))
        LilithSDK.getInstance().consumeGoods(arrayOf(points), arrayOf("cp-points"))
        next(answers)
        assertEquals(listOf("pay", true, 0, points, 0), next(answers))
        assertTrue(backend.googleOrderFor("cp-points")!!.getBoolean("delivered"))
        LilithSDK.getInstance().removeSDKObserver(observer)
        // the store's country, asked when the billing client connected
        assertEquals("US", SDKConfig.storeRegion)
    }

    /** The game's purchase with cashier options; the cashier page it opens, or null when the store answers. */
    private fun cashierPay(sku: String): ActivityController<CashierActivity>? {
        noTapYet()
        val params = LLHProductPayParams(sku, IapProductType.INAPP, "cp-$sku", null)
        params.cashierOptionParams = CashierOptionParams(false, null, null, null, "trace-$sku")
        LilithSDK.getInstance().startPay(game, params)
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            val started = shadowOf(game).nextStartedActivity
            if (started?.component?.className == CashierActivity::class.java.name) {
                return Robolectric.buildActivity(CashierActivity::class.java, started).setup()
            }
            if (answers.isNotEmpty()) return null
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun theWebCashierSellsItsProductsOnItsPageWhoseResultReachesTheGameWithTheStoreAsFallback() {
        logIn("13800000105")
        // a product the web cashier doesn't sell goes to the store
        assertNull(cashierPay("gem_400"))
        next(answers)
        assertEquals(listOf("pay", false, 10036126, "gem_400", 0), next(answers))
        // the store's region (US) is one the web cashier sells in, at its prices; it is the account's, which the
        // support page's login (its language as the default locale) leaves as it was
        val results = LinkedBlockingQueue<CallResult<*, *>>()
        LocaleHelper.setLocale(game, "en", null)
        IapServiceFactory.getInstance().getStoreCountryCode { results.add(it) }
        assertEquals("US", next(results)!!.getOrNull())
        LilithSDK.getInstance().getCashierConfig { results.add(it) }
        assertEquals(LLHStoreKitCashierConfig(true, LLHStoreKitPaymentPreference.NATIVE), next(results)!!.getOrNull())
        LilithSDK.getInstance().getCashierProductInfo(listOf("web.gem_500", "gem_100")) { results.add(it) }
        assertEquals(listOf("4.49", ""), (next(results)!!.getOrNull() as List<*>).map { (it as CashierProductInfo).amount })
        // its product opens the cashier page; the player picks the store there, whose sheet ends unpaid
        callFromPage(cashierPay("web.gem_500")!!.get(), "CashierPayResult", """{"code":-111}""")
        next(answers)
        assertEquals(listOf("pay", false, 10036126, "web.gem_500", 0), next(answers))
        // the page tells the purchase paid (the test's call as the page)
        callFromPage(cashierPay("web.gem_600")!!.get(), "CashierPayResult", """{"code":0,"ext":"w-1"}""")
        next(answers)
        assertEquals(listOf("pay", true, 0, "web.gem_600", 0), next(answers))
        // leaving the page cancels
        cashierPay("web.gem_700")!!.pause().stop().destroy()
        next(answers)
        assertEquals(listOf("pay", false, 10036114, "web.gem_700", 0), next(answers))
        assertEquals(4, backend.hits("/api/v1/cashier/mobile/decision"))
    }

    @Test
    fun aPayOfAValueIsRefusedByThisStoreBuildAndTheGameToldSo() {
        jni("payWithValue", 600, "cp-v", "Gems", "info")
        next(answers)
        assertEquals(listOf("pay", false, 10036115, "", 600), next(answers))
        jni("payWithCurrency", 499, "cp-c", "Gems", "USD", "info")
        next(answers)
        assertEquals(listOf("pay", false, 10036115, "", 499), next(answers))
    }

    @Test
    fun aPayRequestIsSignedForTheLoggedInPlayerOnly() {
        logIn("13800000107")
        val helper = PaySignRequestHelper(AbstractLilithSDK::class.java.getDeclaredField("mSDKContext")
            .apply { isAccessible = true }.get(LilithSDK.getInstance()) as SDKContext)
        val results = LinkedBlockingQueue<Any>()
        val callback = object : PaySignRequestHelper.Callback {
            override fun onSuccess(result: PaySignRequestHelper.PaySignResult) { results.add(result.result!!) }
            override fun onFail(errCode: Int, errMsg: String) { results.add(errCode) }
        }
        helper.sendPaymentSignRequest(mapOf("pay_item_id" to "gem_100", "total_fee" to "99"), null, callback)
        val signed = next(results) as JSONObject
        val user = AccountServiceFactory.getInstance().getCurrentUser()!!
        assertTrue(signed.getString("sign_data").contains("app_uid=${user.appUid}&"))
        assertTrue(signed.getString("sign_data").contains("pay_item_id=gem_100&"))
        assertEquals(64, signed.getString("sign").length)
        // a player whose token the server no longer knows is refused
        UserManager.getInstance().setCurrentUser(User(user.appUid, "stale", user.loginType))
        helper.sendPaymentSignRequest(mapOf("pay_item_id" to "gem_100"), null, callback)
        assertEquals(11404, next(results))
    }

    @Test
    fun withoutALoggedInPlayerNoOrderIsMade() {
        assertEquals(listOf("pay", false, 11404, "gem_300", 0), pay("gem_300", 0))
    }

    @Test
    fun productsAndPricesReachTheGame() {
        jni("querySkus", arrayOf("gem_100", "Bad Id"))
        val skus = JSONArray(next(answers)!![1] as String)
        assertEquals(1, skus.length())
        assertEquals("gem_100", skus.getJSONObject(0).getString("product_id"))
        assertEquals(0, skus.getJSONObject(0).getInt("item_type"))
        assertEquals(990000L, skus.getJSONObject(0).getLong("price_amount_micros"))
        jni("querySkusWithSubs", arrayOf("vip_month"))
        assertEquals(1, JSONArray(next(answers)!![1] as String).getJSONObject(0).getInt("item_type"))
        // an empty list is refused: the game gets no products
        jni("querySkus", arrayOf<String>())
        assertEquals(listOf("skus", null), next(answers))
    }
}
