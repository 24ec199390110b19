package com.galnotra.sdk.abroad

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.activity.ActionHandleActivity
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.galnotra.stubs.backend.ParkwayStubServer
import com.galnotra.stubs.backend.BackendStubServer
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlatformShareTest {

    @Test
    fun sharesRunInActionHandleActivityAndAnswerTheGame() {
        val backend = BackendStubServer.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().socketFactory)
        val parkway = ParkwayStubServer.start(0, backend, "test", "prod")
        val sdk = LilithSDK.getInstance()
        try {
            sdk.init(RuntimeEnvironment.getApplication(), true)
            useParkwayEndpoint(parkway.url())
            var configured = ""
            sdk.initSDKConfig(null, LLHConfiguration("prod"), object : ParkInitCallback {
                override fun initSuccess() { configured = "success" }
                override fun initFail(errMsg: String?) { configured = errMsg.orEmpty() }
            })
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (configured.isNotEmpty()) break
                Thread.sleep(100)
            }
            assertEquals("success", configured)

            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            val results = mutableListOf<String>()
            val callback = SDKRemoteCallback { success, code, _ -> results += "$success $code" }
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
            assertEquals("https://twitter.com/intent/tweet?text=hi+there", tweet.dataString)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(listOf("true 0"), results)

            // no Discord share strategy in this build: failure
            sdk.discordShare(game, 12, "hi", null, callback)
            runAction()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("true 0", "false -1"), results)
        } finally {
            // no unInit: it quits the SDK's worker threads for good, and later tests of this sandbox use them
            parkway.stop()
            backend.stop()
        }
    }
}
