package sh.lilith.lilithchat.open

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import androidx.core.content.FileProvider
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.Promise
import com.galnotra.stubs.backend.BackendStubServer
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import sh.lilith.lilithchat.lib.util.FileUtils
import org.robolectric.Shadows.shadowOf
import sh.lilith.lilithchat.jni.LilithChatInternal
import sh.lilith.lilithchat.sdk.SdkConfig
import java.io.File
import sh.lilith.WAIT_MILLIS

/**
 * The chat as the game runs it in a test: the chat server (BackendStubServer), the IM core's stand-in
 * (liblilithchat, which writes what reached it to the record file) and the engine's calls to the chat.
 */
object ChatRun {
    lateinit var backend: BackendStubServer
    val record: File = File.createTempFile("lilithchat", ".record").apply { deleteOnExit() }

    fun startServers() {
        backend = BackendStubServer.start()
        BackendStubServer.trustInThisJvm()
        // the hosts the chat names (its JS bundle's patch host) are served by the backend, as in the start
        backend.serveNamedHosts()
        System.setProperty("lilithchat.record", record.path)
    }

    /** A callback of the IM core, called as the native core calls it. */
    fun core(name: String, vararg args: Any?): Any? =
        LilithChatInternal::class.java.declaredMethods.first { it.name == name && it.parameterCount == args.size }
            .apply { isAccessible = true }.invoke(null, *args)

    /** Idles the main looper until the condition holds (WAIT_MILLIS at most). */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (!condition()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** What the chat handed the game through the IM core, of a type (and under the seq of the request it answers). */
    fun toTheGame(type: String, seq: Int = 0): List<JSONObject> = record.readLines()
        .filter { it.startsWith("notifyNative($seq,") }
        .map { JSONObject(it.substring(it.indexOf('{'), it.lastIndexOf('}') + 1)) }
        .filter { it.optString("type") == type }

    /** The game's activity hosts the chat; the engine asks the IM core to start it in an environment for a user. */
    fun startChat(env: String, uid: Long, activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()): Activity {
        SdkConfig.hosts.clear()
        SdkConfig.hosts.add(backend.baseUrl().removePrefix("https://"))
        LilithChat.preInit(activity, 2)
        // the game's activity is started (a host stopped by an earlier test held the chat's work for the screen)
        LilithChat.onStart()
        LilithChatInternal.getInstance().setActivity(activity)
        core("nativeCallbackInit", env, "en_US")
        await("the environment") { SdkConfig.getInstance().imHost != null }
        logIn(uid)
        return activity
    }

    fun logIn(uid: Long) {
        core("nativeCallbackSetUserInfo", uid, "sid-$uid", "server-1")
        await("the login of $uid") { record.readLines().any { it.startsWith("user $uid logged in") } }
    }

    /** The game's activity hosting the chat; the app's native libraries are the stand-ins'. */
    fun host(): Host {
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = File("target/native").absolutePath
        return Robolectric.buildActivity(Host::class.java).setup().get()
    }

    /** A game activity that hosts the chat's UI, forwarding its lifecycle as the host does. */
    class Host : AppCompatActivity() {
        override fun attachBaseContext(base: Context) = super.attachBaseContext(LilithChat.attachBaseContext(base))

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this))
            LilithChat.init(this)
            LilithChat.onCreate(savedInstanceState)
        }

        override fun onStart() = super.onStart().also { LilithChat.onStart() }
        override fun onResume() = super.onResume().also { LilithChat.onResume() }
        override fun onPause() = super.onPause().also { LilithChat.onPause() }
        override fun onStop() = super.onStop().also { LilithChat.onStop() }
        override fun onDestroy() = super.onDestroy().also { LilithChat.onDestroy() }
    }

    /**
     * The device's camera app, which the player allowed the app to use. The file provider keeps the folders of
     * the first app that used it in this JVM (a static cache): this app's are its own.
     */
    fun installCamera(app: Application) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val camera = ComponentName("com.example.camera", "Camera")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The samples that the microphone gave since installVoiceDevice (8000 a second). */
    @Volatile var voiceSamples = 0

    /**
     * The device's microphone and player: the microphone gives two seconds of a 440 Hz tone at 8 kHz as fast
     * as a real one (Robolectric's AudioRecord), then nothing more, however late the recording ends; the player
     * (Robolectric's MediaPlayer) knows an AMR file's length from its frames (20 ms each), the chat's voice files
     * being found by name in its voice folders; its storage is mounted.
     */
    fun installVoiceDevice(context: Context) {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        voiceSamples = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                val samples = minOf(size / 2, 16000 - voiceSamples)
                Thread.sleep(if (samples > 0) samples / 8L else 20)
                for (i in 0 until samples) {
                    val v = (8000 * Math.sin(2 * Math.PI * 440 * voiceSamples++ / 8000)).toInt()
                    data[offset + 2 * i] = v.toByte()
                    data[offset + 2 * i + 1] = (v shr 8).toByte()
                }
                return 2 * samples
            }
        })
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            val file = listOf("cache/aud", "cache/audlocal").map { File(FileUtils.getStorageDir(context, it), Uri.parse(uri).lastPathSegment!!) }
                .first { it.isFile }
            val amr = file.readBytes()
            var frames = 0
            var at = 6
            while (at < amr.size) {
                at += 1 + intArrayOf(12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0)[(amr[at].toInt() shr 3) and 15]
                frames++
            }
            ShadowMediaPlayer.MediaInfo(frames * 20, 0)
        }
    }

    /** A JS call's promise: its value (or its rejection) once the module answers. */
    class JsPromise : Promise {
        @Volatile var settled = false
        @Volatile var value: Any? = null
        @Volatile var rejected: String? = null

        override fun resolve(value: Any?) { this.value = value; settled = true }
        override fun reject(code: String?, message: String?, throwable: Throwable?) { rejected = code; settled = true }

        /** Waits for the answer (the chat's threads and main looper run meanwhile). */
        fun get(): Any? { await("the module's answer") { settled }; return value }
    }
}
