package com.galnotra.sdk.abroad

import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.parkway.useParkwayEndpoint
import com.vellavia.engine.GameRun
import com.vellavia.engine.MyApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * AD-5: the game asks the facade for the Firebase id. (A JVM of its own: Firebase Analytics is one per process, and
 * it must find its measurement service bound, as the start's host binds it.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class FirebaseIdStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = GameRun.startStandInsOnFreePorts()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = GameRun.stopStandIns()
    }

    @Test
    fun theDevicesMeasurementServiceGivesAnalyticsIdWhichTheFacadeThenKeeps() {
        // the game's Application starts Firebase (FcmPush.init) and the SDK; the host binds what the device binds
        useParkwayEndpoint(GameRun.parkway.url())
        val run = GameRun()
        run.launch(JniBridge())
        run.click("positiveButton")
        val facade = LilithSDK.getInstance()
        val ids = mutableListOf<String?>()
        facade.initFirebaseId(run.top(), object : CommonResultCallback {
            override fun onSuccess(result: String?) { ids += result }
            override fun onFail(errCode: Int, errMsg: String?) { ids += "fail $errCode $errMsg" }
        })
        run.until("Firebase id") { ids.isNotEmpty() }
        assertTrue(ids.toString(), ids.single()!!.matches(Regex("[0-9a-f]{32}")))
        facade.getFireBaseID { success, _, data -> ids += "$success ${data?.getString("firebase_id")}" }
        run.settle(100)
        assertEquals("true " + ids[0], ids[1])
    }
}
