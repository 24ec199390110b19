package com.galnotra.sdk.account.abroad.bean

/**
 *结果信息
 *@param appUid uid 账号id
 *@param appToken 会话token
 */
data class PassResult internal constructor(
    val appUid: Long,
    val appToken: String,
)
