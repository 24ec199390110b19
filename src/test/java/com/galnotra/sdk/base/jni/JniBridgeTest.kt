/*
 * Calls JniBridge's private static initSDKConfig by reflection, the way native code would, and
 * catches the answer in an overridden callInitSDKConfig. A backend stub and a parkway stub are
 * started for each test instance and stopped in stop(). init and useParkwayEndpoint run before the
 * call so that the SDK talks to the stubs.
 */
package com.galnotra.sdk.base.jni

import android.app.Application
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.ParkwayStubServer
import com.galnotra.stubs.backend.BackendStubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

/**
 * The game's native side (libllhsdk) calls the bridge's static entry points; the bridge forwards them to the
 * SDK and hands the SDK's answer to the native call* method (caught here by overriding it, as a game's subclass may).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JniBridgeTest {
    private val backend = BackendStubServer.start()
    private val parkway = ParkwayStubServer.start(0, backend, "test", "prod")

    @After
    fun stop() {
        parkway.stop()
        backend.stop()
    }

    @Test
    fun initSdkConfigFromNativeIsAnsweredNatively() {
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        LilithSDK.getInstance().init(RuntimeEnvironment.getApplication(), true)
        useParkwayEndpoint(parkway.url())

        val answers = LinkedBlockingQueue<List<Any?>>()
        // Replacing the bridge instance sends the answer to this queue rather than to native code.
        JniBridge.setInstance(object : JniBridge() {
            override fun callInitSDKConfig(success: Boolean, errCode: Int, errMsg: String?) {
                answers.add(listOf(success, errCode, errMsg))
            }
        })
        val initSDKConfig = JniBridge::class.java.getDeclaredMethod("initSDKConfig", String::class.java).apply { isAccessible = true }
        initSDKConfig.invoke(null, "staging")
        // "staging" is refused at once on the calling thread, so a plain poll without waiting sees
        // false, -1 and "30990006".
        assertEquals(listOf(false, -1, "30990006"), answers.poll())

        // "prod" is answered later, so the loop runs main-looper tasks and waits up to 100 ms per
        // poll until an answer arrives or WAIT_MILLIS passes.
        initSDKConfig.invoke(null, "prod")
        var answer: List<Any?>? = null
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            answer = answers.poll(100, TimeUnit.MILLISECONDS) ?: continue
            break
        }
        assertEquals(listOf(true, 0, ""), answer)
        // The config fetched for "prod" sets the SDK's game id to "2001".
        assertEquals("2001", LilithSDK.getInstance().gameId)
    }
}
