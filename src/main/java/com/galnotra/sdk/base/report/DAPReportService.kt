/*
 * Declares the calls the core makes into the legacy ad-report module; ReporterCenter looks this
 * service up and sends purchases through sendDAPEvent.
 */
package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.report.dap.DapBaseEvent

/**
 * 旧版 DAP 广告上报服务（未使用 AdKit 时注册）
 */
interface DAPReportService {
    val reportContext: ReportContext

    fun sendDAPEvent(event: DapBaseEvent)

    fun reportLogin(user: User)

    fun reportRegister(user: User)

    fun onGameActivityCreate(activity: Activity)

    fun onGameActivityResume(activity: Activity)

    fun onGameActivityPause(activity: Activity)

    fun onGameActivityNewIntent(activity: Activity, intent: Intent)
}
