package com.vellavia.engine

import android.app.Application
import android.os.Looper
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.AccountServiceImpl
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.stubs.backend.BackendStubServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** GS-10 / FAU-1: the game's file upload asks the file-upload server where to post, posts the file there, and Lua gets the result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLuaMessages::class])
class FauUtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun uploadedFileReachesStorageAndResultReachesLua() {
        ShadowLuaMessages.clear()
        val backend = BackendStubServer.start()
        val stored = ConcurrentHashMap<String, String>()
        val storage = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        storage.createContext("/bucket") { ex ->
            stored[ex.requestMethod] = ex.requestBody.readBytes().decodeToString()
            ex.sendResponseHeaders(204, -1)
            ex.close()
        }
        storage.start()
        val trustProps = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
        val savedProps = trustProps.map { System.getProperty(it) }
        try {
            trustOnly(backend)
            backend.setFauStorage("http://127.0.0.1:${storage.address.port}/bucket")
            SDKConfig.configParams.fauUrl = backend.baseUrl()
            ServiceManager.getInstance().put(ServiceProvider(AccountService::class.java, value = AccountServiceImpl))
            UserManager.getInstance().currentUser = User(42L, "token", LoginType.TYPE_GOOGLE_LOGIN)
            val shot = folder.newFile("shot.png").apply { writeText("picture bytes") }

            FauUtils.UploadFile(shot.path, shot.length(), "ctx-1")
            val result = FutureTask { ShadowLuaMessages.next("SDK_onUploadFileResult") }.also { Thread(it).start() }
            while (!result.isDone) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }

            // The game passes the file size where the API takes the uid.
            val key = "SDK/${shot.length()}/${EncryptUtils.encryptMD5(shot.path)}"
            val msg: JSONObject = result.get()!!
            assertEquals(true, msg.getBoolean("result"))
            assertEquals("0", msg.getString("errCode"))
            assertEquals("http://127.0.0.1:${storage.address.port}/bucket/$key", msg.getString("message"))
            assertEquals("png", msg.getString("extension"))
            assertEquals("ctx-1", msg.getString("context"))
            val body = stored["POST"]!!
            assertTrue(body.contains("name=\"key\"") && body.contains(key))
            assertTrue(body.contains("filename=\"shot.png\"") && body.contains("picture bytes"))
        } finally {
            UserManager.getInstance().currentUser = null
            trustProps.zip(savedProps).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
            storage.stop(0)
            backend.stop()
        }
    }

    /** The SDK's OkHttp client uses the JVM's default trust store: make it the stand-in's certificate. */
    private fun trustOnly(backend: BackendStubServer) {
        val conn = URL(backend.baseUrl()).openConnection() as HttpsURLConnection
        conn.sslSocketFactory = backend.clientSslContext().socketFactory
        conn.connect()
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", conn.serverCertificates[0]) }
        conn.disconnect()
        val file = folder.newFile("trust.p12")
        file.outputStream().use { store.store(it, "trust".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "trust")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }
}
