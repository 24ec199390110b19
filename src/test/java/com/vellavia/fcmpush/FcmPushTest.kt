package com.vellavia.fcmpush

import android.app.Application
import com.galnotra.sdk.common.util.ReportUtil
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.vellavia.engine.MyFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A refreshed push token reaches FcmPush and is kept where the SDK reads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FcmPushTest {
    @Test
    fun newTokenIsSavedForTheSdk() {
        System.loadLibrary("EngineDll")
        val app = RuntimeEnvironment.getApplication()
        FcmPush.init(app)
        // Firebase starts with the app's options and its messaging component, which FcmPush asks for the token
        assertEquals("1001", FirebaseApp.getInstance().options.gcmSenderId)
        FirebaseMessaging.getInstance()

        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-1")

        assertEquals("token-1", ReportUtil.getFirebaseTokenFromSp(app))
    }
}
