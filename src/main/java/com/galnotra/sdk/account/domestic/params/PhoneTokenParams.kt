/*
 * Holds a phone number and its phone token for mobile login, with a session id starting at 0 and a
 * fixed type.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Description: 手机号令牌登录信息
 */
class PhoneTokenParams(
    var phone: String,
    var phoneToken: String
) : IAccountParams {
    var sessionId = 0
    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN
}
