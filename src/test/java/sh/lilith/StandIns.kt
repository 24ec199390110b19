package sh.lilith

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.stubs.backend.BackendStubServer
import org.robolectric.Shadows.shadowOf

/**
 * The SDK as the game starts it (LilithSDK.init, its app id as the parkway config gives it) against
 * the backend stand-in, which also serves the forum's and the support page's hosts; the device has a
 * file picker and a share sheet; undeclared activities are refused.
 */
fun startSdkWithStandIns(app: Application, backend: BackendStubServer) {
    BackendStubServer.trustInThisJvm()
    backend.serveNamedHosts()
    shadowOf(app).checkActivities(true)
    val apps = ComponentName("com.android.intentresolver", "Chooser")
    shadowOf(app.packageManager).addActivityIfNotPresent(apps)
    shadowOf(app.packageManager).addIntentFilterForActivity(apps, IntentFilter(Intent.ACTION_GET_CONTENT)
        .apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("*/*") })
    shadowOf(app.packageManager).addIntentFilterForActivity(apps, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    LilithSDK.getInstance().init(app, true)
    SDKConfig.getConfigParams().appId = "1001"
}

/**
 * How long a test waits for a result that should come: long enough for a slow, shared machine; a wait ends as
 * soon as the result is there. (A check that nothing comes waits briefly instead, after the result it follows.)
 */
const val WAIT_MILLIS = 60_000L

/** Idles the main looper until the check holds (WAIT_MILLIS at most). */
fun waitFor(check: () -> Boolean) {
    val end = System.currentTimeMillis() + WAIT_MILLIS
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** The game's native call of a JniBridge entry. */
fun jni(name: String, vararg args: Any?): Any? =
    JniBridge::class.java.declaredMethods.first { it.name == name && it.parameterCount == args.size }
        .apply { isAccessible = true }.invoke(null, *args)

/** JniBridge.reportRoleInfo of a role on server 7. */
fun reportRole(roleId: String) = jni("reportRoleInfo", 1, roleId, "Hero", 3, 0, 7L, "7", "S7", 0L, "", 0L, 0L)
