package com.galnotra.sdk.report

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.adjust.sdk.ActivityKind
import com.adjust.sdk.ActivityPackage
import com.adjust.sdk.Util
import com.galnotra.sdk.adkit.api.AdConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.bloc.ParkWayConfigBLoC
import com.galnotra.sdk.context.SDKInternalContext
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.sdk.report.dap.DAPEvent
import com.galnotra.stubs.backend.BackendStubServer
import com.galnotra.stubs.backend.ParkwayStubServer
import com.vellavia.engine.GameRun
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import org.robolectric.shadows.ShadowLog

/** The ad kit's reporters (AppsFlyer, Adjust), as the config rolls them out. (A JVM of its own: the SDK's config and the ad SDKs are one per process.) */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdKitStartTest {

    @Test
    fun theConfigsAdKitShareTakesTheNextStartToTheAdKitWhoseChannelsStartWithTheConfigAndGetTheGamesEvent() {
        val app = RuntimeEnvironment.getApplication()
        // as Android installs and starts the app: its network permission, its manifest's providers (Adjust's lifecycle watch)
        GameRun.installApp(app)
        SDKConfig.init(app, false)
        val backend = BackendStubServer.start()
        val parkway = ParkwayStubServer.start(0, backend, "test", "prod").useAdKit(100)
        try {
            useParkwayEndpoint(parkway.url())
            // a start fetches the config, which gives the ad kit every install: it is kept for the next start
            runBlocking { ParkWayConfigBLoC(SDKInternalContext.Builder().build().lifecycle, LLHConfiguration("prod")).initParkWayConfig() }
            val context = SDKInternalContext.Builder().build().apply { create(app) }
            ModuleBootstrap.bootstrap(context)
            assertEquals(true, SDKConfig.isUseAdKit)
            // the game's activity (reportOnCreate)
            SDKUIState.getInstance().setGameActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
            context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
            runBlocking { ParkWayConfigBLoC(context.lifecycle, LLHConfiguration("prod")).initParkWayConfig() }
            context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.AgreementConfirmed) }

            LLHReport.sendDAPEvent(DAPEvent("tutorial_done"))
            // AppsFlyer (served, with the app's dev key) starts and takes the event; Adjust queues it under the config's
            // token; their servers are not reached here
            val appsFlyer = { text: String -> ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.contains(text) } }
            @Suppress("UNCHECKED_CAST")
            val adjustQueue = { Util.readObject(app, "AdjustIoPackageQueue", "Package queue", List::class.java) as List<ActivityPackage>? ?: emptyList() }
            val sent = { appsFlyer("sendTrackingWithEvent: tutorial_done") && adjustQueue().any { it.activityKind == ActivityKind.EVENT && it.parameters["event_token"] == "roctut" } }
            val end = System.currentTimeMillis() + WAIT_MILLIS
            while (System.currentTimeMillis() < end) {
                if (sent()) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            assertTrue(sent())
            assertTrue(appsFlyer("Initializing AppsFlyer SDK"))
            assertEquals("rocgp0local1", AdConfig.adConfigInfo?.adjust?.appToken)
        } finally {
            parkway.stop()
            backend.stop()
        }
    }
}
