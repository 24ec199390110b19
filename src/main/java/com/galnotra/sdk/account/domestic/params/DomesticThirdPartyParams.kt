/*
 * Holds the login type and authorization params for a third-party login, with a mutable session id
 * that starts at 0.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Description: 国内三方授权登录
 */
class DomesticThirdPartyParams(
    override val type: LoginType,
    override val authorizationParams: AuthorizationParams
) : ThirdPartyAccountParams {
    override var sessionId: Int = 0
}
