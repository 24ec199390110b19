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

    /**
     * The outcome goes in "status", "1" for success and "0" for failure, as in the SDK's other logs.
     */
    fun setSuccess(): Trace = putAttribute("status", "1")

    fun setFailed(): Trace = putAttribute("status", "0")
}
