/*
 * Tests the captcha bridge between Lua and the Geetest dialog. A JSON request from Lua configures
 * the dialog's language, service node and challenge. The test then fires the listener's events by
 * hand and reads the messages that `ShadowLuaMessages` caught for Lua.
 */
package com.vellavia.engine

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.utils.GT3ServiceNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Lua's captcha request sets up the Geetest dialog; its events reach Lua (no Geetest server is asked). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLuaMessages::class])
class CaptchaUtilTest {
    @Test
    fun captchaIsSetUpAndItsResultReachesLua() {
        // Clears messages left by earlier tests.
        ShadowLuaMessages.clear()
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // `CaptchaUtil` works through this activity as the game's.
        AndroidUtils.gameActivity = game
        CaptchaUtil.Init(game)

        // With `useNA` true, the test expects the North America service node.
        CaptchaUtil.ShowCaptchaWebView("""{"lang":"fr","useNA":true,"gt":"g1","challenge":"c1","success":1}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The configuration is read from the static field `gt3ConfigBean` by reflection.
        val config = CaptchaUtil::class.java.getDeclaredField("gt3ConfigBean").apply { isAccessible = true }.get(null) as GT3ConfigBean
        assertEquals("fr", config.lang)
        assertEquals(GT3ServiceNode.NODE_NORTH_AMERICA, config.gt3ServiceNode)
        assertEquals("c1", config.api1Json.getString("challenge"))

        config.listener.onDialogReady("""{"ready":1}""")
        assertNotNull(ShadowLuaMessages.next("TCaptchaVerify_Loaded"))
        config.listener.onDialogResult("""{"geetest_challenge":"c1","geetest_validate":"v1","geetest_seccode":"s1"}""")
        val result = ShadowLuaMessages.next("TCaptchaVerify_CallBack")!!
        assertEquals(listOf("c1", "v1", "s1"), listOf("challenge", "validate", "seccode").map { result.getString(it) })
        // Closing the dialog still calls Lua back, with an empty challenge.
        config.listener.onClosed(1)
        assertEquals("", ShadowLuaMessages.next("TCaptchaVerify_CallBack")!!.getString("challenge"))

        CaptchaUtil.DealCaptchaVerifyResult(true)
        CaptchaUtil.ClearWebView()
        // Runs the work that the result and `ClearWebView` posted; this part has no assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
