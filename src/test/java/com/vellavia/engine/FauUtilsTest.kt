/*
 * Drives the game's file upload end to end against BackendStubServer over HTTPS. Setup makes the
 * JVM trust the server's certificate, points the SDK's file-upload URL and storage at it,
 * registers the account service and logs in user 42. The first test posts two files through
 * FauUtils.UploadFile while a task holds the Unity thread, then reads both Lua messages and checks
 * the stored objects. The second test calls uploadFileV2 directly, then repeats the call logged
 * out. Teardown logs out, restores the trust-store system properties and stops the server.
 */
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
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory
import com.galnotra.sdk.gamekit.fau.FauUploadConfig
import com.galnotra.sdk.gamekit.fau.FauUploadResult
import com.galnotra.sdk.gamekit.fau.FauUploadV2Callback
import com.galnotra.stubs.backend.BackendStubServer
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

/** The game's file upload asks the file-upload server where to post, posts the file there, and Lua gets the result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLuaMessages::class])
class FauUtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var backend: BackendStubServer
    private val trustProps = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
    /**
     * These are read when the test instance is built, before trustOnly overwrites them; a property
     * that was unset (null) is cleared again in stopServers rather than set.
     */
    private val savedProps = trustProps.map { System.getProperty(it) }

    @Before
    fun startServers() {
        backend = BackendStubServer.start()
        // Runs before any upload, so the first HTTPS call already sees the new trust store.
        trustOnly(backend)
        // the object storage of the file-upload server, as in the start (GameRun)
        backend.setFauStorage(backend.baseUrl() + "/oss/fau")
        SDKConfig.configParams.fauUrl = backend.baseUrl()
        ServiceManager.getInstance().put(ServiceProvider(AccountService::class.java, value = AccountServiceImpl))
        // Uploads need a logged-in user; the v2 test clears it to get its failure.
        UserManager.getInstance().currentUser = User(42L, "token", LoginType.TYPE_GOOGLE_LOGIN)
    }

    @After
    fun stopServers() {
        UserManager.getInstance().currentUser = null
        trustProps.zip(savedProps).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        backend.stop()
    }

    /** Two uploads in flight: the Unity thread is busy until both have finished, and Lua still gets each result once. */
    @Test
    fun uploadedFilesReachStorageAndEachResultReachesLua() {
        ShadowLuaMessages.clear()
        val shot = folder.newFile("shot.png").apply { writeText("picture bytes") }
        val clip = folder.newFile("clip.mp4").apply { writeText("video bytes") }
        // Holds the Unity thread until the countDown below, so both uploads finish while it is
        // occupied.
        val busy = CountDownLatch(1)
        AndroidUtils.AddUnityThread { busy.await() }

        // The game passes the file size where the API takes the uid.
        val key = "SDK/${shot.length()}/${EncryptUtils.encryptMD5(shot.path)}"
        val clipKey = "SDK/${clip.length()}/${EncryptUtils.encryptMD5(clip.path)}"
        FauUtils.UploadFile(shot.path, shot.length(), "ctx-1")
        FauUtils.UploadFile(clip.path, clip.length(), "ctx-2")
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while ((backend.storedObject("fau/$key") == null || backend.storedObject("fau/$clipKey") == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // About 500 ms more (25 rounds of 20 ms) with the Unity thread still held, so any result
        // delivery that waits on it has queued before the latch opens.
        for (i in 0 until 25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        busy.countDown()
        // The two messages are read on their own thread and keyed by context, so their order does
        // not matter.
        val results = FutureTask { listOf(ShadowLuaMessages.next("SDK_onUploadFileResult"), ShadowLuaMessages.next("SDK_onUploadFileResult")) }
            .also { Thread(it).start() }.get().associateBy { it!!.getString("context") }

        val msg: JSONObject = results["ctx-1"]!!
        assertEquals(true, msg.getBoolean("result"))
        assertEquals("0", msg.getString("errCode"))
        // The reported address is the storage URL plus the key, e.g. baseUrl/oss/fau/SDK/13/<md5>.
        assertEquals("${backend.baseUrl()}/oss/fau/$key", msg.getString("message"))
        assertEquals("png", msg.getString("extension"))
        assertEquals("mp4", results["ctx-2"]!!.getString("extension"))
        assertEquals("picture bytes", backend.storedObject("fau/$key")!!.decodeToString())
        assertEquals("video bytes", backend.storedObject("fau/$clipKey")!!.decodeToString())
    }

    /** The v2 pipeline sniffs the type, posts the file under its MD5 key and reports once; a logged-out upload fails. */
    @Test
    fun uploadV2PostsTheFileAndReportsItsCdnAddress() {
        val results = LinkedBlockingQueue<FauUploadResult>()
        val callback = object : FauUploadV2Callback { override fun onFinish(result: FauUploadResult) { results.add(result) } }
        fun next(): FauUploadResult {
            val end = System.currentTimeMillis() + WAIT_MILLIS
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                results.poll(25, TimeUnit.MILLISECONDS)?.let { return it }
            }
            throw AssertionError("no upload result")
        }
        val doc = folder.newFile("notes.txt").apply { writeText("plain notes") }
        val service = FauKitServiceFactory.getInstance()

        // In v2 the number given is used as the uid: the key is SDK/42/ followed by the MD5 of the
        // file's contents.
        val taskId = service.uploadFileV2(FauUploadConfig(doc.path, 42L), null, callback)
        val done = next()
        // The id returned by uploadFileV2 is the one the callback reports, with error code 0.
        assertEquals(taskId to 0, done.taskId to done.errorCode)
        assertEquals("${backend.baseUrl()}/oss/fau/SDK/42/${EncryptUtils.encryptFileMD5(doc)}", done.cdnUrl)
        assertEquals("plain notes", backend.storedObject("fau/SDK/42/${EncryptUtils.encryptFileMD5(doc)}")!!.decodeToString())

        UserManager.getInstance().currentUser = null
        // With no current user, the same upload reports error code 70000006.
        service.uploadFileV2(FauUploadConfig(doc.path, 42L), null, callback)
        assertEquals(70000006, next().errorCode)
    }

    /** The SDK's OkHttp client uses the JVM's default trust store: make it the stand-in's certificate. */
    private fun trustOnly(backend: BackendStubServer) {
        // A connection using the backend's own client SSL context completes the handshake, so the
        // server's certificate can be read from it.
        val conn = URL(backend.baseUrl()).openConnection() as HttpsURLConnection
        conn.sslSocketFactory = backend.clientSslContext().socketFactory
        conn.connect()
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", conn.serverCertificates[0]) }
        conn.disconnect()
        val file = folder.newFile("trust.p12")
        // Saved with the password "trust", which the properties below name along with the file and
        // its PKCS12 type.
        file.outputStream().use { store.store(it, "trust".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "trust")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }
}
