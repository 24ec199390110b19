package sh.lilith.lilithchat.open

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.galnotra.stubs.backend.BackendStubServer
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import sh.lilith.lilithchat.jni.LilithChatInternal
import sh.lilith.lilithchat.sdk.SdkConfig

/**
 * The chat as the game runs it: the engine's facade calls (LilithChat) and the IM core's callbacks
 * (LilithChatInternal.nativeCallback*, as the native core makes them on the engine's requests), with the
 * chat server (BackendStubServer) and the IM core's stand-in (liblilithchat). Runs in a JVM of its own
 * (a native library loads into one class loader).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class LilithChatStartTest {
    companion object {
        private lateinit var backend: BackendStubServer
        private val record: File = File.createTempFile("lilithchat", ".record").apply { deleteOnExit() }

        @JvmStatic
        @BeforeClass
        fun startServers() {
            backend = BackendStubServer.start()
            BackendStubServer.trustInThisJvm()
            System.setProperty("lilithchat.record", record.path)
        }

        @JvmStatic
        @AfterClass
        fun stopServers() = backend.stop()
    }

    /** A callback of the IM core, called as the native core calls it. */
    private fun core(name: String, vararg args: Any?): Any? =
        LilithChatInternal::class.java.declaredMethods.first { it.name == name && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(null, *args)

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun toTheGame(): List<String> = record.readLines().filter { it.startsWith("notifyNative") }

    @Test
    fun theGameStartsTheChatForItsUserAndTheImLogsIn() {
        SdkConfig.hosts.clear()
        SdkConfig.hosts.add(backend.baseUrl().removePrefix("https://"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LilithChat.preInit(activity, 2)
        core("nativeCallbackInit", "env-a", "en_US")
        await("the environment") { SdkConfig.getInstance().imHost != null }
        core("nativeCallbackSetUserInfo", 1001L, "sid-1001", "server-1")
        await("the login") { LilithChatInternal.isIMLoggedIn() }
        await("the user's data") { toTheGame().any { it.contains("\"state\":1") } }
        assertEquals(7, LilithChatInternal.getAccessType())
        println(record.readText())
    }
}
