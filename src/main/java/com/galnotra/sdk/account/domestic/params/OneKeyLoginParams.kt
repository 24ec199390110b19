/*
 * Carries authorization params for one-key login; its type is fixed to TYPE_MOBILE_LOGIN, the same
 * type PhoneParams and PhoneTokenParams report.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParamsProvider
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Description: 一键登录信息
 */
class OneKeyLoginParams(
    override val authorizationParams: AuthorizationParams
) : IAccountParams, AuthorizationParamsProvider {

    override val type: LoginType
        get() = LoginType.TYPE_MOBILE_LOGIN
}
