/*
 * One method giving the SDK info text; the context may be null.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context

/**
 * 诊断弹窗中展示的 SDK 信息
 */
interface DiagnosticInfoProvider {
    fun getSDKInfo(context: Context?): String
}
