/*
 * Carries a third-party login type and its authorization result as account parameters; the type
 * can be reassigned after construction.
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.ThirdPartyAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 第三方账号登录信息
 * @param type 登录类型（取值见[LoginType]）
 * @param authorizationParams 授权登录返回的参数
 */
class ThirdAbroadParams(
    override var type: LoginType,
    override val authorizationParams: AuthorizationParams
) : ThirdPartyAccountParams {
    /**
     * Session id starts at 0 and can be set later.
     */
    override var sessionId = 0
}
