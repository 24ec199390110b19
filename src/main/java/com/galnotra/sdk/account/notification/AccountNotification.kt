/*
 * Publishes account events (login, account switch, bind, app-token changes) on the public
 * Observables bus; bind results also go out as a package-scoped broadcast. A login success first
 * passes through showIdentifyIfNeeded: if the user still has to be identified, the identify page
 * is shown instead and no success is sent. A volatile flag records that a success was delivered;
 * after that, AUTO-scene successes and failures are reported as account switches. The object also
 * listens for TYPE_IDENTIFY and then re-runs the success path for the current user as AUTO.
 */
package com.galnotra.sdk.account.notification

import android.content.Intent
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.report.LoginUiFunnel
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ComplicanceMode
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.BroadcastConstants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult

object AccountNotification {

    private const val TAG = "AccountNotification"


    /**
     * Set after the first delivered success and never reset here; volatile so other threads see
     * the write.
     */
    @Volatile
    private var didNotifyLoginSuccess: Boolean = false
    /**
     * Looked up from ServiceManager on every access, not cached.
     */
    private val accountService: AccountService
        get() = ServiceManager.getInstance().require(AccountService::class.java, null)

    enum class LoginScene {
        LOGIN,
        SWITCH_ACCOUNT,
        AUTO
    }

    /**
     * A Kotlin object initializes on first access, so identify events sent before
     * AccountNotification is first used are not observed.
     */
    init {
        Observables.getPublic().addObserver(object : BaseObserver() {

            override fun onUpdate(cmd: Int, data: Array<Any>) {
                if (cmd == BroadcastConstants.TYPE_IDENTIFY) {
                    onIdentify()
                }
            }

            fun onIdentify() {
                // Only domestic or Vietnam builds react; with no current user nothing is sent.
                if (!SDKConfig.isForeign() || SDKConfig.isVietnam()) {
                    val user = accountService.getCurrentUser() ?: return
                    notifyLoginSuccess(LoginScene.AUTO, user)
                }
            }
        })
    }



    /**
     * forceBind=true turns the bind into an AUTO login success for the given user; otherwise a
     * bind event is sent for the current user, and the user argument is not used.
     */
    fun notifyBindSuccess(user: User, type: LoginType, forceBind: Boolean) {
        if (forceBind) {
            notifyLoginSuccess(LoginScene.AUTO, user)
        } else {
            notifyBindSuccess(type)
        }
    }


    /**
     * The bus event carries uid, token or "" if null, type and error 0; without a Context the
     * broadcast is skipped, but the bus event has already gone out.
     */
    fun notifyBindSuccess(loginType: LoginType) {
        val user = AccountServiceFactory.getInstance().getCurrentUser()
        if (user == null) {
            LLog.w(TAG, "notifyBindSuccess: current user is null")
            return
        }

        Observables.getPublic().notifyCmd(
            BroadcastConstants.TYPE_BIND,
            true,
            user.appUid, user.appToken ?: "", loginType, 0
        )

        val context = SDKConfig.getContext() ?: return
        val intent = Intent(BroadcastConstants.getRequiredOutsideAction(context)).apply {
            setPackage(context.packageName)
            putExtra("type", 1001)
            putExtra("success", true)
            putExtra("uid", user.appUid)
            putExtra("token", user.appToken)
            putExtra("login_type", loginType)
        }
        context.sendBroadcast(intent)
    }


    /**
     * With forceBind the failure becomes an AUTO login failure with code -6, and errCode is
     * dropped.
     */
    fun notifyBindFail(type: LoginType, errCode: Int, forceBind: Boolean) {
        if (forceBind) {
            notifyLoginFail(LoginScene.AUTO, type, -6)
        } else {
            notifyBindFail(errCode)
        }
    }


    fun notifyBindFail(errCode: Int) {
        Observables.getPublic().notifyCmd(
            BroadcastConstants.TYPE_BIND,
            false, 0L, "", LoginType.TYPE_NONE, errCode
        )

        val context = SDKConfig.getContext() ?: return
        val intent = Intent(BroadcastConstants.getRequiredOutsideAction(context)).apply {
            setPackage(context.packageName)
            putExtra("type", 1001)
            putExtra("success", false)
        }
        context.sendBroadcast(intent)
    }


    @JvmStatic
    fun notifyAppTokenInvalid() {
        Observables.getPublic().notifyObservers(arrayOf<Any>(BroadcastConstants.TYPE_APP_TOKEN_INVALID))
    }


    /**
     * Ignores a non-positive uid or empty token; payload order is type, appId, uid, token, scene.
     */
    @JvmStatic
    fun notifyAppTokenRefreshed(appUid: Long, appToken: String?, scene: Int) {
        if (appUid <= 0 || appToken.isNullOrEmpty()) return
        Observables.getPublic().notifyObservers(
            arrayOf<Any>(BroadcastConstants.TYPE_APP_TOKEN_REFRESHED, SDKConfig.getConfigParams().appId, appUid, appToken, scene)
        )
    }


    @JvmStatic
    fun notifyCurrentUserAppTokenRefreshed(scene: Int) {
        val user = AccountServiceFactory.getInstance().getCurrentUser()
        if (user == null) {
            LLog.w(TAG, "notifyAppTokenRefreshed: current user is null")
            return
        }
        notifyAppTokenRefreshed(user.appUid, user.appToken, scene)
    }



