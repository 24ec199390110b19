/*
 * Opens the SDK's account screens: each entry point checks its inputs, packs its options into
 * Intent extras and starts an activity, a web view or customer service. showAutoLogin picks one of
 * three paths: a channel login screen, the full login screen, or a silent login. For the silent
 * login, the first settled state decides whether success is reported, the account switcher opens,
 * or a cancel is reported. Result callbacks are attached to the Intent with putUnitCallback, so
 * the launched screen completes them later. Entry points that take a nullable activity return
 * without doing anything when it is null, except showIdentify, which falls back to
 * SDKConfig.context.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.bind.BindResult
import com.galnotra.sdk.account.ui.login.QRCodeLoginActivity
import com.galnotra.sdk.account.ui.login.QRCodeResult
import com.galnotra.sdk.account.ui.login.SilentLoginBLoC
import com.galnotra.sdk.account.ui.login.SilentLoginState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.service.SDKRemoteCallback
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.web.BrowserStarter
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.putUnitCallback
import com.galnotra.sdk.startCustomerServiceBySdk

object AccountNavigator {

    /**
     * Log tag; several methods pass the same text as a literal instead of this field.
     */
    val TAG = "AccountNavigator"

    /**
     * Each flag becomes a boolean extra of the same name on the LoginActivity intent.
     */
    class LoginOptions(
            val showBack: Boolean = false,
            val notifySwitchAccount: Boolean = true,
            val notifyOnSuccess: Boolean = true,
            val notifyOnFail: Boolean = true
    )

    /**
     * Same extras as LoginOptions plus enablePicker; the silent-login fallback fills enablePicker
     * from AutoLoginUtil.loginAccountListEnabled().
     */
    class SwitchAccountOptions(
            val showBack: Boolean = false,
            val enablePicker: Boolean = true,
            val notifySwitchAccount: Boolean = true,
            val notifyOnSuccess: Boolean = true,
            val notifyOnFail: Boolean = true
    )

    @JvmOverloads
    fun showAutoLogin(activity: Activity, disableAutoLogin: Boolean = false) {
        /**
         * A login delegate channel takes precedence over everything else, and disableAutoLogin is
         * only forwarded on this path; the other two branches ignore it.
         */
        if (ChannelServiceFactory.getInstance().getLoginDelegateChannel() != null) {
            val intent = Intent(activity, ChannelLoginActivity::class.java)
            intent.putExtra("disableAutoLogin", disableAutoLogin)
            activity.startActivity(intent)
        } else {
            // Publication builds skip silent login and open the full login screen with
            // switch-account notification turned off.
            if (SDKConfig.isPublication()) {
                showLogin(activity, LoginOptions(false, false, true, true))
            } else {
                // The outcome is handed on as AutoLoginActivity does: success notified, the
                // switch-account screen, or a cancel reported.
                val state = SilentLoginBLoC(activity).start(false)
                // lifecycleScope ties the wait to the activity's lifecycle; an activity that is
                // not a LifecycleOwner gets a new MainScope that is not bound to it.
                val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: MainScope()
                scope.launch {
                    // first suspends until the state leaves Idle and Loading, and only that one
                    // settled state is passed to emit; any later states are not collected.
                    SilentLoginCollector(
                        { user, type -> AccountNotification.notifyLoginSuccess(AccountNotification.LoginScene.LOGIN, user, type) },
                        {
                            // Opening the switcher turns off switch-account notification and shows
                            // the account picker only when the account list is enabled.
                            showSwitchAccount(activity, SwitchAccountOptions(false, AutoLoginUtil.loginAccountListEnabled(), false, true, true))
                        },
                        { AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, LoginType.TYPE_AUTO_LOGIN, -6) },
                    ).emit(state.first { it != SilentLoginState.Idle && it != SilentLoginState.Loading })
                }
            }
        }
    }

    /**
     * The activity is started from the caller's task, so no extra Intent flags are needed here.
     */
    fun showSwitchAccount(activity: Activity?, options: SwitchAccountOptions) {
        if (activity == null) return
        val intent = Intent(activity, SwitchAccountActivity::class.java)
        intent.putExtra("showBack", options.showBack)
        intent.putExtra("enablePicker", options.enablePicker)
        intent.putExtra("notifySwitchAccount", options.notifySwitchAccount)
        intent.putExtra("notifyOnSuccess", options.notifyOnSuccess)
        intent.putExtra("notifyOnFail", options.notifyOnFail)
        activity.startActivity(intent)
    }

    fun showLogin(activity: Activity?, options: LoginOptions) {
        if (activity == null) return
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("showBack", options.showBack)
        intent.putExtra("notifySwitchAccount", options.notifySwitchAccount)
        intent.putExtra("notifyOnSuccess", options.notifyOnSuccess)
        intent.putExtra("notifyOnFail", options.notifyOnFail)
        activity.startActivity(intent)
    }

    /**
     * Unlike showBindEmail, no loginType or callback extra is set, so BindActivity gets only
     * forceBind.
     */
    fun showBind(activity: Activity?, forceBind: Boolean) {
        if (activity == null) return
        val intent = Intent(activity, BindActivity::class.java)
        intent.putExtra("forceBind", forceBind)
        activity.startActivity(intent)
    }

    /**
     * 显示自己方绑定方式
     * 国内：phone 国外：email
     */
    fun showBindLilith(activity: Activity?, callback: ResultCallback<BindResult, Unit>? = null) {
        if (SDKConfig.isForeign()) {
            showBindEmail(activity, callback)
        } else {
            showBindPhone(activity, callback)
        }
    }

    /**
     * Email binding reuses BindActivity and selects the email mode through the TYPE_EMAIL_LOGIN
     * loginType extra; callBySDK defaults to true.
     */
    @JvmOverloads
    fun showBindEmail(
        activity: Activity?,
        callback: ResultCallback<BindResult, Unit>? = null,
        callBySDK: Boolean =  true
    ) {
        if (activity == null) return
        val intent = Intent(activity, BindActivity::class.java)
        intent.putExtra("loginType", LoginType.TYPE_EMAIL_LOGIN)
        intent.putExtra("callBySDK", callBySDK)
        intent.putUnitCallback(resultCallback = callback)
        activity.startActivity(intent)
    }

    /**
     * Phone binding uses its own BindPhoneActivity rather than a loginType extra on BindActivity.
     */
    @JvmOverloads
    fun showBindPhone(
        activity: Activity?,
        callback: ResultCallback<BindResult, Unit>? = null,
        callBySDK: Boolean = true
    ) {
        if (activity == null) return
        val intent = Intent(activity, BindPhoneActivity::class.java)
        intent.putExtra("callBySDK", callBySDK)
        intent.putUnitCallback(resultCallback = callback)
        activity.startActivity(intent)
    }

    /**
     * account may be null; it is put into the extra unchanged.
     */
    fun showForgetPassword(activity: Activity?, account: String?) {
        if (activity == null) return
        val intent = Intent(activity, ForgetPasswordActivity::class.java)
        intent.putExtra("account", account)
        activity.startActivity(intent)
    }

    /**
     * All four values are forwarded as extras, and none is checked here.
     */
    fun showSetPassword(
            activity: Activity?,
            account: String?,
            isForgetPassword: Boolean,
            showBack: Boolean
    ) {
        if (activity == null) return
        val intent = Intent(activity, SetPasswordActivity::class.java)
        intent.putExtra("account", account)
        intent.putExtra("isForgetPassword", isForgetPassword)
        intent.putExtra("showBack", showBack)
        activity.startActivity(intent)
    }

    /**
     * Routed through showProfile, so nothing opens when a uni channel is present.
     */
    fun showAccountBindings(activity: Activity?) {
        if (activity == null) return
        showProfile(activity, "account_bindings")
    }

    /**
     * Also routed through showProfile with its own dest key, under the same uni-channel rule.
     */
    fun showLocalAccounts(activity: Activity?) {
        if (activity == null) return
        showProfile(activity, "local_accounts")
    }

    /**
     * 显示 删除账号 网页
     * @param [activity]
     * @param [source] 来源
     */
    fun showDeleteAccount(activity: Activity?, source: String) {
        // Requires a signed-in user. Foreign configs hand off to customer service with the
        // "close_account" entry. Otherwise the page is built as
        // <accountCenterHost>/cancel?locale=<code>&source=<source>.
        if (activity == null) return
        try {
            val accountService =
                ServiceManager.instance.get(AccountService::class.java)
            // A missing AccountService and a missing current user both end here with only a log
            // line.
            if (accountService?.getCurrentUser() == null) {
                LLog.e(TAG, "current user null")
                return
            }
            if (SDKConfig.isForeign()) {
                CustomServiceFactory.getInstance().startCustomerServiceBySdk("close_account")
            } else {
                val uri = Uri.parse("${SDKConfig.configParams.accountCenterHost}/cancel")
                    .buildUpon()
                    .appendQueryParameter("locale", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
                    .appendQueryParameter("source", source)
                    .build()
                LLog.d(TAG, "Account cancel url ===> $uri")
                val params = WebViewParams(url = uri.toString())
                params.title = "账号注销"
                params.orientation = BaseActivity.getOrientation()
                BrowserStarter.startWebView(activity, params)
            }
        } catch (e: Exception) {
            LLog.e(tag = "AccountNavigator", msg =  "showDeleteAccount >>> error!", tr = e)
        }
    }

    @JvmOverloads
    fun showProfile(activity: Activity?, dest: String? = null) {
        if (activity == null) return
        // When a uni channel exists, the profile screen is never shown, whatever dest is.
        if (ChannelServiceFactory.getInstance().hasUniChannel()) return
        val intent = Intent(activity, ProfileActivity::class.java)
        intent.putExtra("dest", dest)
        activity.startActivity(intent)
    }

    // 显示认证页，如果'activity'为null，则使用SDKConfig.context来显示，showBack会默认为false
    fun showIdentify(activity: Activity?, showBack: Boolean = false, showSwitch: Boolean = true, fromPass: Boolean = false) {
        LLog.d(tag = "AccountNavigator", msg = "showIdentify")
        // When activity is null, the application context is used; starting from a non-Activity
        // context needs the NEW_TASK flag added below.
        val context = activity ?: SDKConfig.context ?: return
        // In Vietnam a blank h5 host is reported as a login failure (quick-login type, code -18)
        // instead of opening a page.
        if (SDKConfig.isVietnam()) {
            if (SDKConfig.configParams.h5HostUrl.isNullOrBlank()) {
                LLog.e("AccountNavigator", "Vietnam Identify Params Invalid")
                AccountNotification.notifyLoginFail(AccountNotification.LoginScene.LOGIN, LoginType.TYPE_QUICK_LOGIN, -18)
                return
            }
        }
        try {
            var intent: Intent
            if (SDKConfig.isVietnam()) {
                // The service is resolved lazily through the delegate; if no user is signed in,
                // the method returns silently.
                val accountService by injectOrNull<AccountService>()
                val currentUser = accountService?.getCurrentUser() ?: return
                // A user who is both identified and phone-verified has nothing left to do.
                if (currentUser.userInfo.isIdentified() && currentUser.userInfo.isVietnamPhoneVerify()) return//认证完毕直接返回
                intent = Intent()
                val path: String
                // Identified but phone-unverified users get the phone-code page; every other
                // remaining case, meaning not identified, gets the identity page.
                if (currentUser.userInfo.isIdentified() && !currentUser.userInfo.isVietnamPhoneVerify()) {
                    path = "/phoneCodeVerify"
                    intent.action = "com.galnotra.sdk.action.verify.phone.vietnam"
                } else {
                    path = "/identity"
                    intent.action = "com.galnotra.sdk.action.identify.vietnam"
                }

                // For example, showSwitch=true and showBack=false on the identity path gives
                // <h5HostUrl>/identity?showSwitchAccount=1&showBack=0&lang=<code>. path() replaces
                // any path already on the host.
                val url = SDKConfig.configParams.h5HostUrl?.let { host ->
                    Uri.parse(host).buildUpon()
                        .path(path)
                        .appendQueryParameter("showSwitchAccount", if (showSwitch) "1" else "0")
                        .appendQueryParameter("showBack", if (showBack) "1" else "0")
                        .appendQueryParameter("lang", DeviceUtils.getLilithLanguageCode(SDKConfig.locale))
                        .build().toString()
                } ?: ""
                LLog.d("AccountNavigator", "url = $url")
                val params = WebViewParams(url)
                // The native header is hidden; showBack is handed to the page through the query
                // string instead.
                params.isShowHeader = false
                intent.putExtra("extra_params", params)
                intent.putExtra("from_pass", fromPass)
            } else {
                // Outside Vietnam an implicit action with no extras is used, so showBack,
                // showSwitch and fromPass have no effect.
                intent = Intent("com.galnotra.sdk.action.identify")
            }
            // setPackage limits resolution of the implicit action to activities in this app's
            // package.
            intent.setPackage(context.packageName)
            // SINGLE_TOP with CLEAR_TOP reuses an existing instance, clearing the activities above
            // it and delivering the intent to that instance, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            LLog.e("AccountNavigator", "start identify activity failed", e)
        }
    }

    fun showCollegeVerification(activity: Activity, callback: SDKRemoteCallback) {
        // runCatching catches any Throwable from building or starting the intent and reports it as
        // ERR_COLLEGE_VERIFY_UNKNOWN.
        runCatching {
            val intent = Intent(activity, CollegeVerificationActivity::class.java)
            intent.putUnitCallback {
                // Success maps to (true, 0, null); any other result is cast to CallResult.Error,
                // and its errCode is passed on.
                if (it.isSuccess) {
                    callback.onResult(true, 0, null)
                } else {
                    callback.onResult(false, (it as CallResult.Error).errCode, null)
                }
            }
            activity.startActivity(intent)
        }.onFailure {
            LLog.w(TAG, "showCollegeVerification error!", it)
            callback.onResult(false, CommonErrorConstants.ERR_COLLEGE_VERIFY_UNKNOWN, null)
        }
    }

    /**
     * Same result mapping as the other overload, but the page URL is passed as an extra_params
     * WebViewParams.
     */
    fun showCollegeVerification(activity: Activity, url: String, callback: SDKRemoteCallback) {
        runCatching {
            val intent = Intent(activity, CollegeVerificationActivity::class.java)
              intent.putExtra("extra_params", WebViewParams(url))
            intent.putUnitCallback {
                if (it.isSuccess) {
                    callback.onResult(true, 0, null)
                } else {
                    callback.onResult(false, (it as CallResult.Error).errCode, null)
                }
            }
            activity.startActivity(intent)
        }.onFailure {
            LLog.w(TAG, "showCollegeVerification error!", it)
            callback.onResult(false, CommonErrorConstants.ERR_COLLEGE_VERIFY_UNKNOWN, null)
        }
    }

    /**
     * 显示二维码登录
     * @param [activity]
     * @param [resultCallback]
     */
    fun showQRCodeLogin(activity: Activity,resultCallback: ResultCallback<QRCodeResult, Unit>):Boolean{
        // A blank host fails at once: the callback receives Error -1 and false is returned. true
        // only means the activity was started, and the real result arrives later through the
        // callback.
        if (SDKConfig.configParams.h5HostUrl.isNullOrBlank()) {
            LLog.e(TAG, "showQRCodeLogin h5HostUrl is null")
            resultCallback.onComplete(
                CallResult.Error(
                    -1,
                    "showQRCodeLogin h5HostUrl is null",
                    Unit
                )
            )
            return false
        }
        try {
            val intent = Intent(activity, QRCodeLoginActivity::class.java)
            intent.putUnitCallback(resultCallback = resultCallback)
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            // A launch failure also completes the callback with -1, so on both failure paths the
            // caller learns of it twice, through the return value and through the callback.
            LLog.e(TAG, "showQRCodeLogin error!", e)
            resultCallback.onComplete(CallResult.Error(-1, "showQRCodeLogin error!", Unit))
            return false
        }
    }
}
