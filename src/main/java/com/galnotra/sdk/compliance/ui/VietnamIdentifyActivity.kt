/*
 * Hosts a full-screen web page for identity submission and registers a "SubmitIDSucc" JS bridge
 * handler for its result. When the result code is 0, the handler marks the current user as
 * identified. It then either completes the flow or, when phone verification applies and is still
 * pending, opens a phone verification web activity and finishes this one. fromPass is read from
 * the intent, forwarded to the phone step, and suppresses the public notification on success. The
 * back key is ignored, and close only finishes the page.
 */
package com.galnotra.sdk.compliance.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.ComplianceServiceFactory
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender
import org.json.JSONObject

internal class VietnamIdentifyActivity : FullScreenWebActivity() {
    private var fromPass: Boolean = false

    private val TAG = "VietnamIdentifyActivity"

    /**
     * May be null; then curUser is null and the phone-verification branch logs and returns without
     * finishing.
     */
    private val accountService: AccountService? by injectOrNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromPass = intent?.getBooleanExtra("from_pass", false) ?: false
        injectJSMethod("SubmitIDSucc", object : JSBridgeFunc {
            override fun invoke(context: JSBridgeContext, params: JSONObject, msgSender: JSBridgeMsgSender?) {
                LLog.d(TAG, "SubmitIDSucc Response: $params")
                val curUser = accountService?.getCurrentUser()
                // The code is read from params.result.code. A missing "result" object gives null
                // and a missing code gives -1; both take the failure branch, which only logs and
                // leaves the page open.
                val resultCode = params.optJSONObject("result")?.optInt("code", -1)
                val resultMsg = params.optString("msg")
                if (resultCode == null || resultCode != 0) {
                    LLog.d(TAG, "SubmitIDSucc Result fail. code = $resultCode, msg = $resultMsg")
                } else {
                    // Applied through safe calls, so with no current user nothing is marked.
                    curUser?.userInfo?.isIdentified = true
                    // 实名+验证手机号一起的，跳验证手机号页面
                    if (SDKConfig.getReadOnlyConfigBundle().getBoolean("lilith_sdk_is_vietnam_verify_phone", false)|| SDKConfig.isComplicanceMode == ComplicanceMode.VIETNAM) {
                        if (curUser == null) {
                            LLog.e(TAG, "SubmitIDSucc User is Null")
                            return
                        }
                        if (curUser.userInfo.isVietnamPhoneVerify()) {// 已经验证过了的则认为是完成流程
                            handleIdentitySuccess()
                        } else {// 还没验证，则跳转到验证页面
                            // path replaces any path on h5HostUrl, giving the host with
                            // /phoneCodeVerify and a lang query built from the current locale.
                            val verifyPhoneUrl = Uri.parse(SDKConfig.getConfigParams().h5HostUrl).buildUpon()
                                .path("/phoneCodeVerify")
                                .appendQueryParameter("lang", DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale()))
                                .build()
                            val verifyPhoneIntent = Intent(this@VietnamIdentifyActivity, VietnamVerifyPhoneActivity::class.java).apply {
                                putExtra(
                                    "extra_params", WebViewParams(
                                        verifyPhoneUrl.toString()
                                    ).apply { isShowHeader = false }
                                )
                                putExtra("from_pass", fromPass)
                            }
                            startActivity(verifyPhoneIntent)
                            // Finishing after the start keeps this page off the back stack once
                            // the phone step opens.
                            finish()
                        }
                    } else {
                        handleIdentitySuccess()
                    }

                }
            }
        })
        reportShowRealnamePage()
    }


    private fun handleIdentitySuccess() {
        // The observer notification is skipped when fromPass is true; the heartbeat and finish run
        // in both cases.
        if(!fromPass) {
            Observables.getPublic().notifyObservers(8)
        }
        ComplianceServiceFactory.instance.triggerHeartBeat()
        finish()
    }


    /**
     * With back ignored, this page closes only through handleClose, the success path or the
     * hand-off to phone verification.
     */
    override fun onBackPressed() {
        // Do nothing
    }

    override fun handleClose() {
        finish()
    }
    // 越南实名认证页面展示埋点
    private fun reportShowRealnamePage() {
        // Gated by SDKConfig.isVietnam, which is a separate check from the compliance-mode check
        // in the bridge handler.
        if (!SDKConfig.isVietnam) return
        FunnelTrace.newCrossMarketAction("realname_funnel", "show_realname_page")
            .report()
    }
}
