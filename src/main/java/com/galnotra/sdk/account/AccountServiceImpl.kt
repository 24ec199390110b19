/*
 * Acts as one account entry point that implements the login, bind, activation, send-code and
 * account service interfaces together. Login, bind, activation and code sending are passed
 * unchanged to delegate instances held by the object. User, role and config queries read from
 * UserManager, SDKConfig and the login managers. Cancel and password operations go to the domestic
 * or abroad UI helpers, with any callback wrapped by onMainThread; if those calls throw, the error
 * is logged and EmptyTask is returned, so callers still get a Task.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.os.Bundle

import com.galnotra.sdk.account.abroad.Lilith0UIAbroad
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.base.impl.AuthorizationImpl
import com.galnotra.sdk.account.base.impl.BindImpl
import com.galnotra.sdk.account.base.impl.SendCodeImpl
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.Lilith0UIDomestic
import com.galnotra.sdk.account.domestic.impl.ActiveAccountImpl
import com.galnotra.sdk.account.interfaces.account.ActiveAccountResult
import com.galnotra.sdk.account.interfaces.account.BindFailResult
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.account.login.LoginImpl
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

import kotlin.Unit

object AccountServiceImpl : ILogin, IBind, IActiveAccount, ISendCode, AccountService {
    private const val TAG = "AccountService"
    /**
     * LoginImpl is referenced as an object, while the bind, activation and send-code delegates are
     * created once here and reused for every call through this singleton.
     */
    private val loginDelegate: ILogin = LoginImpl
    private val bindDelegate: IBind = BindImpl()
    private val activeAccountDelegate: IActiveAccount = ActiveAccountImpl()
    private val sendCodeDelegate: ISendCode = SendCodeImpl()

   /**
    * Returns the account bound to the current user for the active region. It returns an empty
    * string when there is no user, when the user lacks the matching login type, or when any
    * exception is thrown.
    */
   override fun getLilithBindAccount(): String {
        LLog.d(TAG, "getLilithBindAccount")
        return try {
            val user: User? = UserManager.getInstance().currentUser
            if(user == null){
                return ""
            }
            // With foreign config, the bound email is returned only when the user has
            // TYPE_LILITH_LOGIN; otherwise the bound phone is returned only when TYPE_MOBILE_LOGIN
            // is present. For example, a domestic user with only a third-party login type gets an
            // empty string.
            if(SDKConfig.isForeign()){
                if(!user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)){
                    return ""
                }
                return user.userInfo.bindEmail
            }else{
                if(!user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)){
                    return ""
                }
                return user.userInfo.bindPhone
            }
        } catch (e: Exception) {
            // Failures print the stack trace rather than going through LLog, and the empty string
            // becomes the value of the try expression.
            e.printStackTrace()
            ""
        }
    }

    /**
     * 初始化微博
     * @param activity 当前Activity
     */
    override fun initWeibo(activity: Activity?) {
        try {
            LLog.d(TAG, "initWeibo")
            // Any exception from the Weibo setup is logged and swallowed, so the caller receives
            // no signal that initialization failed.
            Lilith0UIDomestic.initWeibo(activity)
        } catch (e: Exception) {
            LLog.re(TAG, "initWeibo: fail $e")
        }
    }

    override fun getAvailableLoginTypes(): List<LoginType> {
        // Third-party types are returned in the order LoginOrderManager produces.
        return LoginOrderManager.getOrderedThirdPartyLoginTypes()
    }

    override fun getCurrentUser(): User? {
        return UserManager.getInstance().currentUser
    }

    override fun getAutoLoginUser(): User? {
        return UserManager.getInstance().autoLoginUser
    }

    override fun getCachedLoginUsers(): List<User> {
        return UserManager.getInstance().cachedLoginUsers
    }

    override fun getCurrentRoleInfo(): RoleInfo? {
        return UserManager.getInstance().getRoleInfo()
    }

    override fun isForbiddenLoginOrRegister(): Boolean {
        return SDKConfig.getConfigParams().isForbiddenLoginOrRegister
    }

    override fun cancelAccount(name: String?, id: String?, callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            LLog.d(TAG, "cancelAccount, name = $name, id = $id")
            // A null callback stays null and is passed on as null; a non-null callback is wrapped
            // by onMainThread before it is handed to the helper.
            Lilith0UIDomestic.cancelAccount(name, id, callback?.let { it.onMainThread() })
        } catch (e: Exception) {
            LLog.re(TAG, "cancelAccount: fail $e")
            // EmptyTask keeps the non-null Task return even when the UI helper throws.
            EmptyTask
        }
    }

    override fun authorize(
        activity: Activity?,
        loginType: LoginType?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task {
        // A new AuthorizationImpl is created for each request, so no authorization object is
        // shared between calls. Unlike the UI-helper methods, exceptions are not caught here.
        return AuthorizationImpl().authorize(activity, loginType, callback)
    }

    override fun authorize(
        activity: Activity,
        loginType: LoginType,
        action: Int,
        params: Bundle?,
        callback: ResultCallback<AuthorizationParams, Unit>?
    ): Task {
        return AuthorizationImpl().authorize(activity, loginType, action, params, callback)
    }

    override fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            LLog.d(TAG, "changePwd, params = $params")
            // Password change, set and reset all go through Lilith0UIAbroad, with the same
            // callback wrapping and failure handling as cancelAccount.
            Lilith0UIAbroad.changePwd(activity, params, callback?.let { it.onMainThread() })
        } catch (e: Exception) {
            LLog.re(TAG, "changePwd: fail $e")
            EmptyTask
        }
    }

    override fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        return try {
            LLog.d(TAG, "setPwd, params = $params")
            Lilith0UIAbroad.setPwd(activity, params, callback?.let { it.onMainThread() })
        } catch (e: Exception) {
            LLog.re(TAG, "setPwd: fail $e")
            EmptyTask
        }
    }

    override fun forgetPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        return try {
            LLog.d(TAG, "forgetPwd, params = $params")
            Lilith0UIAbroad.forgetPwd(activity, params, callback?.let { it.onMainThread() })
        } catch (e: Exception) {
            LLog.re(TAG, "forgetPwd: fail $e")
            EmptyTask
        }
    }

    override fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult, Unit>?): Task {
        return try {
            // Unlike the password methods, the account value is not logged before the check.
            Lilith0UIAbroad.checkAccount(account, callback?.let { it.onMainThread() })
        } catch (e: Exception) {
            LLog.re(TAG, "checkAccount: fail $e")
            EmptyTask
        }
    }

    override fun presetReqParams(map: Map<String, String>?) {
        // Null or empty maps skip the call to PresetDataManager entirely.
        if (map != null && !map.isEmpty()) {
            PresetDataManager.setPresetData(LLHLogPresetDataType.ACCOUNT, map)
        }
    }


    override fun isLoginValid(loginType: LoginType): Boolean {
        return LoginPluginManager.getInstance().isLoginValid(loginType)
    }

    override fun activeAccount(callback: ResultCallback<ActiveAccountResult, Unit>?): Task {
        // Activation, binding, login and code sending return the delegate's Task directly, with no
        // exception handling or callback wrapping at this layer.
        return activeAccountDelegate.activeAccount(callback)
    }

    override fun bind(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<Unit, BindFailResult>?
    ): Task {
        return bindDelegate.bind(activity, params, callback)
    }

    override fun loginOrRegister(
        activity: Activity?,
        params: IAccountParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        return loginDelegate.loginOrRegister(activity, params, callback)
    }

    override fun sendCode(
        account: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task {
        // Both send-code variants pass type and scene through unchanged. sendCodeByUid identifies
        // the target by an app id and app uid pair instead of an account string.
        return sendCodeDelegate.sendCode(account, type, scene, callback)
    }

    override fun sendCodeByUid(
        appId: String?,
        appUid: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, SendCodeResult>?
    ): Task {
        return sendCodeDelegate.sendCodeByUid(appId, appUid, type, scene, callback)
    }
}
