package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.common.constant.LoginType

/** One row of the account bindings list. */
internal data class AccountBinding(
    val loginType: LoginType,
    val loginDesc: String?,
    val isBound: Boolean,
)
