/*
 * Routes SDK log calls to two sinks: the offline log service from XLogFactory and the Console
 * logger, whose debug switch is set here. Most tagged level methods write to the offline service
 * first and then to Console. For throwables, the offline entry gets one combined "msg = …, tr = …"
 * string, while Console gets the throwable itself. The trace, third-party error and root-format
 * report helpers only log locally through d. Only uploadLogWithRootParams reaches the LogReporter,
 * and reportException adds a stack trace and device identifiers before writing a FATAL offline
 * entry.
 */
package com.galnotra.sdk.common.util

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.Console
import com.galnotra.sdk.base.log.LogReporter
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.common.constant.LLHLogLevel
import com.galnotra.sdk.common.offline.log.XLogFactory
import com.galnotra.sdk.common.offline.log.XLogService
import com.galnotra.sdk.exception.LLHOfflineLogExceptionLevel

import java.io.PrintWriter
import java.io.StringWriter

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * 打印log的接口
 */
@Suppress("SpellCheckingInspection", "unused")
object LLog {
    private var LOG_LEVEL_ERROR = 1
    private var LOG_LEVEL_TRACE = 2
    private var LOG_LEVEL_TRACE_DEBUG = 3

    /**
     * 获取离线日志服务
     */
    private val offlineLogService: XLogService get() = XLogFactory.instance

    /**
     * 是否启用[Log]打印
     *
     * @param debug 是否输出log
     */
    @JvmStatic
    @JvmOverloads
    fun setDebug(debug: Boolean, level: LLHLogLevel = LLHLogLevel.VERBOSE) {
        // Only Console is configured, and the level defaults to VERBOSE when Java or Kotlin
        // callers omit it.
        Console.setDebug(debug, level)
    }

    @JvmStatic
    fun getDebug(): Boolean {
        return Console.isDebug()
    }

    /**
     * 打印log
     *
     * @param msg 打印信息
     */
    @JvmStatic
    fun d(msg: String?) {
        // This one-argument form writes only to Console with an empty tag and skips the offline
        // log.
        Console.d("", msg.orEmpty())
    }

    @JvmStatic
    fun v(tag: String, msg: String?) {
        // Null messages become empty strings for both sinks.
        offlineLogService.v(tag, msg.orEmpty())
        Console.v(tag, msg.orEmpty())
    }

    /**
     * 打印log
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    @JvmStatic
    fun d(tag: String, msg: String?) {
        offlineLogService.d(tag, msg.orEmpty())
        Console.d(tag, msg.orEmpty())
    }

    /**
     * 打印log
     *
     * @param tag     标签
     * @param msg     打印信息
     * @param tr      打印throwable
     */
    @JvmStatic
    fun d(tag: String, msg: String, tr: Throwable) {
        // The offline entry relies on the throwable's toString, so its stack trace is kept only in
        // the Console call.
        offlineLogService.d(tag, "msg = $msg, tr = $tr")
        Console.d(tag, msg, tr)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        offlineLogService.i(tag, msg.orEmpty())
        Console.i(tag, msg.orEmpty())
    }

