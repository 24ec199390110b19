/*
 * Reports steps of the login UI funnel as cross-market actions under "login_funnel". Each step is
 * built by newAction, given its attributes and reported at once. The steps are the login call, the
 * callback result, showing the login page, an A/B test exposure, choosing a login type and the
 * account login outcome. The IAccountParams overload of accLogin turns the params into a
 * login_mode code and a vendor, then hands off to the explicit overload.
 */
package com.galnotra.sdk.account.report

import com.galnotra.sdk.account.OneKeyLoginServiceFactory
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.domestic.params.OneKeyLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setCancelled
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.common.constant.LoginType
import kotlin.jvm.JvmStatic
import org.json.JSONArray

object LoginUiFunnel {

    @JvmStatic
    fun callLogin() {
        newAction("call_login").report()
    }

    fun loginCallbackSuccess() {
        newAction("login_callback").setSuccess().report()
    }

    /**
     * Only -6 is recorded as cancelled; every other code, 0 included, is recorded as failed with
     * that code.
     */
    fun loginCallbackFailed(errCode: Int) {
        newAction("login_callback")
            .also {
                // -6: login cancelled by the user
                if (errCode == -6) {
                    it.setCancelled()
                } else {
                    it.setFailed(errCode)
                }
            }
            .report()
    }

    fun showLoginPage(pageType: Int) {
        // Sends the manual third-party login types as a JSON array of their loginType values, in
        // the order LoginOrderManager returns them.
        val loginTypes = LoginOrderManager.getOrderedManualThirdPartyLoginTypes().map { it.loginType }
        newAction("show_login_page")
            .putAttribute("page_type", pageType.toString())
            .putAny("thirdpart_login_type", JSONArray(loginTypes))
            .report()
    }

    fun showLoginPanelABTest(decisionId: String?, experimentId: String?, variantId: String?) {
        // Null ids are passed to putAttribute as they are.
        newAction("client_datatester_event")
            .putAttribute("event", "abtest_exposure")
            .putAttribute("experiment_id", experimentId)
            .putAttribute("variant_id", variantId)
            .putAttribute("decision_id", decisionId)
            .report()
    }

    fun loginTypeSelect(loginType: LoginType, loginMode: String = "", vendor: Vendor? = null) {
        val trace = newAction("login_type_select")
            .putAttribute("login_type", loginType.loginType.toString())
            .putAttribute("login_mode", loginMode)

        // The vendor attribute is added only when the config is not foreign, and a null vendor or
        // vendorName becomes an empty string.
        if (!SDKConfig.isForeign) {
            trace.putAttribute("vendor", vendor?.vendorName?:"")
        }
        trace.report()
    }

    fun accLogin(loginType: LoginType, success: Boolean, loginMode: String = "", vendor: Vendor? = null) {
        val trace = newAction("acc_login")
            .putAttribute("status", if (success) "success" else "fail")
            .putAttribute("login_type", loginType.loginType.toString())
            .putAttribute("login_mode", loginMode)

        // Same vendor rule as loginTypeSelect.
        if (!SDKConfig.isForeign) {
            trace.putAttribute("vendor", vendor?.vendorName ?: "")
        }
        trace.report()
    }

    fun accLogin(params: IAccountParams, success: Boolean) {
        // login_mode codes are: one-key login "2", phone "1", and email "1" when the password is
        // null or blank, otherwise "4". Any other params give an empty string. For example,
        // EmailLoginParams with password "  " gives "1".
        val action = when (params) {
            is OneKeyLoginParams -> "2"
            is PhoneParams -> "1"
            is EmailLoginParams -> if (params.password.isNullOrBlank()) "1" else "4"
            else -> ""
        }

        // Only one-key login asks the factory for a vendor. Other params pass null, which becomes
        // an empty vendor attribute when the config is not foreign.
        val vendor = if (params is OneKeyLoginParams) {
            OneKeyLoginServiceFactory.getInstance().vendor()
        } else {
            null
        }
        accLogin(params.type, success, action, vendor)
    }

    /**
     * Every action in this object is created here, so all of them share the login_funnel category.
     */
    private fun newAction(action: String) = FunnelTrace.newCrossMarketAction("login_funnel",action)

}
