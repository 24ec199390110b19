/*
 * Tests core SDK pieces, mostly without a full LilithSDK setup: the remote service's declaration
 * and binder, and the Firebase id, Play Services check and common error tips through a minimal
 * AbstractLilithSDK subclass. It also covers the offline log's exception callback and zip upload
 * to a local HTTP server, and the ad kit sending one event to each channel. Each test builds what
 * it needs itself, and the facade always has SDKConfig.init run before its onCreate. Main-looper
 * work is run by idle() before the checks that depend on it.
 */
package com.galnotra.sdk

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.galnotra.sdk.abroad.SDKRemoteAbroad
import com.galnotra.sdk.adkit.AdEvent
import com.galnotra.sdk.adkit.LLHAdKit
import com.galnotra.sdk.base.adapi.AdSDKCallback
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.service.SDKRemoteService
import com.galnotra.sdk.base.spi.ModuleBootstrap
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.common.offline.log.XLogFactory
import com.galnotra.sdk.common.offline.log.XLogUploadCallback
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.common.util.SPUtil
import com.galnotra.sdk.context.SDKInternalContext
import com.galnotra.sdk.exception.LLHExceptionManager
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.google.android.gms.common.ConnectionResult
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkCoreTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The facade with its proxy and SDK context, without the rest of LilithSDK. */
    private class Facade : AbstractLilithSDK() {
        // Exposes the protected onCreate; errors reads the SDK context's error handler, so it
        // needs create to have run first.
        fun create(app: Application) = onCreate(app)
        val errors get() = mSDKContext.errorHandler
        override fun getAppId(): String = ""
        override fun getGameId(): String = ""
    }

    /**
     * Loads the config first, then runs onCreate on a fresh Facade at each call.
     */
    private fun facade() = Facade().apply { SDKConfig.init(app, false); create(app) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theRemoteServiceIsDeclaredAndBindsTheForeignBinder() {
        val intent = Intent(app, SDKRemoteService::class.java)
        // resolveService finds the service only if the manifest declares it; onBind must then
        // return the SDKRemoteAbroad binder.
        assertNotNull(app.packageManager.resolveService(intent, 0))
        val service = Robolectric.buildService(SDKRemoteService::class.java, intent).create().get()
        assertTrue(service.onBind(intent) is SDKRemoteAbroad)
    }

    @Test
    fun firebaseIdAndPlayServicesAnswerThroughTheFacade() {
        val facade = facade()
        val ids = mutableListOf<String?>()
        // Records the success flag and the firebase_id value, which is null when the callback's
        // data is null.
        facade.getFireBaseID { success, _, data -> ids += "$success ${data?.getString("firebase_id")}" }
        // the id waits for FirebaseService to store it
        assertEquals(emptyList<String>(), ids)
        // Storing the id through ReportUtil and idling the main looper delivers the waiting
        // request exactly once.
        ReportUtil.putFirebaseId(app, "fid-7")
        idle()
        assertEquals(listOf("true fid-7"), ids)
        // no Google component runs in this build's host
        assertEquals(ConnectionResult.SERVICE_INVALID, facade.isGooglePlayServiceAvailable(app))
    }

    @Test
    fun commonErrorsShowTheServersMessageOrTheCodesTip() {
        val errors = facade().errors
        // A code with no server message shows its string-resource tip, while a code given a
        // message shows that message unchanged.
        errors.handleCommonError(11010)
        idle()
        assertEquals(app.getString(R.string.lilith_sdk_verify_code_fail), ShadowToast.getTextOfLatestToast())
        errors.handleCommonError(10036120, "Item unavailable", null)
        idle()
        assertEquals("Item unavailable", ShadowToast.getTextOfLatestToast())
        // Reset so the next check sees no toast rather than the one left from before.
        ShadowToast.reset()
        // an expired token is handled by the account screens: no tip
        errors.handleCommonError(11404)
        idle()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun offlineLogKeepsTheLinesUploadsTheirZipAndHandsExceptionsToTheGame() {
        LilithSDK.getInstance().init(app, true)
        val seen = mutableListOf<String>()
        // The callback gets the level, module and content; the reportException call below arrives
        // as FATAL with module Payment and the message text.
        LLHExceptionManager.registerExceptionCallback { level, module, content -> seen += "$level $module $content" }
        LLog.w("Shop", "price list stale")
        LLog.reportException("Shop", "Payment", "order lost")
        // the ad SDKs that earlier tests of this JVM started may report their own failures meanwhile
        val game = seen.filter { it.contains("order lost") }
        // Filtering on the message must leave one entry; the whole list is the failure text if
        // not.
        assertEquals(seen.toString(), 1, game.size)
        assertTrue(game[0], game[0].startsWith("FATAL Payment order lost"))

        val uploads = LinkedBlockingQueue<ByteArray>()
        // Port 0 takes a free loopback port. The handler queues a PUT's body (other methods queue
        // an empty array), then answers 200 with no body.
        val storage = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        storage.createContext("/logs") {
            uploads += if (it.requestMethod == "PUT") it.requestBody.readBytes() else ByteArray(0)
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        storage.start()
        try {
            val done = LinkedBlockingQueue<Boolean>()
            XLogFactory.getInstance().uploadZipLog(app, "http://127.0.0.1:${storage.address.port}/logs", "ticket-9",
                object : XLogUploadCallback {
                    override fun onUploadFinish(success: Boolean) {
                        done += success
                    }
                })
            // The upload must report success within WAIT_MILLIS. The first queued body is then
            // read as a zip, and its first entry must hold both the warning line and the exception
            // message.
            assertEquals(true, done.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS))
            val zip = ZipInputStream(uploads.poll()!!.inputStream())
            zip.nextEntry
            val text = zip.readBytes().toString(Charsets.UTF_8)
            assertTrue(text, text.contains("W/Shop: price list stale") && text.contains("order lost"))
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound to its
            // port.
            storage.stop(0)
        }
    }

    @Test
    fun theAdKitsEventsReachEveryChannelOfTheBuild() {
        SDKConfig.init(app, false)
        // use_ad_kit is stored before the modules are bootstrapped and the lifecycle is moved to
        // Initialized, so both steps see it.
        SPUtil.put("use_ad_kit", 100)
        val context = SDKInternalContext.Builder().build()
        ModuleBootstrap.bootstrap(context)
        context.lifecycle.runTransactionBlocking { setCurrentState(SDKLifecycle.State.Initialized) }
        val channels = mutableListOf<String>()
        // Registered as the AdSDKCallback, which every channel reports through; only
        // thirdSLSReport records anything.
        ServiceManager.instance.put(ServiceProvider(AdSDKCallback::class.java, value = object : AdSDKCallback {
            override fun onLaunchUriUpdated(uri: String) {}
            override fun onLaunchUriUpdated(uri: String?, attributes: Map<String, String>?, errorMessage: String?, source: Int) {}
            override fun showDebugToast(message: String) {}
            override fun thirdSLSReport(reportType: String, eventName: String, params: Map<String, String>, dapSource: Int, isReport: Boolean) {
                channels += "$reportType $eventName"
            }
        }))

        LLHAdKit.sendDAPEvent(AdEvent("tutorial_done"))

        // One report per channel, in this order, each carrying the event's name.
        assertEquals(listOf("adjust", "appsflyer", "facebook", "firebase").map { "$it tutorial_done" }, channels)
    }
}
