/*
 * Turns a failed login into what the user sees and which caller callback fires. handleLoginError
 * first ignores cancellations and aborts for some codes when custom dialogs are on. It then
 * short-circuits publication builds and unified-channel cases. After that, the error code picks an
 * alert, a switch-account dialog, an activation dialog or the login-bind page, and anything else
 * is toasted. Every message comes from getLoginErrorTips. Failures after activation or login bind
 * come back through handleLoginError, so they follow the same rules with the same callbacks. State
 * shared across calls is hideSwitchBtn, read once, and LoginBindActivity.preAuthParams, set before
 * each bind launch.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.notification.AccountNotification
import com.galnotra.sdk.account.ui.loginbind.LoginBindActivity
import com.galnotra.sdk.account.ui.loginbind.LoginBindPageArguments
import com.galnotra.sdk.account.ui.view.displayName
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.psp.CustomServiceFactory
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.showLoading
import com.galnotra.sdk.base.ui.text.concat
import com.galnotra.sdk.base.ui.text.makeLinkSpannable
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.CommonErrorConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.putCallback
import com.galnotra.sdk.core.async.toException
import com.galnotra.sdk.lifecycle.SDKUIState
import com.galnotra.sdk.startCustomerServiceBySdk
import java.util.concurrent.CancellationException
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 登录错误处理，包括：
 * 1、展示错误提示
 * 2、是否展示切换账号按钮
 * 3、激活账号
 * 4、登录绑定
 */
