/*
 * Holds process-wide debug switches as volatile fields, so writes on one thread are seen by reads
 * on another. Setting debugMode or logLevel also passes the new value on to LLog.
 */
package com.galnotra.sdk.common.log

import com.galnotra.sdk.common.constant.LLHLogLevel
import com.galnotra.sdk.common.util.LLog

internal object LLHDebug {

    /**
     * 是否开启调试模式
     */
    @Volatile
    var debugMode: Boolean = false
        set(value) {
            field = value
            LLog.setDebug(value)
        }

    /**
     * 是否开启 SLS 预发日志测试
     */
    @Volatile
    var slsPretest: Boolean = false

    /**
     * 日志等级，设置时同时开启 LLog 调试输出
     */
    @Volatile
    var logLevel: LLHLogLevel = LLHLogLevel.ERROR
        set(value) {
            field = value
            // Any assignment, even ERROR, switches LLog debug output on.
            LLog.setDebug(true, value)
        }

}
