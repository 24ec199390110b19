package com.galnotra.sdk.account.abroad.bean

/**
 * 账号检查结果
 * @param hasUid 是否已有UID
 * @param hasPass 是否已设置密码
 */
data class CheckAccountResult internal constructor(
    val hasUid: Boolean,
    val hasPass: Boolean
)
