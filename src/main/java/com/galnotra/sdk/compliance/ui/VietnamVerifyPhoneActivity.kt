/*
 * Shows a full-screen web page for phone verification and waits for the page to call the injected
 * PhoneVerifiedSucc method. A result code of 0 sets the current user's Vietnam phone flag and runs
 * handleIdentitySuccess, which notifies public observers unless from_pass is set, triggers a
 * compliance heartbeat and finishes. Back presses are ignored, so the page closes through finish
 * or outside destruction. onDestroy then reports a failed quick login with code 30990002 when
 * neither from_pass nor verified is set.
 */
package com.galnotra.sdk.compliance.ui

import android.os.Bundle

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.ComplianceServiceFactory

internal class VietnamVerifyPhoneActivity : FullScreenWebActivity() {
    private val TAG = "VietnamVerifyPhoneActivity"
    private val accountService: AccountService? by injectOrNull()
    /**
     * Read once from the launching intent; when true, both the success notification and the
     * failure report on destroy are skipped.
     */
    private var fromPass = false
    /**
     * Set only by a code-0 callback, and onDestroy reads it to decide whether to report failure.
     */
    private var verified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fromPass = intent?.getBooleanExtra("from_pass", false) ?: false

        reportShowVerifyPhonePage()

        // 网页回调手机号码验证结果，result.code 为 0 表示成功
        injectJSMethod(
            methodName = "PhoneVerifiedSucc"
        ) { jsBridgeContext, param, _ ->
            LLog.d(TAG, "PhoneVerifiedSucc Response: $param")
            val currentUser = accountService?.getCurrentUser()
            val result = param.optJSONObject("result")
            // Null when result is absent and -1 when result has no code, so both cases take the
            // failure branch.
            val code = result?.optInt("code", -1)
            val msg = param.optString("msg")

            if (code != null && code == 0) {
                verified = true
                //验证成功
                currentUser?.userInfo?.isVietnamPhoneVerify = true
                //通知上层登录流程
                handleIdentitySuccess()
            } else {
                LLog.d(TAG, "PhoneVerifiedSucc Result fail. code = $code, msg = $msg")
            }
        }
    }

    //验证手机号码完成后的处理
    private fun handleIdentitySuccess() {
        if (!fromPass) {
            Observables.getPublic().notifyObservers(8)
        }
        ComplianceServiceFactory.instance.triggerHeartBeat()
        finish()
    }

    override fun onBackPressed() {
        //越南验证手机号码界面，禁止返回
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!fromPass && !verified) {
            Observables.getPublic().notifyCmd(
                BroadcastConstants.TYPE_LOGIN,
                false,
                LoginType.TYPE_QUICK_LOGIN,
                30990002
            )
        }
    }

    private fun reportShowVerifyPhonePage() {
        if (!SDKConfig.isVietnam) {
            return               //不做干扰
        }
        FunnelTrace.newCrossMarketAction("realname_funnel", "show_verifyphone_page").setSuccess()
            .report()

    }
}
