/*
 * instance asks ServiceManager for a registered LogReporter on every read and falls back to
 * consoleReporter when there is none. That makes a reporter registered later take effect at once,
 * with no caching to reset.
 */
package com.galnotra.sdk.base.log

import com.galnotra.sdk.base.spi.ServiceManager
import java.util.HashMap

/**
 * 日志上报：由模块注册的 [LogReporter]；没有注册时只输出到 Logcat
 */
object LogReporterFactory {
    private const val TAG = "LogReporter"

    /**
     * Each upload becomes one Console.d line, which shows only with debug on at VERBOSE. logLevel
     * and isError are not used.
     */
    private val consoleReporter = object : LogReporter {
        override fun uploadLogWithCustomContent(
            eventName: String?, eventModuleTag: String?, customJsonString: String?, logLevel: Int, isError: Boolean
        ) = Console.d(TAG, "$eventName $eventModuleTag $customJsonString")

        override fun uploadLogWithRootParams(
            eventName: String?, eventModuleTag: String?, map: HashMap<String, String>?, isError: Boolean
        ) = Console.d(TAG, "$eventName $eventModuleTag $map")

        override fun uploadLogSDKInternal(eventName: String?, paramsMap: HashMap<String, String>?) =
            Console.d(TAG, "$eventName $paramsMap")
    }

    /**
     * Renaming the getter avoids a JVM signature clash with getInstance() below, which Java
     * callers use as a static method.
     */
    @get:JvmName("instance")
    val instance: LogReporter
        get() = ServiceManager.instance.get(LogReporter::class.java) ?: consoleReporter

    @JvmStatic
    fun getInstance(): LogReporter = instance
}
