package com.galnotra.sdk.account.report

import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess

/**
 * The login request step of the login funnel: the request sent to the server, then its result.
 */
object LoginRequestFunnel {

    /**
     * attrs are the login attributes the strategy gave; they may be null.
     */
    @JvmStatic
    fun loginRequest(attrs: Map<String, String>?) {
        newAction("login_request")
            .putAttribute("login_type", attrs?.get("type") ?: "")
            .report()
    }

    @JvmStatic
    fun loginResultSuccess(user: User, needBindAccount: Boolean) {
        newAction("login_result")
            .setSuccess()
            .putAttribute("login_type", user.loginType?.loginType?.toString() ?: "")
            .putAttribute("need_bind_account", if (needBindAccount) "1" else "0")
            .report()
    }

    @JvmStatic
    fun loginResultFailed(errCode: Int) {
        newAction("login_result").setFailed(errCode).report()
    }

    private fun newAction(action: String) = FunnelTrace.newCrossMarketAction("login_funnel", action)
}
