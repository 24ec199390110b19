/*
 * Serializable holder of an optional login type and an optional extra map; each one-argument
 * constructor sets only one of them and leaves the other null.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

import java.io.Serializable

class ExtraInfo : Serializable {
    var loginType: LoginType? = null
    var extra: Map<String, Any>? = null

    constructor()

    constructor(loginType: LoginType?) {
        this.loginType = loginType
    }

    constructor(extra: Map<String, Any>?) {
        this.extra = extra
    }

}
