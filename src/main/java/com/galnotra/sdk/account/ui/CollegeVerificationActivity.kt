package com.galnotra.sdk.account.ui

import android.os.Bundle
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.web.FullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.getCallback
import com.galnotra.sdk.core.async.putCallback
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc

/**
 * The student (college) verification page of the logged-in user (AccountNavigator
 * showCollegeVerification). The url comes in "extra_params", else it is the H5 host's page. The
 * page reports through the "CollegeVerifySucc" bridge call; the intent's callback gets Unit on
 * success, else the error code (10020300 to 10020303 for the local failures).
 */
class CollegeVerificationActivity : FullScreenWebActivity() {

    private val callback by lazy { intent.getCallback() }
    private var result: CallResult<Unit, Unit>? = null
    private val accountService: AccountService? by injectOrNull()

    override fun overrideLaunchParams(params: WebViewParams): WebViewParams {
        if (accountService?.getCurrentUser() == null) {
            result = CallResult.Error(CommonErrorConstants.ERR_COLLEGE_VERIFY_NOT_LOGIN, "not login", Unit)
            return WebViewParams("")
        }
        if (params.url.isNotBlank()) return params
        val url = h5HostPageUrl("/collegeVerify") ?: run {
            result = CallResult.Error(CommonErrorConstants.ERR_COLLEGE_VERIFY_INVALID_URL, "invalid url", Unit)
            return params
        }
        return WebViewParams(url).apply { isShowHeader = false }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        callback
        super.onCreate(savedInstanceState)
        injectJSMethod("CollegeVerifySucc", JSBridgeFunc { _, params, _ ->
            LLog.d(TAG, "CollegeVerifySucc: $params")
            val code = (params.optJSONObject("result") ?: params).optInt("code", -1)
            result = if (code == 0) {
                CallResult.Success(Unit)
            } else {
                CallResult.Error(code, params.optString("msg"), Unit)
            }
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recreation for a configuration change is not a cancel: the callback is handed out once, so
        // it is put back for the recreated page to answer.
        if (isChangingConfigurations) {
            intent.putCallback(callback)
            return
        }
        callback?.onComplete(
            result ?: CallResult.Error(CommonErrorConstants.ERR_COLLEGE_VERIFY_UNKNOWN, "cancel", Unit)
        )
    }

    companion object {
        private const val TAG = "CollegeVerificationActivity"
    }
}
