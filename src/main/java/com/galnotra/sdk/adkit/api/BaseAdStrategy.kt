package com.galnotra.sdk.adkit.api

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.context.SDKContext

/**
 * One ad channel of the ad kit. Every hook is a no-op by default; a channel overrides the calls it
 * needs.
 */
open class BaseAdStrategy(val reportType: String) {
    /** True when the channel handles its own on/off switch and keeps running when closed. */
    open val switchControlBySelf: Boolean = false

    open fun initBeforeAgreement(sdkContext: SDKContext, adContext: AdContext) {}

    open fun start(sdkContext: SDKContext, adContext: AdContext) {}

    open fun report(name: String, token: String?, parameters: Map<String, String>?) {}

    open fun reportWithRevenue(name: String, token: String?, currency: String, revenue: Double, parameters: Map<String, String>?) {}

    open fun reportRegister(user: AdUserInfo) {}

    open fun reportLogin(user: AdUserInfo) {}

    open fun onGameActivityCreate(activity: Activity) {}

    open fun onGameActivityResume(activity: Activity) {}

    open fun onGameActivityPause(activity: Activity) {}

    open fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {}
}

/** This channel, or null when its config does not let the event go out. */
fun BaseAdStrategy.nullIfNotInWhite(adContext: AdContext, eventName: String): BaseAdStrategy? =
    takeIf { adContext.needReport(reportType, eventName) }
