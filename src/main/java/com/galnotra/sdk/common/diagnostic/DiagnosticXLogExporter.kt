/*
 * One-method contract: export the offline logs using the given context.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context

/**
 * 导出离线日志（xlog）的能力，由日志模块注册到 ServiceManager；未注册时诊断弹窗不显示导出入口。
 */
interface DiagnosticXLogExporter {
    fun export(context: Context)
}
