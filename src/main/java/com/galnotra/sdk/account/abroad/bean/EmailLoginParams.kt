package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/**
 * 邮箱登录所需参数
 * @param code 验证码
 * @param account 邮箱地址
 * @param password 用户设置的密码
 * @param sessionId 接收邮箱验证码返回的sessionId
 * @param isSubscribe 是否订阅邮件
 */
class EmailLoginParams : IAccountParams {
    var code: String? = null
    var account: String? = null
    var password: String? = null
    /**
     * Stays 0 unless set from the send-code reply; type is always TYPE_EMAIL_LOGIN whatever the
     * fields hold.
     */
    var sessionId = 0
    var isSubscribe = false
    override val type: LoginType
        get() = LoginType.TYPE_EMAIL_LOGIN
}
