/*
 * Retries the rest of the auth chain after a captcha challenge. If a later step throws a
 * GeneralException with a captcha code, it copies identity fields from the error extra into the
 * request. It then shows a captcha for the action's scene, merges the result into the params and
 * proceeds again with the same request object. Any other error is rethrown.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.biz.account.R
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

class CaptchaAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    override suspend fun intercept(
        request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        // Each pass calls down the chain again. The loop ends only on a successful return or a
        // thrown exception.
        while (true) {
            try {
                return chain.proceed(request)
            } catch (e: GeneralException) {
                val activity = chain.context.activity
                if (activity != null) {
                    if (handleCaptchaError(e, activity)) {
                        updateRequestParamsByResponse(request, e)
                        val extra = e.extra
                        val scene = when (request.action) {
                            AuthAction.LOGIN -> "login"
                            AuthAction.BIND -> "bind"
                            AuthAction.LOGIN_BIND -> "login_bind"
                        }
                        // 显示图形验证码
                        val codeParams = CaptchaManager.showCaptcha(
                            activity,
                            extra as? JSONObject, scene
                        )
                        // The captcha result is merged into the same params map, so the next
                        // proceed call carries it.
                        request.params.putAll(codeParams)
                    } else {
                        throw e
                    }
                } else {
                    // No captcha can be shown without a live activity, so a distinct error
                    // replaces the original.
                    throw GeneralException(CommonErrorConstants.ERR_CAPTCHA_ACTIVITY_NULL, "show captcha error, activity is null")
                }
            }
        }
    }

    /**
     * True means retry with a captcha. Codes 135 and 11027 retry silently, while 136 and 11028
     * first show a toast.
     */
    private fun handleCaptchaError(e: GeneralException, activity: Activity): Boolean {
        return when (e.errCode) {
            135, 11027 -> {
                true
            }
            136, 11028 -> { // 提示用户验证码错误
                CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_server_captcha_error), 0).showAtCenter()
                true
            }
            else -> {
                false
            }
        }
    }

    private fun updateRequestParamsByResponse(request: AuthRequest, e: GeneralException) {
        // Without a JSONObject extra no params change. Otherwise open_id becomes player_id and
        // access_token becomes pass.
        val responseExtra = e.extra as? JSONObject ?: return
        responseExtra.opt("open_id")?.let {
            request.params["player_id"] = it.toString()
        }

        responseExtra.opt("access_token")?.let {
            request.params["pass"] = it.toString()
        }

        // Int.MIN_VALUE marks a missing login_mode, so an absent key leaves any existing param as
        // it is.
        val loginMode = responseExtra.optInt("login_mode", Int.MIN_VALUE)
        if (loginMode != Int.MIN_VALUE) {
            request.params["login_mode"] = loginMode.toString()
        }
    }


}
