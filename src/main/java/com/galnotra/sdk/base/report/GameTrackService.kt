/*
 * Declares the game-tracking module's calls: setup, the SLS tag and common parameters, log and
 * event reports, login and register reports, and a switch for each log type.
 */
package com.galnotra.sdk.base.report

import android.content.Context
import com.galnotra.sdk.base.model.User

/**
 * 游戏埋点服务：客户端日志、游戏 debug 日志和 CP 事件上报到 SLS
 */
interface GameTrackService {
    fun initTrack()

    fun getSLSTagParam(context: Context): Map<String, String>

    fun getSLSCommonParam(): Map<String, String>

    fun sendClientLog(logType: String, map: HashMap<String, String>, withPlatCommonParams: Boolean)

    fun sendGameDebugLog(tag: String, logInfo: String, logLevel: Int)

    fun report(eventName: String, logInfoJson: String?)

    /**
     * This overload takes a token and a parameter map instead of a JSON string, and both may be
     * null.
     */
    fun report(eventName: String, token: String?, parameters: Map<String, String>?)

    fun reportLogin(user: User)

    fun reportRegister(user: User)

    fun isLogEnable(logType: Int): Boolean

    fun enableLogReport(logType: Int, isOn: Boolean)
}
