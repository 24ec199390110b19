package com.galnotra.sdk.account.ui.profile

import android.widget.Switch
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.runLoading
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.error.showError
import com.galnotra.sdk.common.util.LLog
import java.util.concurrent.CancellationException

private const val TAG = "ProfileFragment"

/**
 * The switch's current state picks the action: unchecked signs the agreement, checked cancels it.
 * The state is read once, before any request.
 */
internal suspend fun ProfileFragmentNew.toggleAgreementPay(switch: Switch) {
    LLog.d(TAG, "toggleAgreementPay current isChecked: ${switch.isChecked}")
    if (!switch.isChecked) {
        try {
            context?.let { ctx ->
                ctx.runLoading(block = {
                    requestAgreementPaySign()
                })
            }
            // Reached only if runLoading returned without throwing. With no context attached, no
            // request is made and no toast is shown.
            context?.let { Toasts.show(it, R.string.lilith_sdk_agreement_pay_sign_sucess) }
        } catch (e: CancellationException) {
            throw e
        } catch (throwable: Throwable) {
            LLog.e(TAG, "requestAgreementPaySign error", throwable)
            context?.let { ctx ->
                ctx.showError(throwable, fallbackRes = R.string.lilith_sdk_agreement_pay_sign_fail) { c, t ->
                    when (t.getErrCode()) {
                        // Only these codes get a specific message. Any other code yields null and
                        // leaves the message to showError.
                        4001 -> c.getString(R.string.lilith_sdk_agreement_pay_err_alipay_not_installed)
                        13028 -> c.getString(R.string.lilith_sdk_agreement_pay_err_already_signed)
                        else -> null
                    }
                }
            }
        }
    } else {
        try {
            context?.let { ctx ->
                ctx.runLoading(block = {
                    cancelAgreementPaySign()
                })
            }
            context?.let { Toasts.show(it, R.string.lilith_sdk_agreement_pay_unsign_success) }
        } catch (e: CancellationException) {
            throw e
        } catch (throwable: Throwable) {
            LLog.e(TAG, "cancelAgreementPaySign error", throwable)
            context?.let { ctx ->
                ctx.showError(throwable, fallbackRes = R.string.lilith_sdk_agreement_pay_unsign_fail) { c, _ ->
                    when (throwable.getErrCode()) {
                        13026 -> c.getString(R.string.lilith_sdk_agreement_pay_err_not_exist)
                        else -> null
                    }
                }
            }
        }
    }
    // Runs after success or a handled failure, but not after cancellation, which is rethrown
    // above.
    refreshAgreementPayStatus()
}
