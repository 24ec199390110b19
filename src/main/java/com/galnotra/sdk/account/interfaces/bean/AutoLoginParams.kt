/*
 * Holds mutable state for an automatic login retry that concrete IAccountParams subclasses carry;
 * by default login degrading and remembering the account are both allowed.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.model.User

/**
 *
 * 自动重试重试参数对象
 *
 */

abstract class AutoLoginParams : IAccountParams {

    //是否为扫码重试登陆（仅仅对于扫码功能）
    var qrCodeLogin = false

    var sessionId = 0

    // 重试后的user
    var user: User? = null

    //是否允许登录降级
    var loginDegrade = true

    // 是否需要记住账号
    var rememberAccount = true
}
