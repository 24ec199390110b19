/*
 * Holds a mutable phone number and verification code for mobile login, plus a session id starting
 * at 0; type is always TYPE_MOBILE_LOGIN.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Description: 手机号码登录信息
 */
class PhoneParams(
    /**
     * 手机号码
     */
    var phoneNum: String,
    /**
     * 验证码
     */
    var verificationCode: String
) : IAccountParams {
    var sessionId: Int = 0
    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN
}
