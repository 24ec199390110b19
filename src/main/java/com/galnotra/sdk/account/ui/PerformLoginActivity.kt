package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.os.ResultReceiver
import androidx.lifecycle.lifecycleScope
import com.galnotra.sdk.account.domestic.params.OneKeyLoginParams
import com.galnotra.sdk.account.login.mno.MnoLoginManager
import com.galnotra.sdk.account.ui.bind.Bind
import com.galnotra.sdk.account.ui.login.Login
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode

/**
 * Runs one login for a screen that sits under the one-key auth page: the one-key token
 * ("oneKeyLoginToken") or a third-party type ("loginType"); with "isBind" the token is bound to the
 * current user instead. The outcome goes to the [LoginResultReceiver] in "resultReceiver"
 * (-11 when the user chose to switch account).
 */
// its lifecycle and results reach the login strategies it runs (a third party's sign-in page answers here)
@NotifyLifeCycle
class PerformLoginActivity : BaseActivity() {

    private var receiver: ResultReceiver? = null
    private var done = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        receiver = intent.getParcelableExtra("resultReceiver")
        val token = intent.getStringExtra("oneKeyLoginToken")
        val loginType = intent.getSerializableExtra("loginType") as? LoginType
        if (intent.getBooleanExtra("isBind", false)) {
            if (token == null) return finishWithError(-1, "no token")
            Bind(this, lifecycleScope,
                onBindSuccess = { user, _ -> finishWithUser(user) },
                onBindFail = { e, _ -> finishWithError(e.getErrCode(), e.message) }
            ).bind(OneKeyLoginParams(MnoLoginManager.instance.createAuthParams(token)))
            return
        }
        val login = Login(this, lifecycleScope,
            onLoginSuccess = { user, _ -> finishWithUser(user) },
            onLoginFail = { e, _, _ -> finishWithError(e.getErrCode(), e.message) },
            onLoginCancel = { e, _ -> finishWithError(e.getErrCode(), e.message) },
            onSwitchAccount = { _, _ -> finishWithError(-11, "switch account") },
            // The bind page opened by the error helper reports later through the callbacks above.
            onLoginBind = { e, _ -> LoginResultReceiver.sendError(receiver, e.errCode, e.message) },
            onAuthFail = { e, _ -> finishWithError(e.getErrCode(), e.message) },
        )
        when {
            token != null -> login.login(OneKeyLoginParams(MnoLoginManager.instance.createAuthParams(token)))
            loginType != null -> login.loginThirdParty(loginType)
            else -> finishWithError(-1, "nothing to login")
        }
    }

    private fun finishWithUser(user: User) {
        if (done) return
        done = true
        LoginResultReceiver.sendSuccess(receiver, user)
        finish()
    }

    private fun finishWithError(errCode: Int, errMsg: String?) {
        if (done) return
        done = true
        LoginResultReceiver.sendError(receiver, errCode, errMsg)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!done) {
            done = true
            LoginResultReceiver.sendError(receiver, -1, "cancel")
        }
    }
}
