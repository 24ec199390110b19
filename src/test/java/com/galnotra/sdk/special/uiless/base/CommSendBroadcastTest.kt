/*
 * Checks that results broadcast by CommSendBroadcast come back through SDKBroadCastReceiver as
 * callbacks on a public SDKObserver. The test records each callback as a line of text and compares
 * the lines in order. The current user supplies the uid, session and login type, and it is cleared
 * after each test.
 */
package com.galnotra.sdk.special.uiless.base

import android.app.Application
import android.content.IntentFilter
import android.os.Looper
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.LoginType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommSendBroadcastTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun clearUser() = UserManager.getInstance().setCurrentUser(null)

    @Test
    fun uilessResultsReachTheGamesObserver() {
        // This receiver forwards broadcasts for the app's required action to the public
        // observables, where the recorder below is added.
        app.registerReceiver(SDKBroadCastReceiver(Observables.getPublic()), IntentFilter(BroadcastConstants.getRequiredAction(app)))
        val calls = mutableListOf<String>()
        Observables.getPublic().addObserver(object : SDKObserver() {
            override fun onLoginFinish(uid: Long, session: String?, loginType: LoginType?) {
                calls += "login $uid $session $loginType"
            }

            override fun onSwitchAccountFinish(uid: Long, session: String?, loginType: LoginType?) {
                calls += "switch $uid $session $loginType"
            }

            override fun onSendEmailCode(success: Boolean, resultCode: Int, errorMessage: String?) {
                calls += "email code $success $resultCode $errorMessage"
            }
        })
        val broadcasts = CommSendBroadcast.getInstance()
        // Both success notifications take uid 7, session t and the login type from this user.
        UserManager.getInstance().setCurrentUser(User(7L, "t", LoginType.TYPE_GOOGLE_LOGIN))

        // The first success of the process is a login, every later one a switch.
        broadcasts.notifyLoginOrSwitchAccountSuccess(app)
        broadcasts.notifyLoginOrSwitchAccountSuccess(app)
        broadcasts.sendEmailCodeFailBroadcast(app, 11008)
        // Broadcasts are delivered through the main looper, so it is idled before calls is read.
        shadowOf(Looper.getMainLooper()).idle()

        // The 11008 failure is expected to arrive with success false and the message shown.
        assertEquals(
            listOf(
                "login 7 t TYPE_GOOGLE_LOGIN",
                "switch 7 t TYPE_GOOGLE_LOGIN",
                "email code false 11008 Sending the code failed."
            ), calls
        )
    }
}
