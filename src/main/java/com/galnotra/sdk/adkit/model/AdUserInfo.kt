package com.galnotra.sdk.adkit.model

/**
 * 用户标识信息
 */
data class AdUserInfo(
    val appUid: Long = 0L,
    val openId: String = "",
    val platOpenId: String = "",
    val gmOpenId: String = "",
    val loginType: String = "",
    val lastLoginTime: Long = 0L,
)
