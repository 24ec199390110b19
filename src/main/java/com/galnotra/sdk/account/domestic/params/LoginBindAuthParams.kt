/*
 * Pairs login params with params to bind; its type is read from the login params on each access.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * Description: 登录绑定三方授权
 */
data class LoginBindAuthParams(
    val loginAuthParams: IAccountParams,
    val bindAuthParams: IAccountParams
) : IAccountParams {

    override val type: LoginType
        get() = loginAuthParams.type

}
