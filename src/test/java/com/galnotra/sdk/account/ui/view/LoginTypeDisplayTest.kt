/*
 * Checks the display extensions on LoginType: the icon resource, short name and full name that a
 * login type shows, including a null type.
 */
package com.galnotra.sdk.account.ui.view

import android.app.Application
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginTypeDisplayTest {

    @Test
    fun lilithAndEmailLoginsShareTheEmailIconAndName() {
        assertEquals(R.drawable.lilith_sdk_login_icon_email, LoginType.TYPE_LILITH_LOGIN.displayIconRes)
        assertEquals(R.drawable.lilith_sdk_login_icon_email, LoginType.TYPE_EMAIL_LOGIN.displayIconRes)
        assertEquals("Email", LoginType.TYPE_LILITH_LOGIN.displayName)
        assertEquals("Email", LoginType.TYPE_EMAIL_LOGIN.displayName)
    }

    @Test
    fun unknownOrNoTypeGetsTheUnknownIconAndNoName() {
        // Declared nullable so the call goes through an extension that accepts a null receiver,
        // which must yield the unknown icon rather than throw.
        val none: LoginType? = null
        assertEquals(R.drawable.lilith_sdk_login_icon_unknown, none.displayIconRes)
        assertEquals(R.drawable.lilith_sdk_login_icon_unknown, LoginType.TYPE_AUTO_LOGIN.displayIconRes)
        assertEquals("", LoginType.TYPE_AUTO_LOGIN.displayName)
    }

    @Test
    fun fullNamesComeFromTheStringsOnceTheSdkHasAContext() {
        // The first two tests never call init, so icons and short names must work without a
        // context. Full names read string resources, so they are checked only after init.
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.lilith_sdk_login_plan_b_google), LoginType.TYPE_GOOGLE_LOGIN.displayFullName)
        // Compared with a literal rather than a string resource, unlike the Google entry above.
        assertEquals("Google Play Games", LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN.displayFullName)
    }
}
