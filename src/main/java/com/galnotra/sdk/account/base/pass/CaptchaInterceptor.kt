/*
 * Retries a pass request through the rest of the chain until it succeeds or fails with an error
 * that is not captcha-related. On a captcha error code it shows the captcha on the context's
 * activity, merges the result into the request params and calls proceed again with the same
 * request object.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import android.widget.Toast

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.biz.account.R
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.widget.CommonToast
import com.galnotra.sdk.core.async.GeneralException

import org.json.JSONObject

/**
 * <pre>
 *     desc   : 验证码拦截器
 * </pre>
 */

internal class CaptchaInterceptor : Interceptor<PassRequest, PassResponse, PassContext> {
    override suspend fun intercept(
        request: PassRequest,
        chain: Chain<PassRequest, PassResponse, PassContext>
    ): PassResponse {
        while (true) {
            try {
                return chain.proceed(request)
            } catch (e: GeneralException) {
                // The activity is checked before the error code, so with no activity any
                // GeneralException from the chain is replaced by the activity-null error.
                val activity: Activity = chain.context.activity
                    ?: throw GeneralException(
                        CommonErrorConstants.ERR_CAPTCHA_ACTIVITY_NULL,
                        "show captcha error, activity is null"
                    )
                if (handleCaptchaError(e, activity)) {
                    val extra = e.extra
                    // Extra is passed on only when it is a JSONObject, otherwise null.
                    val jsonObject: JSONObject? = (extra as? JSONObject)
                    //拉起验证码组件
                    val captcha = CaptchaManager.showCaptcha(activity, jsonObject, "reset_password")
                    request.params.putAll(captcha)
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * 服务端返回错误码，处理验证码风控相关逻辑
     */
    private fun handleCaptchaError(e: GeneralException, activity: Activity): Boolean {
        // Codes 135, 136, 11028 and 11027 count as captcha errors, and 136 and 11028 also show a
        // centered toast first; any other code returns false so the original exception is
        // rethrown.
        when (e.errCode) {
            135 -> return true
            136, 11028 -> {
                CommonToast.makeCommonText(activity,
                    activity.getString(R.string.lilith_sdk_server_captcha_error),Toast.LENGTH_SHORT).showAtCenter()
                return true
            }
            11027 -> return true
        }
        return false
    }
}
