/*
 * Each params object exposes its login type as a read-only property.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

/**
 * 账号操作（登录、绑定）参数
 */
interface IAccountParams {
    val type: LoginType
}
