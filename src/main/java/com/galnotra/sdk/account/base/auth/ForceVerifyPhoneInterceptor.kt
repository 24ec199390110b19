/*
 * Retries a login after a forced phone verification. When a LOGIN request fails downstream with
 * error 11035, it reads app_uid, app_id and mask_phone from the error extra and shows phone
 * verification. It then stores the returned code in the params, drops captcha params and proceeds
 * again. Other actions, other codes or a non-JSON extra rethrow the original error.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.helper.PhoneVerifyHelper
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

class ForceVerifyPhoneInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {

    override suspend fun intercept(
        request: AuthRequest,
        chain: Chain<AuthRequest, AuthResponse, AuthContext>
    ): AuthResponse {
        // Looping means a repeated 11035 triggers another verification.
        while (true) {
            try {
                return chain.proceed(request)
            } catch (e: GeneralException) {
                if (request.action == AuthAction.LOGIN && e.errCode == 11035) { // 强制要求验证手机号
                    val activity = chain.context.activity
                    if (activity != null) {
                        val extra = e.extra
                        if (extra is JSONObject) {
                            val appUid = extra.optLong("app_uid")
                            val appId = SDKConfig.configParams.appId
                            // Falls back to the configured appId when the extra has no app_id.
                            val uAppId = extra.optInt("app_id", appId.toInt())
                            val maskPhone = extra.optString("mask_phone")
                            // 弹出手机号验证页面
                            val verifyAuthCode = PhoneVerifyHelper.getInstance().showPhoneVerify(
                                activity, appUid, uAppId, maskPhone
                            )
                            // The code and account type travel in the same params map into the
                            // next proceed call.
                            request.params["verify_auth_code"] = verifyAuthCode
                            request.params["verify_account_type"] = "phone"
                            // 移除图形验证码相关参数
                            request.params.remove("captcha_ticket")
                            request.params.remove("captcha_randstr")
                            request.params.remove("captcha_id")

                            // 继续下一次循环发起请求
                        } else {
                            throw e
                        }
                    } else {
                        // The verification screen cannot open without a live activity, so a
                        // distinct error replaces the original.
                        throw GeneralException(CommonErrorConstants.ERR_LOGIN_ACTIVITY_NULL, "show phone verify fail, activity is null")
                    }
                } else {
                    throw e
                }
            }
        }
    }
}