internal object LoginErrorHelper {
    /**
     * This delegate has no backing field, so every read of accountService calls getValue and looks
     * the service up through ServiceManager.require again instead of caching it.
     */
    private val accountService by object : ReadOnlyProperty<Any?, AccountService> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): AccountService =
            ServiceManager.getInstance().require(AccountService::class.java, null)
    }
    /**
     * Computed once, when the object is first initialised, so later changes to the SwitchAccount
     * scene setting are not seen. When true, both dialogs leave out their switch-account button.
     */
    private val hideSwitchBtn =
        ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.SwitchAccount)

    /**
     * Branch order matters because the code lists overlap. For example, 11202 aborts when
     * isShowCustomDialog is on. Otherwise, with a unified channel, it is toasted and failed, and
     * only when neither applies does it reach the switch-account dialog. The non-optional
     * callbacks receive the original exception.
     */
    fun handleLoginError(
        activity: Activity,
        e: Throwable,
        params: IAccountParams,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable) -> Unit,
        onLoginCancel: (Throwable) -> Unit,
        onSwitchAccount: (Throwable) -> Unit,
        onLoginBind: ((GeneralException) -> Unit)? = null,
        onReLogin: (() -> Unit)? = null
    ) {
        // Cancellations are dropped silently, and none of the callbacks runs.
        if(e is CancellationException){
            return
        }
        // The abort path finishes every SDK activity and posts a login-aborted notification
        // carrying the error code. No caller callback is invoked here.
        if (e is GeneralException && shouldAbortLogin(e)){
            // 登录取消,结束所有sdk页面
            SDKUIState.getInstance().finishAllSdkActivities()
            AccountNotification.notifyLoginAborted(AccountNotification.LoginScene.LOGIN, LoginType.TYPE_NONE, e.errCode)
            return
        }

        // Computed before the branches that use it. For anything that is not a GeneralException it
        // is the empty string, so the toast below shows empty text.
        val tips = getLoginErrorTips(activity, e, params)
        if (e !is GeneralException) {
            Toasts.show(activity, tips)
            onLoginFail(e)
            return
        }

        // In publication builds only the numeric error code is toasted, and onLoginFail is
        // invoked. Every later branch is skipped.
        if (SDKConfig.isPublication) {
            Toasts.show(activity, e.errCode.toString())
            onLoginFail(e)
            return
        }

        // Applies only when a unified channel is present. Codes 11202, 11201, 11406, 11005, 11006
        // and 11007 then skip every dialog and are toasted and failed.
        if (ChannelServiceFactory.getInstance().hasUniChannel() && isUniChannelAbort(e)) {
            Toasts.show(activity, tips)
            onLoginFail(e)
            return
        }

        when {
            // The alert cannot be cancelled and has only a confirm button, so onLoginFail runs
            // only once the user confirms.
            shouldShowAlert(e) -> {
                showAlert(activity, tips) {
                    onLoginFail(e)
                }
            }
            // Both outcomes pass the original exception e to the caller.
            shouldShowShowSwitchAccount(e) -> {
                showSwitchAccount(
                    activity, tips, e,
                    onSwitchAccount = { onSwitchAccount(e) },
                    onCancel = { onLoginCancel(e) }
                )
            }
            // A failure after activation goes back through handleLoginError with the params that
            // produced it. The unified-channel cancel button sends a -6 GeneralException. That
            // code matches none of the lists, so it ends in the toast-and-fail branch, or the
            // publication toast.
            e.errCode == 11030 -> {
                showActivateAccount(
                    activity, tips, onLoginSuccess,
                    onLoginFail = { error, params ->
                        handleLoginError(
                            activity, error, params,
                            onLoginSuccess,
                            onLoginFail,
                            onLoginCancel,
                            onSwitchAccount,
                            onLoginBind
                        )
                    },
                    onSwitchAccount = { onSwitchAccount(e) },
                    onCancel = { onLoginCancel(e) }
                    ,
                    onReLogin = onReLogin
                )
            }
            // onLoginBind is told first, synchronously. The page itself is launched from a message
            // posted to the main looper, so it opens only after this call returns.
            e.errCode == 12010 || e.errCode == 12200 -> {
                // 登录绑定,预授权
                onLoginBind?.invoke(e)
                Handler(Looper.getMainLooper()).post {
                    showLoginBind(
                            activity, params, e, onLoginSuccess, onLoginFail, onLoginCancel, onSwitchAccount,onLoginBind
                    )
                }
            }
            else -> {
                Toasts.show(activity, tips)
                onLoginFail(e)
            }
        }
    }

    /**
     * Returns true only when isShowCustomDialog is enabled and the code is listed. Otherwise every
     * code follows the default flow.
     */
    private fun shouldAbortLogin(e: GeneralException): Boolean {
        if(SDKConfig.isShowCustomDialog) {
            //自定义弹窗时，部分错误码时客户端主动取消登录并finish页面,其余按默认流程处理
            return when (e.errCode) {
                11005, 11006, 11202, 11203, 11204, 11201 -> true
                else -> false
            }
        } else {
            return false
        }
    }

    /**
     * Unlike shouldAbortLogin, this ignores configuration. handleLoginError checks hasUniChannel
     * before calling it.
     */
    fun isUniChannelAbort(e: GeneralException): Boolean {
        return when (e.errCode) {
            11202, 11201, 11406, //统一渠道接入登录错误码
            11005, 11006, 11007 -> true
            else -> false
        }
    }

    /**
     * 11201 also matches isUniChannelAbort, and 11204 also matches shouldAbortLogin. When those
     * earlier checks apply, they win.
     */
    fun shouldShowAlert(e: GeneralException): Boolean {
        return when (e.errCode) {
            //通用错误码
            11204,
            //通用研登注册禁止
            11001,
            //通用登录预授权错误码
            11201 -> true
            else -> false
        }
    }

    /**
     * Reached only after shouldShowAlert is false. Codes 11005 to 11007 here also make
     * isLoginForbidden true, which changes the negative button.
     */
    fun shouldShowShowSwitchAccount(e: GeneralException): Boolean {
        return when (e.errCode) {

            //通用错误码
            1,
            //通用登录预授权错误码
            11202, 11203,
            11029,
            //账号黑名单
            11005, 11006, 11007 -> true

            else -> false
        }
    }

    /**
     * Used in showSwitchAccount to choose the contact-support button over cancel-login.
     */
    fun isLoginForbidden(e: GeneralException): Boolean {
        return when (e.errCode) {
            11005, 11006, 11007 -> true
            else -> false
        }
    }

    private fun showAlert(
        activity: Activity,
        message: CharSequence,
        onConfirm: () -> Unit
    ) {
        // Not cancellable, so the confirm button is the only way to close it.
        Alert.Builder(activity)
            .setCancelable(false)
            .setMessage(message)
            .setConfirmButton { _, _ ->
                onConfirm()
            }
            .show()
    }

    /**
     *  展示切换账号的弹窗
     *  确定：切换账号
     *  取消：取消登录/账号黑名单底部文案点击，跳转人工客服页面
     */
    internal fun showSwitchAccount(
        activity: Activity,
        message: CharSequence,
        e: GeneralException,
        onSwitchAccount: () -> Unit,
        onCancel: () -> Unit
    ) {
        // Because setDismissOnClick is false, each button dismisses the dialog itself. The
        // contact-support button does not, so the dialog stays open after customer service starts.
        Alert.Builder(activity)
            .setCancelable(false)
            .setMessage(message)
            .setDismissOnClick(false)
            .apply {
                if (!hideSwitchBtn) {
                    setPositiveButton(R.string.lilith_sdk_new_switch_account) { dialog, _ ->
                        dialog.dismiss()
                        onSwitchAccount()
                    }
                }
                // The isPublication check matters only for callers other than handleLoginError,
                // which has already returned in publication builds.
                if (isLoginForbidden(e) && !SDKConfig.isPublication) {
                    setNegativeButton(R.string.lilith_sdk_account_profile_contact_support) { _, _ ->
                        CustomServiceFactory.getInstance()
                            .startCustomerServiceBySdk("login_forbidden")
                    }
                } else {
                    setNegativeButton(R.string.lilith_sdk_cancel_login) { dialog, _ ->
                        dialog.dismiss()
                        onCancel()
                    }
                }
            }
            .show()
    }

    /**
     * 激活账号，
     * 确定，激活账号，如果成功，关闭弹窗并继续登录
     * 取消
     *  未接入统一渠道：展示切换账号按钮，点击触发切换账号逻辑
     *  接入统一渠道：展示取消按钮，点击关闭弹窗并回调登录取消
     * 关闭按钮，点击，关闭弹窗
     */
    private fun showActivateAccount(
        activity: Activity,
        message: CharSequence,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable, IAccountParams) -> Unit,
        onSwitchAccount: () -> Unit,
        onCancel: () -> Unit,
        onReLogin: (() -> Unit)? = null
    ) {
        // lateinit lets the positive-button listener capture alert before it is assigned. The
        // listener can only run after show(), by which time the assignment has happened.
        lateinit var alert: Alert
        alert = Alert.Builder(activity)
            .setCancelable(false)
            .setDismissOnClick(false)
            .setCloseButton(true) {
                // The close button cancels the dialog rather than dismissing it, then reports
                // cancellation to the caller.
                it.cancel()
                onCancel()
            }
            .setMessage(message)
            .setPositiveButton(R.string.lilith_sdk_account_activate) { _, _ ->
                activateAccount(activity, alert, onReLogin, onLoginSuccess, onLoginFail)
            }
            .apply {
                // With a unified channel, the negative button cancels login by passing a -6
                // GeneralException and fresh DomesticAutoLoginParams to onLoginFail. Without one,
                // it switches account unless hideSwitchBtn is set, in which case there is no
                // negative button.
                if (ChannelServiceFactory.getInstance().hasUniChannel()) {
                    setNegativeButton(R.string.lilith_sdk_cancel_login) { dialog, _ ->
                        dialog.dismiss()
                        // 取消登录
                        onLoginFail(
                                GeneralException(
                                    -6,
                                    "login cancel"
                                ), DomesticAutoLoginParams()
                        )

                    }
                } else if (!hideSwitchBtn) {
                    setNegativeButton(
                        R.string.lilith_sdk_new_switch_account
                    ) { dialog, _ ->
                        dialog.dismiss()
                        onSwitchAccount()
                    }
                }
            }
            .show()
    }

    /**
     * Logs in with the params returned by activation. On error those same params are handed to
     * onLoginFail, so the recursive handleLoginError call receives them.
     */
    private fun autoLogin(
        activity: Activity,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable, IAccountParams) -> Unit,
        params: IAccountParams
    ) {
        val loading = activity.showLoading()
        accountService.loginOrRegister(activity, params) {
            // The loading indicator is dismissed before either callback runs.
            loading.dismiss()
            when (it) {
                is CallResult.Success -> onLoginSuccess(it.data)
                is CallResult.Error -> onLoginFail(it.toException(), params)
            }
        }
    }

    /**
     * 激活账号，如果成功，关闭弹窗
     * 未接入统一渠道：
     *   使用返回的登录参数自动登录
     * 接入统一渠道：
     *   重新登录
     */
    private fun activateAccount(
        activity: Activity,
        alert: Alert?,
        onReLogin: (() -> Unit)? = null,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable, IAccountParams) -> Unit
    ) {
        // On failure the activation dialog stays open so the user can retry. Only a toast is
        // shown, and no caller callback runs.
        val loading = activity.showLoading()
        accountService.activeAccount {
            loading.dismiss()
            when (it) {
                is CallResult.Success -> {
                    alert?.dismiss()
                    // With a unified channel no auto-login happens here. Login continues only if
                    // the caller supplied onReLogin.
                    if(ChannelServiceFactory.getInstance().hasUniChannel()){
                        onReLogin?.invoke() //重新登录
                    }else {
                        val params = it.data.loginParams
                        autoLogin(activity, onLoginSuccess, onLoginFail, params)
                    }
                }
                is CallResult.Error -> {
                    Toasts.show(
                        activity,
                        if (it.errCode == 12021) {
                            activity.getString(R.string.lilith_sdk_account_activate_fail)
                        } else {
                            CommonErrorHelper.getErrorTips(activity, it.errCode, it.errMsg)
                        }
                    )
                }
            }
        }
    }

    /**
     * 登录绑定，唤起登录绑定页面，完成绑定后回调登录结果
     */
    private fun showLoginBind(
        activity: Activity,
        params: IAccountParams,
        e: GeneralException,
        onLoginSuccess: (User) -> Unit,
        onLoginFail: (Throwable) -> Unit,
        onLoginCancel: (Throwable) -> Unit,
        onSwitchAccount: (Throwable) -> Unit,
        onLoginBind:((GeneralException) -> Unit)?=null
    ) {
        // Shared through a static field on LoginBindActivity rather than the intent, and
        // overwritten by each bind launch.
        LoginBindActivity.preAuthParams = params
        // Extras are optional. Missing keys give null strings, and canBind and skipPhoneVerify are
        // true only when the stored value is Boolean true.
        val extra = ((e.extra as? ExtraInfo)?.extra)
        val intent = Intent(activity, LoginBindActivity::class.java)
        // The first argument is true for 12010 and false for 12200, the two codes that lead here.
        // The login type's display name has the literal substring in the code removed.
        intent.putExtra(
            "params",
            LoginBindPageArguments(
                    e.errCode == 12010,
                    (extra?.get("loginType") as? LoginType)?.let { it.displayName.toString()?.replace("账号","") },
                    extra?.get("maskPhone") as? String,
                    extra?.get("cryptoPhone") as? String,
                    (extra?.get("canBind") == true),
                    (extra?.get("skipPhoneVerify") == true),
                    extra?.get("phoneToken") as? String
            )
        )
        // On success the user is not taken from the result but read from UserManager. If no user
        // is set, onLoginFail receives ERR_LOGIN_USER_NULL.
        intent.putCallback {
            when (it) {
                is CallResult.Success -> {

                    val user = UserManager.getInstance().currentUser
                    if(user==null){
                        onLoginFail(GeneralException(CommonErrorConstants.ERR_LOGIN_USER_NULL,"user is null"))
                    }else{
                        onLoginSuccess(user)
                    }

                }
                is CallResult.Error -> {
                    // -9 表示调用方主动关闭页面, 直接回调登录失败
                    if (it.errCode == -9) {
                        onLoginFail(it.toException())
                    } else {
                        // Other errors re-enter handleLoginError with the original params, so, for
                        // example, another 12010 posts a fresh bind page.
                        handleLoginError(
                                activity, it.toException(), params, onLoginSuccess, onLoginFail, onLoginCancel, onSwitchAccount,onLoginBind
                        )
                    }

                }
            }
        }
        activity.startActivity(intent)
    }


    /**
     * 获取登录错误提示信息
     */
    internal fun getLoginErrorTips(
        context: Context,
        e: Throwable,
        params: IAccountParams? = null
    ): CharSequence {
        // Returns empty text when no message should show: cancellations, non-GeneralException
        // errors, code 139, and a disabled login type during auto-login.
        if(e is CancellationException){
            return ""  //取消登录不提示
        }
        if (e !is GeneralException) {
            return ""
        }
        if (params is AutoLoginParams && e.errCode == CommonErrorConstants.ERR_LOGIN_TYPE_DISABLED) {
            // A disabled login type during auto-login produces only a warning log naming the type,
            // and callers toast an empty message.
            LLog.w("LoginErrorHelper","login type disabled: ${params.type}")
            return ""
        }
        val extraInfo = (e.extra as? ExtraInfo)?.extra
        // Falls back to 0L when appUid is missing. For example, appUid 12345 gives the linked text
        // "(<account id label> 12345)".
        val appUid = extraInfo?.get("appUid") ?: 0L
        // Built for every code but appended only for 11030 and 11006.
        val uid = makeLinkSpannable(
                "(" + context.getString(R.string.lilith_sdk_account_profile_account_id) + " " + appUid + ")"
        )

        return when (e.errCode) {

            // Code 1 shares its text with 11203.
            1 -> context.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip)

            //海外滑块失败
            139 -> {
                ""
            }
            //研登注册限制
            11001, 11201 -> context.getString(R.string.lilith_sdk_abroad_register_or_login_forbid)

            //3要素
            11010, 11023 -> {
                context.getString(R.string.lilith_sdk_verify_code_fail)
            }

            //账号冻结
            11030 -> {
                // endTime is used only if it is a String. Otherwise the format argument is the
                // empty string.
                val endTime = extraInfo?.get("endTime") as? String
                concat(
                        context.getString(
                                R.string.lilith_sdk_account_activate_content,
                                endTime ?: ""
                        ),
                        uid
                )
            }
            //登录错误
            11401 -> context.getString(R.string.lilith_sdk_abroad_server_lilith_login_valid_failed)

            //统一渠道登录失败
            11406 -> context.getString(R.string.lilith_sdk_third_login_fail)

            //三方手机号校验失败
            11409 -> context.getString(R.string.lilith_sdk_third_phone_verify_failed)

            //账号黑名单/注册失败文案(注册风控)
            11005 -> context.getString(R.string.lilith_sdk_abroad_server_user_register_risk)

            //账号已被永久封禁 .
            11006 -> concat(
                    context.getString(R.string.lilith_sdk_abroad_server_user_forbidden), uid
            )
            //账号已被临时封禁/禁止登陆
            11007 -> context.getString(R.string.lilith_sdk_abroad_server_user_login_risk)
            //短信验证码发送失败
            11008 -> context.getString(R.string.lilith_sdk_send_captcha_fail)

            //ip不能注册或登录错误码
            11202 -> context.getString(
                R.string.lilith_park_sdk_uiless_forbidden_register
            )

            11203 -> context.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip)
            11204 -> context.getString(R.string.lilith_sdk_abroad_login_register_forbid_for_ip)
            else -> {
                // Any code not listed, including the -6 from the activation cancel path, gets the
                // generic text from CommonErrorHelper.
                CommonErrorHelper.getErrorTips(context, e)
            }
        }
    }


}
