/*
 * Keeps the Login instance set by configure and runs QR-code login through it. showQRCodeLogin
 * asks AccountNavigator to show the QR page and sets qrLoginShowing to true only if the page was
 * shown. The callback sets the flag back to false on both error and success. On success the result
 * becomes an auto-login user that is passed to the configured Login inside viewModelScope, so the
 * work is cancelled when the view model is cleared. configure must be called before a QR result
 * arrives, otherwise the login is only logged as failed.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.account.ui.login.QRCodeResult
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.SimpleResultCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 登录相关 数据管理
 */
class LoginViewModel : ViewModel() {

    private val TAG = "LoginViewModel"

    private var mLogin: Login? = null
    private val mQRLoginShowing = MutableStateFlow(false)

    /**
     * A read-only view of the flag, so observers cannot change it.
     */
    val qrLoginShowing: StateFlow<Boolean> = mQRLoginShowing

    val login: Login? get() = mLogin

    fun showQRCodeLogin(activity: Activity): Boolean {
        val shown = AccountNavigator.showQRCodeLogin(activity,
            object : SimpleResultCallback<QRCodeResult, Unit>() {
                override fun onError(errCode: Int, errMsg: String, extra: Unit) {
                    LLog.e(TAG, "QRCodeLogin onError. errCode=$errCode, errMsg=$errMsg")
                    // tryEmit on a MutableStateFlow always succeeds, because it never suspends.
                    mQRLoginShowing.tryEmit(false)
                }

                override fun onSuccess(data: QRCodeResult) {
                    LLog.d(TAG, "QRCodeLoginPage onSuccess. data=$data")
                    mQRLoginShowing.tryEmit(false)
                    qrCodeLogin(data)
                }
            }
        )
        // If the page was not shown, the flag keeps its current value.
        if (shown) {
            mQRLoginShowing.tryEmit(true)
        }

        return shown
    }

    private fun qrCodeLogin(data: QRCodeResult): Job = viewModelScope.launch {
        try {
            LLog.d(TAG, "qrCodeLogin. data=$data")
            val deviceToken = data.deviceToken
            val loginType = LoginType.TYPE_AUTO_LOGIN
            val appUid = data.appUid
            val rememberToken = data.rememberToken
            val replaceTips = true
            // Rejects a uid of 0 or a blank device token. For example, appUid=0 logs an error and
            // returns without logging in.
            if (data.appUid == 0L || deviceToken.isBlank()) {
                LLog.e(TAG, "qrCodeLogin param invalid! data=$data")
                return@launch
            }
            // Uses the current time in milliseconds as the last constructor argument.
            val user = AutoLoginUser(
                appUid,
                deviceToken,
                loginType,
                null,
                System.currentTimeMillis(),
            )
            // Copied into a local val so the null check and the call use the same instance.
            val login = mLogin
            if (login != null) {
                login.loginWithAutoLoginUser(user, rememberToken, replaceTips)
            } else {
                LLog.e(TAG, "qrCodeLogin failed! mLogin is null.")
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            LLog.w(TAG, "qrCodeLogin failed! ", e)
        }
    }

    /**
     * Replaces any earlier Login. Nothing here ever clears it.
     */
    fun configure(login: Login) {
        mLogin = login
    }
}
