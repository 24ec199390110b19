/*
 * Runs three share calls and a photo share end to end under Robolectric. A backend stub and a
 * parkway stub serve the SDK's configuration over HTTPS. The SDK is initialised and pointed at the
 * parkway stub, and initSDKConfig must succeed before any share is tried. Each share starts an
 * ActionHandleActivity from the game activity, which the test builds by hand with that intent. One
 * SDKRemoteCallback records every answer as "success code", and the growing list is checked after
 * each share.
 */
package com.galnotra.sdk.abroad

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.activity.ActionHandleActivity
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.ParkwayStubServer
import com.galnotra.stubs.backend.BackendStubServer
import java.io.File
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlatformShareTest {

    @Test
    fun sharesRunInActionHandleActivityAndAnswerTheGame() {
        val backend = BackendStubServer.start()
        // Makes every HttpsURLConnection in this JVM accept the stub backend's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        val parkway = ParkwayStubServer.start(0, backend, "test", "prod")
        val sdk = LilithSDK.getInstance()
        try {
            sdk.init(RuntimeEnvironment.getApplication(), true)
            // Set after init and before initSDKConfig, so the configuration request goes to the
            // parkway stub.
            useParkwayEndpoint(parkway.url())
            var configured = ""
            sdk.initSDKConfig(null, LLHConfiguration("prod"), object : ParkInitCallback {
                override fun initSuccess() { configured = "success" }
                override fun initFail(errMsg: String?) { configured = errMsg.orEmpty() }
            })
            // Polls for up to WAIT_MILLIS, idling the main looper each round so the init callbacks
            // can run, and stops once one of them sets a non-empty value. If initFail gets a null
            // message, orEmpty leaves the value empty and the loop waits out the timeout.
            val end = System.currentTimeMillis() + WAIT_MILLIS
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (configured.isNotEmpty()) break
                Thread.sleep(100)
            }
            assertEquals("success", configured)

            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            val results = mutableListOf<String>()
            val callback = SDKRemoteCallback { success, code, _ -> results += "$success $code" }
            // The game only records the intents it starts; runAction takes the next one, checks
            // that it targets ActionHandleActivity and builds that activity with it, so the
            // share's action runs.
            fun runAction(): ActionHandleActivity {
                val intent = shadowOf(game).nextStartedActivity
                assertEquals(ActionHandleActivity::class.java.name, intent.component?.className)
                return Robolectric.buildActivity(ActionHandleActivity::class.java, intent).setup().get()
            }

            // without the Twitter app the text goes to the web tweet page; back in the game, success
            sdk.twitterShareText(game, "hi there", callback)
            val action = runAction()
            val tweet = shadowOf(action).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, tweet.action)
            // The text is form-encoded into the query, so the space becomes "+".
            assertEquals("https://twitter.com/intent/tweet?text=hi+there", tweet.dataString)
            // Advances main-looper time by a second; the success answer is expected only after
            // that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(listOf("true 0"), results)

            // no Discord share strategy in this build: failure
            sdk.discordShare(game, 12, "hi", null, callback)
            runAction()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("true 0", "false -1"), results)

            // Pulling a game request asks for the Facebook strategy, which this build hasn't: failure
            sdk.facebookPullGameRequests("req-1", 2, callback)
            runAction()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("true 0", "false -1", "false -1"), results)

            // with the Twitter app, a photo goes to it as a file of the app's Twitter provider
            val twitter = ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity")
            shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = twitter.packageName })
            shadowOf(game.packageManager).addActivityIfNotPresent(twitter)
            shadowOf(game.packageManager).addIntentFilterForActivity(twitter,
                IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
            val photo = File(game.filesDir, "win.jpg").apply { writeText("jpeg bytes") }
            sdk.twitterSharePhoto(game, photo.path, "gg", callback)
            // The action activity starts an intent that carries the real Twitter intent as its
            // EXTRA_INTENT; the test unwraps it to check the target and the shared file.
            val sheet = shadowOf(runAction()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(twitter, sheet.component)
            assertEquals("content://com.galvadex.roc.gp.twitter_file_provider/files/win.jpg",
                sheet.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        } finally {
            // no unInit: it quits the SDK's worker threads for good, and later tests of this sandbox use them
            parkway.stop()
            backend.stop()
        }
    }
}
