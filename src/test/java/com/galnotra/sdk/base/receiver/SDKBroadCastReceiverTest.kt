/*
 * Checks that broadcasts carrying the app's required action reach observers of the shared public
 * observable through SDKBroadCastReceiver. register builds a receiver bound to
 * Observables.getPublic() and registers it for that action. Each test sends intents whose "type"
 * extra selects the callback, then idles the main looper so the receiver and the observers run.
 * Type 3 becomes login results, 25 QR code generation and 47 mobile score, as the expected calls
 * show. The protocol test shows a confirmation broadcast resuming a waiting coroutine
 * continuation.
 */
package com.galnotra.sdk.base.receiver

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.base.model.MobileScoreInfo
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.compliance.useragreement.ProtocolUIObserveStatusObserver
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil
import com.galnotra.sdk.core.async.ContinuationOnce
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SDKBroadCastReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Registers a new receiver on each call and never unregisters it, so each test calls this once
     * before sending anything.
     */
    private fun register() = SDKBroadCastReceiver(Observables.getPublic()).also {
        app.registerReceiver(it, IntentFilter(BroadcastConstants.getRequiredAction(app)))
    }

    @Test
    fun loginResultBroadcastsReachTheGamesObserver() {
        register()
        val calls = mutableListOf<String>()
        Observables.getPublic().addObserver(object : SDKObserver() {
            override fun onLoginFinish(uid: Long, session: String?, loginType: LoginType?) {
                calls += "login $uid $session $loginType"
            }

            override fun onLoginFailed(loginType: LoginType?, errorCode: Int) {
                calls += "failed $loginType $errorCode"
            }
        })
        // A type 3 intent with uid and token is delivered as onLoginFinish with those values and
        // the login type extra.
        app.sendBroadcast(Intent(BroadcastConstants.getRequiredAction(app)).putExtra("type", 3)
            .putExtra("uid", 7L).putExtra("token", "t").putExtra("login_type", LoginType.TYPE_GOOGLE_LOGIN))
        // With success false, the same type is delivered as onLoginFailed instead, carrying the
        // login type extra and the error code.
        app.sendBroadcast(Intent(BroadcastConstants.getRequiredAction(app)).putExtra("type", 3)
            .putExtra("success", false).putExtra("login_type", LoginType.TYPE_NONE).putExtra("", 10020002))
        // Broadcast delivery and the observer calls are both queued on the main looper and run
        // here.
        shadowOf(Looper.getMainLooper()).idle()
        // Order matches send order, so the success callback must come before the failure.
        assertEquals(listOf("login 7 t TYPE_GOOGLE_LOGIN", "failed TYPE_NONE 10020002"), calls)
    }

    @Test
    fun theProtocolPagesAnswerResumesTheWaitingInit() {
        register()
        var result: Result<UserAgreementStatus>? = null
        // The inner continuation stores whatever Result it is resumed with, so the test can
        // inspect what the observer passed.
        val continuation = ContinuationOnce(Continuation<UserAgreementStatus>(EmptyCoroutineContext) { result = it })
        val observable = Observables.getPublic()
        // The observer gets the observable as well as the continuation, and it resumes the
        // continuation when the agreement answer arrives.
        observable.addObserver(ProtocolUIObserveStatusObserver(observable, continuation))

        // ProtocolUtil sends the same broadcast the protocol page sends on confirmation; the
        // receiver relays it to the observer.
        ProtocolUtil.sendUserConfirmBroadcast(app)
        shadowOf(Looper.getMainLooper()).idle()
        // The not-null assertion fails if the continuation was never resumed, and getOrThrow
        // rethrows if it was resumed with a failure.
        assertTrue(result!!.getOrThrow().isAccepted)
    }

    @Test
    fun qrCodeAndMobileScoreBroadcastsReachTheGamesObserver() {
        register()
        val calls = mutableListOf<Any?>()
        Observables.getPublic().addObserver(object : SDKObserver() {
            override fun generateQRCodeCall(success: Boolean, appLink: String?) {
                calls.add(listOf(success, appLink))
            }

            override fun mobileScoreCall(info: MobileScoreInfo?) {
                calls.add(info)
            }
        })
        // One instance is sent and later compared with what the observer received.
        val score = MobileScoreInfo()
        // Type 25 with a qrcode_inside_path extra is delivered as generateQRCodeCall(success,
        // path).
        app.sendBroadcast(Intent(BroadcastConstants.getRequiredAction(app)).putExtra("type", 25)
            .putExtra("success", true).putExtra("qrcode_inside_path", "/files/qr.png"))
        // Type 47 with a mobile_score extra is delivered as mobileScoreCall with that object.
        app.sendBroadcast(Intent(BroadcastConstants.getRequiredAction(app)).putExtra("type", 47)
            .putExtra("success", true).putExtra("mobile_score", score))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(true, "/files/qr.png"), score), calls)
    }
}
