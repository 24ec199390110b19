/*
 * Starts a loopback HTTP server that records each request's User-Agent and answers every path with
 * an empty 204, then checks two routes into the network diagnosis. First SDKConfig.init, module
 * bootstrap and an agreement-confirmed state change set up the diagnosis service; after that, an
 * http probe of the server reports type http and code 204 to its callback. Then a full SDK init is
 * pointed at the same server, which has no config there. The init must send both an okhttp request
 * and a request with another User-Agent.
 */
package com.galnotra.sdk.llhdiagnosis

import android.app.Application
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.parkway.useParkwayEndpoint
import org.robolectric.Shadows.shadowOf
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.context.SDKInternalContext
import com.galnotra.sdk.interceptor.AgreementInterceptor
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkDiagnosisTest {

    @Test
    fun aDiagnosisStartedThroughTheRegisteredServiceProbesALocalServer() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Copy-on-write because the server thread adds agents while the test thread reads them.
        val agents = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Length -1 sends no body, so every path gets the same empty 204.
        server.createContext("/") { agents += it.requestHeaders.getFirst("User-Agent"); it.sendResponseHeaders(204, -1); it.close() }
        server.start()
        try {
            // the diagnosis credentials come from the app's ParkConfig.json
            SDKConfig.init(RuntimeEnvironment.getApplication(), false)
            ModuleBootstrap.bootstrap(SDKInternalContext.Builder().build())
            // the agreement, once confirmed, starts the registered diagnosis service
            AgreementInterceptor().onStateChanged(
                SDKLifecycleInterceptor.StateChangeData(SDKLifecycle.State.AgreementConfirming, SDKLifecycle.State.AgreementConfirmed),
                SDKLifecycleNotifier(SDKInternalContext.Builder().build())
            )
            // isValid is expected to hold only after the bootstrap and state change above.
            assertTrue(LLHNetworkDiagnosis.isValid())

            // The callback may come on another thread, so a latch makes the test wait for it.
            val done = CountDownLatch(1)
            var type: String? = null
            var content: String? = null
            val url = "http://127.0.0.1:${server.address.port}/park/parkway/prod.json"
            LLHNetworkDiagnosis.http(url, object : LLHNetworkDiagnosisCallback {
                override fun onComplete(t: String?, c: String?) {
                    type = t; content = c; done.countDown()
                }
            })
            assertTrue(done.await(WAIT_MILLIS, TimeUnit.MILLISECONDS))
            assertEquals("http", type)
            // The callback's content is JSON whose code field holds the HTTP status, here the
            // server's 204.
            assertEquals(204, JSONObject(content!!).getInt("code"))

            // A config fetch that fails (no config at the endpoint) has the endpoint diagnosed
            LilithSDK.getInstance().init(RuntimeEnvironment.getApplication(), true)
            // Rewrites the endpoint in ParkConfig.json so the config fetch reaches this server.
            useParkwayEndpoint("http://127.0.0.1:${server.address.port}")
            // Drops the agent of the first probe, so only requests made during init are judged.
            agents.clear()
            LilithSDK.getInstance().initSDKConfig(null, LLHConfiguration("prod"), object : ParkInitCallback {
                override fun initSuccess() {}
                override fun initFail(errMsg: String?) {}
            })
            val end = System.currentTimeMillis() + WAIT_MILLIS
            // Stops as soon as a non-okhttp agent appears; until then it idles the main looper
            // every 50 ms, for at most WAIT_MILLIS.
            while (System.currentTimeMillis() < end) {
                if (agents.any { !it.startsWith("okhttp") }) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            // The recorded agents are the failure message, so a failed run shows what actually
            // arrived.
            assertTrue(agents.toString(), agents.any { it.startsWith("okhttp") } && agents.any { !it.startsWith("okhttp") })
        } finally {
            server.stop(0)
        }
    }
}
