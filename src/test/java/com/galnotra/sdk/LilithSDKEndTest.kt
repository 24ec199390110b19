/*
 * Checks that after unInit, observers added to SDKRuntime hear nothing more. One notification is
 * sent before unInit and one after, and only the first is recorded.
 */
package com.galnotra.sdk

import android.app.Application
import android.os.Looper
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.observer.BaseObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** unInit ends the SDK for the whole process, so this runs in a JVM of its own (see pom.xml). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LilithSDKEndTest {

    @Test
    fun unInitStopsTheRuntimesNotifications() {
        val sdk = LilithSDK.getInstance()
        sdk.init(RuntimeEnvironment.getApplication(), true)
        val heard = mutableListOf<Int>()
        SDKRuntime.getInstance().addObserver(object : BaseObserver() {
            override fun onUpdate(cmd: Int, data: Array<Any>) {
                heard += cmd
            }
        })
        SDKRuntime.getInstance().notifyObservers(611)
        shadowOf(Looper.getMainLooper()).idle()
        // Each notification is followed by idling the main looper, so any delivery queued there
        // has run before the next step; the single-element assertion then shows the second send
        // reached no one.
        sdk.unInit()
        SDKRuntime.getInstance().notifyObservers(611)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(611), heard)
    }
}
