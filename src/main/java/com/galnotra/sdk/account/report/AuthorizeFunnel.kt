package com.galnotra.sdk.account.report

import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess

/**
 * The one-tap (operator number) authorization funnel: the auth page started, then its result.
 * scene is where it runs: "login" or "bind".
 */
object AuthorizeFunnel {

    @JvmStatic
    fun startOneKeyAuth(scene: String) {
        newAction("start_onekey_auth").putAttribute("scene", scene).report()
    }

    @JvmStatic
    fun oneKeyAuthSuccess(scene: String) {
        newAction("onekey_auth_result").putAttribute("scene", scene).setSuccess().report()
    }

    @JvmStatic
    fun oneKeyAuthFailed(scene: String) {
        newAction("onekey_auth_result").putAttribute("scene", scene).setFailed().report()
    }

    private fun newAction(action: String) = FunnelTrace.newCrossMarketAction("authorize_funnel", action)
}
