/*
 * Checks the foreign build's facade for custom-data saves and loads, whose answers reach the game
 * through the public observers. With nobody signed in, a save and a load each report the no-login
 * error, and a save of an empty map reports the invalid-params error. A small AbstractLilithSDK
 * subclass exposes onCreate, so the test runs the facade's own proxy choice on a Robolectric
 * application.
 */
package com.galnotra.sdk.abroad

import android.app.Application
import android.os.Looper
import com.galnotra.sdk.AbstractLilithSDK
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.ErrorConstants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LilithSDKAbroadProxyTest {

    /** The facade's own proxy choice, without the rest of LilithSDK. */
    private class Facade : AbstractLilithSDK() {
        /**
         * Exposes the protected onCreate, so the test can run the facade's setup on the test
         * application.
         */
        fun create(app: Application) = onCreate(app)
        override fun getAppId(): String = ""
        override fun getGameId(): String = ""
    }

    @Test
    fun theForeignBuildsFacadeCallsReachTheCustomDataAndAnswerTheGame() {
        val app: Application = RuntimeEnvironment.getApplication()
        SDKConfig.init(app, false)
        val facade = Facade().apply { create(app) }
        val results = mutableListOf<String>()
        Observables.getPublic().addObserver(object : SDKObserver() {
            override fun onSaveCustomDataFinish(errCode: Int) {
                results += "save $errCode"
            }

            override fun onLoadCustomDataFinish(errCode: Int, data: MutableMap<String, String>?) {
                results += "load $errCode"
            }
        })

        // The calls are made back to back; the observer sees nothing in between, because the main
        // looper is idled only afterwards.
        facade.saveCustomData(mapOf("level" to "3"))
        facade.loadCustomData()
        facade.saveCustomData(emptyMap())
        // Runs every task posted to the main looper, which delivers the queued observer callbacks
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle()

        // nobody is signed in: the data can't be stored for a user
        val noLogin = ErrorConstants.ERR_CUSTOM_DATA_INVALID_LOGIN
        // The list comparison also checks that the answers came in the order of the calls: save,
        // load, then the empty save.
        assertEquals(listOf("save $noLogin", "load $noLogin", "save ${ErrorConstants.ERR_CUSTOM_DATA_INVALID_PARAMS}"), results)
    }
}
