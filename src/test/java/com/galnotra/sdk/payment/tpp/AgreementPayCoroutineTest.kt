/*
 * Tests the suspending wrappers over the callback-based AgreementPay methods. The fake answers
 * each callback synchronously and then returns EmptyTask. queryAgreementPaySignStatus is expected
 * to return the success value, and requestAgreementPaySign to throw GeneralException with the
 * error's code when the callback gets an Error.
 */
package com.galnotra.sdk.payment.tpp

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgreementPayCoroutineTest {

    /**
     * signed only picks the outcome of requestAgreementPaySign; the status query always succeeds
     * with SIGNED and 300, and the cancel call always fails.
     */
    private class FakeAgreementPay(private val signed: Boolean) : AgreementPay {
        override fun isAgreementPaySupported(payType: PayType) = false

        override fun queryAgreementPaySignStatusAsync(callback: ResultCallback<TppPaymentAgreementResult, Unit>?): Task {
            callback?.onComplete(CallResult.Success(TppPaymentAgreementResult(TppPaymentAgreementSignStatus.SIGNED, 300L)))
            return EmptyTask
        }

        override fun requestAgreementPaySignAsync(activity: Activity?, callback: ResultCallback<Unit, Unit>?): Task {
            // The callback completes inside the call, so the wrapper must accept a result that
            // arrives before the async method has even returned.
            callback?.onComplete(if (signed) CallResult.Success(Unit) else CallResult.Error(50000005, "", Unit))
            return EmptyTask
        }

        override fun cancelAgreementPaySignAsync(callback: ResultCallback<Unit, Unit>?): Task {
            callback?.onComplete(CallResult.Error(50000006, "no", Unit))
            return EmptyTask
        }
    }

    @Test
    fun statusQueryReturnsTheResult() = runBlocking {
        val result = FakeAgreementPay(true).queryAgreementPaySignStatus()
        assertEquals(TppPaymentAgreementSignStatus.SIGNED, result.status)
        assertEquals(300L, result.amount)
    }

    @Test
    fun refusedSignThrowsWithTheErrorCode() = runBlocking {
        try {
            FakeAgreementPay(false).requestAgreementPaySign(null)
            // This line is reached only if no exception was thrown, and it fails the test.
            fail("sign was refused")
        } catch (e: GeneralException) {
            assertEquals(50000005, e.errCode)
        }
    }
}
