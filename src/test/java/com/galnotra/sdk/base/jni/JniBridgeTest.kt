package com.galnotra.sdk.base.jni

import android.app.Application
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.stubs.backend.BackendStubServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * GS-16: the game's native side (libllhsdk) calls the bridge's static entry points; the bridge forwards them to the
 * SDK and hands the SDK's answer to the native call* method (caught here by overriding it, as a game's subclass may).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JniBridgeTest {
    private val backend = BackendStubServer.start()
    private lateinit var parkway: HttpServer

    @After
    fun stop() {
        parkway.stop(0)
        backend.stop()
    }

    @Test
    fun initSdkConfigFromNativeIsAnsweredNatively() {
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        val prodConfig = JSONObject()
            .put("meta_info", JSONObject().put("environment", "test"))
            .put("app_info", JSONObject().put("app_id", "1001").put("game_id", "2001"))
            .put("base_url", JSONObject().put("sdk", backend.baseUrl()).put("sdk_server_list", JSONArray().put(backend.baseUrl())))
            .toString()
        parkway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        parkway.createContext("/park/") { exchange ->
            val bytes = (if (exchange.requestURI.path == "/park/parkway/prod.json") prodConfig else "{\"sls\":{}}").toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        parkway.start()
        LilithSDK.getInstance().init(RuntimeEnvironment.getApplication(), true)
        SDKConfig.parkConfigJson = SDKConfig.parkConfigJson!!.replace("http://127.0.0.1:18080", "http://127.0.0.1:${parkway.address.port}")

        val answers = LinkedBlockingQueue<List<Any?>>()
        JniBridge.setInstance(object : JniBridge() {
            override fun callInitSDKConfig(success: Boolean, errCode: Int, errMsg: String?) {
                answers.add(listOf(success, errCode, errMsg))
            }
        })
        val initSDKConfig = JniBridge::class.java.getDeclaredMethod("initSDKConfig", String::class.java).apply { isAccessible = true }
        initSDKConfig.invoke(null, "staging")
        assertEquals(listOf(false, -1, "30990006"), answers.poll())

        initSDKConfig.invoke(null, "prod")
        var answer: List<Any?>? = null
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            answer = answers.poll(100, TimeUnit.MILLISECONDS) ?: continue
            break
        }
        assertEquals(listOf(true, 0, ""), answer)
        assertEquals("2001", LilithSDK.getInstance().gameId)
    }
}