    @JvmStatic
    fun i(tag: String, msg: String?, tr: Throwable?) {
        offlineLogService.i(tag, "msg = $msg, tr = $tr")
        Console.i(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    fun w(tag: String, msg: String?) {
        offlineLogService.w(tag, msg.orEmpty())
        Console.w(tag, msg.orEmpty())
    }

    @JvmStatic
    fun w(tag: String, msg: String?, tr: Throwable?) {
        offlineLogService.w(tag, "msg = $msg, tr = $tr")
        Console.w(tag, msg.orEmpty(), tr)
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        offlineLogService.e(tag, msg.orEmpty())
        Console.e(tag, msg.orEmpty())
    }

    /**
     * 打印信息
     *
     * @param tag     标签
     * @param msg     打印信息
     * @param tr      打印throwable
     */
    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        offlineLogService.e(tag, "msg = $msg, tr = $tr")
        Console.e(tag, msg.orEmpty(), tr)
    }

    /**
     * @param tag 标签
     * @param msg 日志
     */
    @JvmStatic
    fun re(tag: String, msg: String?) {
        // Both re overloads just delegate to e, so they write to both sinks like e does.
        e(tag, msg.orEmpty())
    }

    /**
     * 打印错误日志
     *
     * @param tag     标签
     * @param msg     打印信息
     * @param tr      打印throwable
     */
    @JvmStatic
    fun re(tag: String, msg: String, tr: Throwable) {
        e(tag, msg, tr)
    }

    @JvmStatic
    fun reportTraceLog(eventName: String?, logInfo: String?) {
        // An empty module name is passed, so the combined line shows "eventModuleName = ".
        reportTraceLog(eventName, "", logInfo)
    }

    @JvmStatic
    fun reportTraceLog(eventName: String?, eventModuleName: String?, logInfo: String?) {
        // Writes one debug line through d(tag, msg), so it reaches both sinks under an empty tag.
        d("", "${eventName}, eventModuleName = $eventModuleName, logInfo = $logInfo")
    }

    @JvmStatic
    fun reportTraceDebugLog(eventName: String?, logInfo: String?) {
        // The event name becomes the tag, and null event names or info become empty strings.
        d(eventName.orEmpty(), logInfo.orEmpty())
    }

    @JvmStatic
    fun uploadLogWithRootNewFormat(
        message: String?,
        logLevel: String?,
        tag: String?,
        logParameters: HashMap<String, String>?
    ) {
        // Only message, tag and params are written, as a debug line under an empty tag.
        d("", "message = $message, tag = $tag, params = $logParameters")
    }

    @JvmStatic
    fun uploadLogWithRootParams(
        eventName: String?,
        eventModuleName: String?,
        logParameters: HashMap<String, String>?,
        toErrorLogStore: Boolean
    ) {
        // Forwards all four arguments unchanged to the reporter singleton.
        getLogReporter().uploadLogWithRootParams(eventName, eventModuleName, logParameters, toErrorLogStore)
    }

    /**
     * 上报第三方错误信息
     *
     * @param plat    第三方平台
     * @param code    错误码
     * @param errMsg  错误详情
     */
    @JvmStatic
    fun reportThirdErrorLog(plat: String, code: String, errMsg: String?) {
        try {
            val params = HashMap<String, String>()
            params["service_plat"] = plat
            params["service_res_code"] = code
            // A null errMsg makes JSONObject.put drop the key, giving "{}"; "timeout" gives
            // {"errorMsg":"timeout"}.
            val customContent = JSONObject().put("errorMsg", errMsg)
            params["custom_content"] = customContent.toString()
            // The assembled map is only written as a debug line, not sent anywhere else.
            d("", "reportThirdErrorLog: $params")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报异常到离线日志（xlog上报，一般为致命错误）
     *
     * @param module    模块
     * @param content   内容
     */
    @JvmStatic
    fun reportException(
        tag: String,
        module: String?,
        content: String?
    ) {
        try {
            // The offline entry is always FATAL, and the content has the Android ID and Google ad
            // ID appended, both read with the SDK context.
            offlineLogService.reportException(
                tag,
                LLHOfflineLogExceptionLevel.FATAL,
                module,
                "$content. AndroidId = ${DeviceUtils.getAndroidId(SDKConfig.getContext())}" +
                        ", GoogleAdId = ${DeviceUtils.getGoogleAdId(SDKConfig.getContext())}"
            )
            // Console gets only the original content, without the device identifiers.
            Console.e(tag, content.orEmpty())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报异常到离线日志（xlog上报，一般为致命错误）
     *
     * @param module    模块
     * @param content   内容
     * @param tr        异常信息
     */
    @JvmStatic
    fun reportException(
        tag: String,
        module: String?,
        content: String? = "",
        tr: Throwable?
    ) {
        try {
            val writer = StringWriter()
            // A null throwable leaves the writer empty, so content "x" becomes "x " with a
            // trailing space.
            tr?.printStackTrace(PrintWriter(writer))
            reportException(tag, module, "$content ${writer}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLogReporter(): LogReporter {
        return LogReporterFactory.instance
    }
}
