package com.galnotra.sdk.adkit.internal

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.adkit.AdBaseEvent
import com.galnotra.sdk.adkit.model.AdUserInfo

/**
 * The ad kit's own door for events and game-activity callbacks (LLHAdKit); the bridge service
 * takes the same by action name.
 */
interface AdReportService {
    fun sendDAPEvent(event: AdBaseEvent, dapSource: Int = 0)

    fun reportLogin(user: AdUserInfo)

    fun reportRegister(user: AdUserInfo)

    fun onGameActivityCreate(activity: Activity)

    fun onGameActivityResume(activity: Activity)

    fun onGameActivityPause(activity: Activity)

    fun onGameActivityNewIntent(activity: Activity, newIntent: Intent)

    suspend fun awaitInitParamsReady()
}
