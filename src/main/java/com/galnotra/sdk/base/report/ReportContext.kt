/*
 * Holds state shared by the attribution plugins; the initial parameters come in a nullable
 * StateFlow that plugins can collect to wait for them.
 */
package com.galnotra.sdk.base.report

import android.net.Uri
import kotlinx.coroutines.flow.StateFlow

/**
 * 归因上报插件共享的上下文：启动链接、初始化参数和被关闭的上报插件
 */
interface ReportContext {
    val launchUri: Uri?

    val initParamsFlow: StateFlow<ReportInitParams?>

    fun setLaunchUri(uri: Uri?)

    fun setLaunchDeepLink(source: Int, uri: Uri?, attributes: Map<String, String>?, errorMessage: String?)

    fun isReporterClosed(type: String): Boolean
}
