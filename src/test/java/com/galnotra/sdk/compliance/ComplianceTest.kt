/*
 * Drives the SDK's compliance pages in Robolectric through GameSdkTest's game-facing calls. The
 * pages covered are the agreement view, the identity forms (the Vietnam one followed by a phone
 * step), the profile's name update, college verification and the play-time heartbeat. A test
 * triggers a page through a game call, the SDK instance or a login. It then takes the started
 * activity from openedController, feeds it clicks or page callbacks, and checks what the game is
 * told through answers, callbacks or an observer.
 */
package com.galnotra.sdk.compliance

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.galnotra.sdk.GameSdkTest
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.ui.R
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.ui.CollegeVerificationActivity
import com.galnotra.sdk.account.ui.SwitchAccountActivity
import com.galnotra.sdk.account.ui.UpdateIdentifyActivity
import com.galnotra.sdk.compliance.ui.UserAgreementActivity
import org.robolectric.android.controller.ActivityController
import com.galnotra.sdk.biz.account_ui.R as AccountR
import com.galnotra.sdk.biz.compliance_ui.R as ComplianceR
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.compliance.abuse.HeartBeatType
import android.os.Looper
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
import org.robolectric.annotation.ConscryptMode

/** The game's agreement view, and the Vietnam publication build's identity and phone pages. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ComplianceTest : GameSdkTest() {
    /**
     * Read by buildParkConfig. The default leaves the region as shipped, and a test sets it before
     * startGame() to get a region-specific build.
     */
    private var region = "other"

    /** A publication build for [region]. */
    override fun buildParkConfig(shipped: String) = shipped
        .replace("\"other\"", "\"$region\"").replace("\"park_compliance_mode\": false", "\"park_compliance_mode\": true")

    /** The activity that [from] started, created as Android would. */
    private fun <T : Activity> opened(from: Activity?, type: Class<T>): T = openedController(from, type).get()

    /**
     * Builds the next activity started from [from], or from the application when [from] is null.
     * It first checks that the intent names or resolves to [type].
     */
    private fun <T : Activity> openedController(from: Activity?, type: Class<T>): ActivityController<T> {
        // Pages opened without a game activity are started from the application, so their intent
        // is queued on the application's shadow.
        val starter = if (from == null) shadowOf(app) else shadowOf(from)
        // a page that an answer of the server opens comes a little later
        waitUntil { starter.peekNextStartedActivity() != null }
        val intent: Intent = starter.nextStartedActivity
        // An explicit intent is checked by its component. An implicit one is resolved through the
        // package manager to the activity that would handle it.
        assertEquals(type.name, intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // Setting the class makes Robolectric build [type] even from an implicit intent, and
        // setup() brings it to the resumed state.
        return Robolectric.buildActivity(type, intent.setClassName(app, type.name)).setup()
    }

    @Test
    fun theGamesAgreementViewTellsTheGameThePlayersAnswer() {
        // The game's agreement call opens the page. Agreeing sends ("protocol", true) to the game
        // and closes the page.
        jni("startProtocolViewV2Confrim")
        val page = opened(game, UserAgreementActivity::class.java)
        page.findViewById<View>(R.id.positiveButton).performClick()
        assertEquals(listOf("protocol", true), next(answers))
        assertTrue(page.isFinishing)

        // The agreement view still opens through the SDK instance after the player has agreed.
        LilithSDK.getInstance().startProtocolView(game)
        opened(game, UserAgreementActivity::class.java)
    }

    @Test
    fun aVietnamPlayerIdentifiesThenVerifiesThePhoneAndTheGameIsTold() {
        // Set before startGame() so the publication build is made for Vietnam.
        region = "vietnam"
        startGame()
        logIn("13800000201")
        jni("identify")
        val identity = opened(game, Class.forName("com.galnotra.sdk.compliance.ui.VietnamIdentifyActivity") as Class<Activity>)
        // A nonzero result code leaves the identity page open.
        callFromPage(identity, "SubmitIDSucc", """{"result":{"code":1},"msg":"bad id"}""")
        assertTrue(!identity.isFinishing)
        // Code 0 closes the identity page, which starts the phone page in its place.
        callFromPage(identity, "SubmitIDSucc", """{"result":{"code":0}}""")
        assertTrue(identity.isFinishing)
        val phone = opened(identity, Class.forName("com.galnotra.sdk.compliance.ui.VietnamVerifyPhoneActivity") as Class<Activity>)
        callFromPage(phone, "PhoneVerifiedSucc", """{"result":{"code":0}}""")
        // The game hears about the identity only after the phone step succeeds.
        assertEquals(listOf("identified"), next(answers))
        assertTrue(phone.isFinishing)
        // The SDK reports the player as identified once both steps are done.
        assertTrue(jni("isUserIdentified") as Boolean)
    }

    @Test
    fun theProfilesNameUpdateReachesTheServerAndThePlayersInfo() {
        logIn("13800000203")
        // The page is built directly from its intent with a masked id label, not through
        // openedController.
        val page = Robolectric.buildActivity(UpdateIdentifyActivity::class.java,
            Intent(game, UpdateIdentifyActivity::class.java).putExtra("id_label", "1***")).setup().get()
        // The name goes into the label, and the digits go into the first EditText among the
        // input's children.
        page.findViewById<TextView>(AccountR.id.nameLabel).text = "Li Lei"
        ((page.findViewById<ViewGroup>(AccountR.id.digitsInput)).children.first { it is EditText } as EditText).setText("123X")
        page.findViewById<View>(AccountR.id.submitButton).performClick()
        // The page finishes only later, so the test waits for that before checking that the
        // current user's identify name changed.
        waitUntil { page.isFinishing }
        assertEquals("Li Lei", AccountServiceFactory.getInstance().getCurrentUser()!!.userInfo.identifyName)
    }

    @Test
    fun theGamesCollegeVerificationPageTellsItTheResult() {
        logIn("13800000204")
        val results = mutableListOf<Any>()
        // The callback's success flag and code are collected, and its third argument is ignored.
        LilithSDK.getInstance().showCollegeVerification(game) { success, code, _ -> results.addAll(listOf(success, code)) }
        val page = openedController(game, CollegeVerificationActivity::class.java)
        // A page result with code 0 closes the page.
        callFromPage(page.get(), "CollegeVerifySucc", """{"result":{"code":0}}""")
        assertTrue(page.get().isFinishing)
        // The page is taken through pause, stop and destroy before the collected results are
        // checked.
        page.pause().stop().destroy()
        assertEquals(listOf(true, 0), results)
    }

    @Test
    fun theGamesIdentityFormReachesTheServerAndTheGameIsToldOnceItPasses() {
        logIn("13800000205")
        jni("identify")
        val page = opened(game, Class.forName("com.galnotra.sdk.compliance.ui.IdentifyActivity") as Class<Activity>)
        fun submit(id: String) {
            page.findViewById<EditText>(ComplianceR.id.nameEditText).setText("Li Lei")
            page.findViewById<EditText>(ComplianceR.id.idEditText).setText(id)
            page.findViewById<View>(ComplianceR.id.submitButton).performClick()
        }
        // the form's switch account opens the switch account screen
        page.findViewById<View>(ComplianceR.id.switchAccountButton).performClick()
        // Switching account starts an intent that resolves to the switch account screen.
        assertEquals(SwitchAccountActivity::class.java.name, app.packageManager.resolveActivity(shadowOf(page).nextStartedActivity, 0)?.activityInfo?.name)
        // a number whose birth date is yet to come is refused by the server (the page shows why): the page stays
        val toasts = ShadowToast.shownToastCount()
        submit("110105209912310029")
        waitUntil { ShadowToast.shownToastCount() > toasts }
        // No answer may reach the game for the refused number.
        assertNull(next(answers, 40))
        assertFalse(page.isFinishing)
        // A valid number passes, and the game gets ("identified").
        submit("11010519491231002X")
        assertEquals(listOf("identified"), next(answers))
        assertTrue(page.isFinishing)
        assertTrue(jni("isUserIdentified") as Boolean)
        // the next login brings the identity from the server
        logIn("13800000205")
        assertTrue(jni("isUserIdentified") as Boolean)
    }

    @Test
    fun thePlayTimeHeartbeatTellsTheGameAndEndsTheSessionAtItsLimit() {
        // An observer added to the SDK instance queues each beat as (type, enabled).
        val beats = LinkedBlockingQueue<List<Any>>()
        val observer = object : SDKObserver() {
            override fun onAbusePrevention(heartBeatType: HeartBeatType, enableHeartBeat: Boolean) {
                beats.add(listOf(heartBeatType, enableHeartBeat))
            }
        }
        LilithSDK.getInstance().addSDKObserver(observer)
        logIn("13800000206")
        // a player without an identity is asked for it at each beat, every five minutes, for 60 minutes a session
        assertEquals(listOf(HeartBeatType.GuestTimeout, true), next(beats))
        // With the beat at login, these eleven five-minute steps give twelve GuestTimeout beats,
        // at minutes 0 to 55.
        for (i in 1 until 12) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
            assertEquals(listOf(HeartBeatType.GuestTimeout, true), next(beats))
        }
        // At minute 60 the beat is OnceOnlineLimit with the heartbeat turned off, and a dialog
        // shows the once-limit text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(listOf(HeartBeatType.OnceOnlineLimit, false), next(beats))
        assertEquals(app.getString(ComplianceR.string.lilith_sdk_vietnam_once_limit),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())
        // the heartbeat ends there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        // Ten more idle minutes bring no beat.
        assertNull(next(beats, 20))
        // The observer is removed so it stops collecting beats from the SDK instance after this
        // test.
        LilithSDK.getInstance().removeSDKObserver(observer)
    }

    @Test
    fun theHeartbeatOfAnUnidentifiedPlayerOfAPublicationBuildAsksForTheIdentity() {
        logIn("13800000202")
        // No game call is made: the Vietnam identity page is started from the application after
        // login, so null is passed as the starting activity.
        val identity = opened(null, Class.forName("com.galnotra.sdk.compliance.ui.VietnamIdentifyActivity") as Class<Activity>)
        // The page receives a non-empty extra_params value.
        assertTrue(identity.intent.getSerializableExtra("extra_params").toString().isNotEmpty())
    }
}
