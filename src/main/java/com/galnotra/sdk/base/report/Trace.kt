package com.galnotra.sdk.base.report

/**
 * 一次埋点：先收集属性和指标，report() 时上报
 */
interface Trace {
    fun putAttribute(key: String, value: String?): Trace

    fun putMetric(key: String, value: Long): Trace

    fun putAny(key: String, value: Any?): Trace

    fun toErrorLogStore(toErrorLogStore: Boolean): Trace

    fun report()
}

/**
 * The outcome of a step goes in "status"; a failure may carry its error code in "err_code".
 */
fun Trace.setSuccess(): Trace = putAttribute("status", "success")

fun Trace.setFailed(errCode: Int? = null): Trace {
    putAttribute("status", "failed")
    return if (errCode != null) putAttribute("err_code", errCode.toString()) else this
}

fun Trace.setCancelled(): Trace = putAttribute("status", "cancelled")
