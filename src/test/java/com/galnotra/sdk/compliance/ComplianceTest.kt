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
import com.galnotra.sdk.account.ui.UpdateIdentifyActivity
import com.galnotra.sdk.compliance.ui.UserAgreementActivity
import org.robolectric.android.controller.ActivityController
import com.galnotra.sdk.biz.account_ui.R as AccountR
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.webkit.LLWebView
import org.junit.Assert.assertEquals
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
    private var region = "other"

    /** A publication build for [region]. */
    override fun buildParkConfig(shipped: String) = shipped
        .replace("\"other\"", "\"$region\"").replace("\"park_compliance_mode\": false", "\"park_compliance_mode\": true")

    /** The activity that [from] started, created as Android would. */
    private fun <T : Activity> opened(from: Activity?, type: Class<T>): T = openedController(from, type).get()

    private fun <T : Activity> openedController(from: Activity?, type: Class<T>): ActivityController<T> {
        val intent: Intent = (if (from == null) shadowOf(app) else shadowOf(from)).nextStartedActivity
        assertEquals(type.name, intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(type, intent.setClassName(app, type.name)).setup()
    }

    /** The page's call through window.parkJSBridge. */
    private fun callFromPage(page: Activity, method: String, args: String) {
        val webView = page.findViewById<ViewGroup>(R.id.container_webview).getChildAt(0) as LLWebView
        (shadowOf(webView).getJavascriptInterface(LLWebBaseJSBridge.BRIDGE_NAME) as LLWebBaseJSBridge).invoke(method, args)
        next(answers, 1)
    }

    @Test
    fun theGamesAgreementViewTellsTheGameThePlayersAnswer() {
        jni("startProtocolViewV2Confrim")
        val page = opened(game, UserAgreementActivity::class.java)
        page.findViewById<View>(R.id.positiveButton).performClick()
        assertEquals(listOf("protocol", true), next(answers))
        assertTrue(page.isFinishing)

        LilithSDK.getInstance().startProtocolView(game)
        opened(game, UserAgreementActivity::class.java)
    }

    @Test
    fun aVietnamPlayerIdentifiesThenVerifiesThePhoneAndTheGameIsTold() {
        region = "vietnam"
        startGame()
        logIn("13800000201")
        jni("identify")
        val identity = opened(game, Class.forName("com.galnotra.sdk.compliance.ui.VietnamIdentifyActivity") as Class<Activity>)
        callFromPage(identity, "SubmitIDSucc", """{"result":{"code":1},"msg":"bad id"}""")
        assertTrue(!identity.isFinishing)
        callFromPage(identity, "SubmitIDSucc", """{"result":{"code":0}}""")
        assertTrue(identity.isFinishing)
        val phone = opened(identity, Class.forName("com.galnotra.sdk.compliance.ui.VietnamVerifyPhoneActivity") as Class<Activity>)
        callFromPage(phone, "PhoneVerifiedSucc", """{"result":{"code":0}}""")
        assertEquals(listOf("identified"), next(answers))
        assertTrue(phone.isFinishing)
        assertTrue(jni("isUserIdentified") as Boolean)
    }

    @Test
    fun theProfilesNameUpdateReachesTheServerAndThePlayersInfo() {
        logIn("13800000203")
        val page = Robolectric.buildActivity(UpdateIdentifyActivity::class.java,
            Intent(game, UpdateIdentifyActivity::class.java).putExtra("id_label", "1***")).setup().get()
        page.findViewById<TextView>(AccountR.id.nameLabel).text = "Li Lei"
        ((page.findViewById<ViewGroup>(AccountR.id.digitsInput)).children.first { it is EditText } as EditText).setText("123X")
        page.findViewById<View>(AccountR.id.submitButton).performClick()
        for (i in 0 until 200) {
            if (page.isFinishing) break
            next(answers, 1)
        }
        assertEquals("Li Lei", AccountServiceFactory.getInstance().getCurrentUser()!!.userInfo.identifyName)
    }

    @Test
    fun theGamesCollegeVerificationPageTellsItTheResult() {
        logIn("13800000204")
        val results = mutableListOf<Any>()
        LilithSDK.getInstance().showCollegeVerification(game) { success, code, _ -> results.addAll(listOf(success, code)) }
        val page = openedController(game, CollegeVerificationActivity::class.java)
        callFromPage(page.get(), "CollegeVerifySucc", """{"result":{"code":0}}""")
        assertTrue(page.get().isFinishing)
        page.pause().stop().destroy()
        assertEquals(listOf(true, 0), results)
    }

    @Test
    fun theHeartbeatOfAnUnidentifiedPlayerOfAPublicationBuildAsksForTheIdentity() {
        logIn("13800000202")
        val identity = opened(null, Class.forName("com.galnotra.sdk.compliance.ui.VietnamIdentifyActivity") as Class<Activity>)
        assertTrue(identity.intent.getSerializableExtra("extra_params").toString().isNotEmpty())
    }
}
