/*
 * Drives the web-view client that UILessWebApi.start installs, feeding it URLs directly. It
 * watches what the shadowed game activity starts and what script the web view loads. The current
 * user decides whether a bridge call opens the profile screen, and it is reset in finally so later
 * code sees nobody logged in.
 */
package com.galnotra.sdk.special.uiless

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.ProfileActivity
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The jsbridge:// URL router of the UI-less build over a game's own web view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UILessWebApiTest {

    @Test
    fun bridgeUrlsCallTheirTargetAndTheSwitchResultReachesThePage() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = WebView(game)
        UILessWebApi.getInstance().start(game, web)
        val client = shadowOf(web).webViewClient
        val call = "jsbridge://com.galnotra.sdk/lilith/switch_or_link?params=%7B%7D&callback_id=7"

        // nobody logged in: the call opens nothing, but the page hears of its request
        assertTrue(client.shouldOverrideUrlLoading(web, call))
        assertNull(shadowOf(game).nextStartedActivity)
        // The page is told the exact URL it sent, quoted inside a javascript: URL.
        assertEquals("javascript:window.lilithBridge.onBridgeRequested('$call')", shadowOf(web).lastLoadedUrl)

        UserManager.getInstance().currentUser = User(42L, "token", LoginType.TYPE_GOOGLE_LOGIN)
        try {
            assertTrue(client.shouldOverrideUrlLoading(web, call))
            // Once a user is logged in, the same call starts ProfileActivity from the game
            // activity.
            assertEquals(ProfileActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        } finally {
            UserManager.getInstance().currentUser = null
        }

        // unknown calls and ordinary pages are left to the web view
        assertFalse(client.shouldOverrideUrlLoading(web, "jsbridge://com.galnotra.sdk/lilith/nothing"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/"))

        // the SDK's switch result goes to the page as an event
        LilithSDK.getInstance().notifySDKObservers(arrayOf<Any>(6, 42L, "token2", LoginType.TYPE_GOOGLE_LOGIN))
        shadowOf(Looper.getMainLooper()).idle()
        val event = shadowOf(web).lastLoadedUrl
        // The event JSON sits inside a single-quoted script string, so its quotes arrive
        // backslash-escaped, and appUid is sent as a string, not a number.
        assertTrue(event, event.startsWith("javascript:window.lilithBridge.handleEvent('switch', '{") &&
            event.contains("\\\"appUid\\\":\\\"42\\\"") && event.contains("\\\"appToken\\\":\\\"token2\\\""))
    }
}
