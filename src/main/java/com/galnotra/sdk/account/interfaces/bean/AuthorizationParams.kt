/*
 * A read-only authorization: login type, nullable uid and token, and extras by key.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

/**
 * 第三方授权结果
 */
interface AuthorizationParams {
    val loginType: LoginType
    val uid: String?
    val token: String?

    fun getExtra(key: String): String?
}
