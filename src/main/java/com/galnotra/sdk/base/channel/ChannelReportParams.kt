/*
 * Holds a login status, login type, account id and login time, which defaults to the epoch
 * milliseconds at construction.
 */
package com.galnotra.sdk.base.channel

data class ChannelReportParams(
    val loginStatus:String?, val loginTime: Long? = System.currentTimeMillis(),
    val loginType:Int, val accountId: String?)
