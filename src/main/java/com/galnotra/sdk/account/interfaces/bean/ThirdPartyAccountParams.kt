/*
 * Combines a login type and authorization params with a mutable session id.
 */
package com.galnotra.sdk.account.interfaces.bean

/**
 * 第三方账号登录、绑定参数
 */
interface ThirdPartyAccountParams : IAccountParams, AuthorizationParamsProvider {
    var sessionId: Int
}