    /**
     * Take a watcher before a login starts; its aborted turns true once notifyLoginAborted runs
     * later.
     */
    internal fun newLoginAbortWatcher(): LoginAbortSignal.Watcher = LoginAbortSignal.newWatcher()

    internal fun notifyLoginAborted(scene: LoginScene, loginType: LoginType, errCode: Int) {
        // The counter is bumped before the failure goes out, so an observer checking a watcher
        // already sees it aborted.
        LoginAbortSignal.markAborted()
        notifyLoginFail(scene, loginType, errCode)
    }

    fun notifyLoginResult(
        notifySwitchAccount: Boolean,
        notifyOnSuccess: Boolean,
        notifyOnFail: Boolean,
        loginType: LoginType,
        loginResult: CallResult<out User, *>?
    ) {
        val scene = if (notifySwitchAccount)
            LoginScene.SWITCH_ACCOUNT
        else
            LoginScene.LOGIN
        // A null result counts as failure: with notifyOnFail=true and a null loginResult, failure
        // -6 is sent.
        if (notifyOnSuccess && loginResult is CallResult.Success<*>) {
            notifyLoginSuccess(scene, loginResult.data as User)
        }
        if (notifyOnFail && loginResult !is CallResult.Success<*>) {
            notifyLoginFail(scene, loginType, -6)
        }
    }

    /**
     * The loginType argument is used only in the LOGIN branch; the switch branch sends
     * user.loginType.
     */
    fun notifyLoginSuccess(
        scene: LoginScene,
        user: User,
        loginType: LoginType = user.loginType
    ) {
        showIdentifyIfNeeded(user) { doNotifyLoginSuccess(scene, user, loginType) }
    }

    fun notifyLoginFail(scene: LoginScene, loginType: LoginType, errCode: Int) {
        if (scene == LoginScene.SWITCH_ACCOUNT || (scene == LoginScene.AUTO && didNotifyLoginSuccess)) {
            Observables.getPublic().notifyCmd(
                BroadcastConstants.TYPE_SWITCH_ACCOUNT, false, loginType, errCode
            )
        } else {
            Observables.getPublic().notifyCmd(
                BroadcastConstants.TYPE_LOGIN, false, loginType, errCode
            )
        }
        LoginUiFunnel.loginCallbackFailed(errCode)
    }

    /**
     * The if/else is an expression; also runs its side effects after either branch. The switch
     * event carries no IP.
     */
    private fun doNotifyLoginSuccess(
        scene: LoginScene,
        user: User,
        loginType: LoginType = user.loginType
    ) = if (scene == LoginScene.SWITCH_ACCOUNT || (scene == LoginScene.AUTO && didNotifyLoginSuccess)) {
        Observables.getPublic().notifyCmd(
            BroadcastConstants.TYPE_SWITCH_ACCOUNT,
            user.appUid,
            user.appToken ?: "",
            user.loginType
        )
    } else {
        Observables.getPublic().notifyCmd(
            BroadcastConstants.TYPE_LOGIN,
            user.appUid,
            user.appToken ?: "",
            loginType, user.userInfo.ip ?: ""
        )
    }.also {
        // Set only after the event is sent, so the first success itself goes out as LOGIN.
        didNotifyLoginSuccess = true
        LoginUiFunnel.loginCallbackSuccess()
        ImHelper.saveUserInfoForIM(user.appUid)
    }

    /**
     * Three cases show the identify page: Vietnam and unidentified with real-name required;
     * Vietnam, identified but phone unverified with phone check required; domestic and
     * unidentified. Each Vietnam requirement holds from its config flag or VIETNAM compliance
     * mode. Example: a domestic unidentified user gets the page and otherwise is not run.
     */
    private fun showIdentifyIfNeeded(user: User, otherwise: () -> Unit) {
        val vnForceRealname = SDKConfig.getReadOnlyConfigBundle().getBoolean("lilith_sdk_is_vietnam_force_realname", false)
        val vnRealnameRequired = (vnForceRealname || SDKConfig.isComplicanceMode() == ComplicanceMode.VIETNAM)
        val vnForceVerifyPhone = SDKConfig.getReadOnlyConfigBundle().getBoolean("lilith_sdk_is_vietnam_verify_phone", false)
        val vnPhoneVerifyRequired = (vnForceVerifyPhone || SDKConfig.isComplicanceMode() == ComplicanceMode.VIETNAM)
        val showIdentifyForVnRealname = (
                SDKConfig.isVietnam()
                        && !user.userInfo.isIdentified()
                        && vnRealnameRequired
        )
        val showIdentifyForVnPhone = (
                SDKConfig.isVietnam()
                        && user.userInfo.isIdentified()
                        && !user.userInfo.isVietnamPhoneVerify()
                        && vnPhoneVerifyRequired
        )
        val showIdentifyDomestic = (!SDKConfig.isForeign() && !user.userInfo.isIdentified())
        if (showIdentifyForVnRealname || showIdentifyForVnPhone || showIdentifyDomestic) {
            LLog.i(TAG, "showIdentifyIfNeeded: need identify")
            AccountNavigator.showIdentify(null)
        } else {
            LLog.i(TAG, "showIdentifyIfNeeded: no need identify")
            otherwise()
        }
    }
}
