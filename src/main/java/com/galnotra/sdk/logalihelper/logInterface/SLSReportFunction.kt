/*
 * One deferred report; invoke lets an instance be called like a function.
 */
package com.galnotra.sdk.logalihelper.logInterface

/**
 * 一次 SLS 上报，初始化完成前排队等待
 */
interface SLSReportFunction {
    fun report()

    operator fun invoke() = report()
}
