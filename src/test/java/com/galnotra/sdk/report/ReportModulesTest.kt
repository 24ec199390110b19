/*
 * Checks that the game activity's launch link is picked up by whichever reporting path the ad-kit
 * switch selects: the DAP service when the switch is off, the ad-park bridge when it is rolled
 * out. setUp adds a public observer that records the first payload of every code 14 update. Each
 * test then asserts that exactly one such update carried the link.
 */
package com.galnotra.sdk.report

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.context.SDKInternalContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportModulesTest {
    private val link = "galgame://open?from=ad"
    private val launchUrls = mutableListOf<Any?>()

    @Before
    fun setUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        Observables.getPublic().addObserver(object : BaseObserver() {
            override fun onUpdate(code: Int, objs: Array<Any?>) {
                // Only the first element is kept, and other codes are ignored.
                if (code == 14) launchUrls.add(objs[0])
            }
        })
    }

    /**
     * The activity is built but not set up; only its ACTION_VIEW intent holding the link matters.
     */
    private fun gameActivity(): Activity =
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()

    @Test
    fun withoutTheAdKitSwitchTheDapServiceTakesTheGameActivityAndPublishesItsLaunchLink() {
        ModuleBootstrap.bootstrap(SDKInternalContext.Builder().build())
        val dap = ServiceManager.instance.require(DAPReportService::class.java)

        dap.onGameActivityCreate(gameActivity())
        // Idling lets work posted to the main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(link, dap.reportContext.launchUri.toString())
        assertEquals(listOf(link), launchUrls)
    }

    @Test
    fun withTheAdKitRolledOutTheBridgeTakesTheLifecycleEventsOnceTheSdkIsInitialized() {
        // Storing 100 under use_ad_kit before bootstrap is what turns SDKConfig.isUseAdKit on, as
        // asserted below.
        SPUtil.put("use_ad_kit", 100)
        val context = SDKInternalContext.Builder().build()
        ModuleBootstrap.bootstrap(context)
        // The bridge takes lifecycle events only once the SDK is Initialized, so the state is set
        // before dispatching.
        context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
        val bridge = ServiceManager.instance.require(AdParkBridgeService::class.java)

        bridge.dispatch("activity_create", mapOf("activity" to gameActivity()))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, SDKConfig.isUseAdKit)
        assertEquals(link, bridge.launchUri.toString())
        assertEquals(listOf(link), launchUrls)
    }
}
