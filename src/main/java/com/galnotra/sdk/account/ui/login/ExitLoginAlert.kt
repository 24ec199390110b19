package com.galnotra.sdk.account.ui.login

import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.biz.account_ui.R

/**
 * Asks before the login screen is left with back: confirming finishes the activity (a cancelled
 * login), cancelling keeps the screen. Back callbacks that fragments add later run before this one.
 */
object ExitLoginAlert {
    fun attach(activity: ComponentActivity) {
        activity.onBackPressedDispatcher.addCallback(activity) {
            Alert.Builder(activity)
                .setMessage(R.string.lilith_sdk_exit_login_confirm)
                .setConfirmButton { _, _ -> activity.finish() }
                .setCancelButton()
                .show()
        }
    }
}
