package com.galnotra.sdk.abroad

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.CommonResultCallback
import com.google.android.gms.measurement.AppMeasurementService
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sh.lilith.WAIT_MILLIS

/**
 * AD-5: the game asks the facade for the Firebase id. (A JVM of its own: Firebase Analytics is one per process, and
 * it must find its measurement service bound.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseIdStartTest {
    @Test
    fun theRegisteredFirebaseServiceGivesAnalyticsIdWhichTheFacadeThenKeeps() {
        val app: Application = RuntimeEnvironment.getApplication()
        // the game's Application starts Firebase (FcmPush.init) and the SDK
        FirebaseApp.initializeApp(app)
        LilithSDK.getInstance().init(app, true)
        val facade = LilithSDK.getInstance()
        // Android binds the measurement service that the manifest declares; Robolectric binds none
        val measurement = ComponentName(app, AppMeasurementService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(measurement, Robolectric.buildService(AppMeasurementService::class.java)
            .create().get().onBind(Intent("com.google.android.gms.measurement.START").setComponent(measurement)))
        val ids = mutableListOf<String?>()
        facade.initFirebaseId(app, object : CommonResultCallback {
            override fun onSuccess(result: String?) { ids += result }
            override fun onFail(errCode: Int, errMsg: String?) { ids += "fail $errCode $errMsg" }
        })
        val end = System.currentTimeMillis() + WAIT_MILLIS
        while (System.currentTimeMillis() < end) {
            if (ids.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        assertTrue(ids.toString(), ids.single()!!.matches(Regex("[0-9a-f]{32}")))
        facade.getFireBaseID { success, _, data -> ids += "$success ${data?.getString("firebase_id")}" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("true " + ids[0], ids[1])
    }
}
