package com.galnotra.sdk.report

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.galnotra.sdk.base.adapi.AdParkBridgeService
import org.robolectric.shadows.ShadowLog
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import com.galnotra.stubs.backend.ParkwayStubServer
import com.galnotra.stubs.backend.BackendStubServer
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.sdk.bloc.ParkWayConfigBLoC
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.context.SDKInternalContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKUIState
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
                if (code == 14) launchUrls.add(objs[0])
            }
        })
    }

    private fun gameActivity(): Activity =
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()

    @Test
    fun withoutTheAdKitSwitchTheDapServiceTakesTheGameActivityAndPublishesItsLaunchLink() {
        ModuleBootstrap.bootstrap(SDKInternalContext.Builder().build())
        val dap = ServiceManager.instance.require(DAPReportService::class.java)

        dap.onGameActivityCreate(gameActivity())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(link, dap.reportContext.launchUri.toString())
        assertEquals(listOf(link), launchUrls)
    }

    @Test
    fun withTheAdKitRolledOutTheBridgeTakesTheLifecycleEventsOnceTheSdkIsInitialized() {
        SPUtil.put("use_ad_kit", 100)
        val context = SDKInternalContext.Builder().build()
        ModuleBootstrap.bootstrap(context)
        context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
        val bridge = ServiceManager.instance.require(AdParkBridgeService::class.java)

        bridge.dispatch("activity_create", mapOf("activity" to gameActivity()))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, SDKConfig.isUseAdKit)
        assertEquals(link, bridge.launchUri.toString())
        assertEquals(listOf(link), launchUrls)
    }

    @Test
    fun theConfigsAdKitShareTakesTheNextStartToTheAdKitWhoseChannelsStartWithTheConfigAndGetTheGamesEvent() {
        val backend = BackendStubServer.start()
        val parkway = ParkwayStubServer.start(0, backend, "test", "prod").useAdKit(100)
        try {
            useParkwayEndpoint(parkway.url())
            // a start fetches the config, which gives the ad kit every install: it is kept for the next start
            runBlocking { ParkWayConfigBLoC(SDKInternalContext.Builder().build().lifecycle, LLHConfiguration("prod")).initParkWayConfig() }
            val context = SDKInternalContext.Builder().build().apply { create(RuntimeEnvironment.getApplication()) }
            ModuleBootstrap.bootstrap(context)
            assertEquals(true, SDKConfig.isUseAdKit)
            // the game's activity (reportOnCreate)
            SDKUIState.getInstance().setGameActivity(gameActivity())
            context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
            runBlocking { ParkWayConfigBLoC(context.lifecycle, LLHConfiguration("prod")).initParkWayConfig() }
            context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.AgreementConfirmed) }

            LLHReport.sendDAPEvent(DAPEvent("tutorial_done"))
            // AppsFlyer (served, with the app's dev key) takes the event; its servers are not reached here
            val sent = { ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.contains("sendTrackingWithEvent: tutorial_done") } }
            for (i in 0 until 100) {
                if (sent()) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            assertTrue(sent())
            assertEquals("rocgp0local1", AdConfig.adConfigInfo?.adjust?.appToken)
        } finally {
            parkway.stop()
            backend.stop()
        }
    }
}
