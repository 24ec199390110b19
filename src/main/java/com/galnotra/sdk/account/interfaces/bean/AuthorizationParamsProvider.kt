/*
 * Exposes the authorization params that a params object carries.
 */
package com.galnotra.sdk.account.interfaces.bean

/**
 * 携带第三方授权结果的参数
 */
interface AuthorizationParamsProvider {
    val authorizationParams: AuthorizationParams
}
