/*
 * Keeps process-wide account state in one object: the active account's uid, token and login type,
 * plus a forbidden uid, each writable only through the init and clear methods here.
 * refreshUidAndToken works separately: it writes a new uid and token into UserManager's current
 * user and detail and into AutoLoginUtil, and leaves the active fields untouched.
 */
package com.galnotra.sdk.account.base.helper

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.UserDetail
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog

internal object AccountHelper {

    private const val TAG = "AccountHelper"

    // 登录时的当前活动的账号的Token
    var activeAccountAppToken: String? = null
        private set

    // 活动中的账号的id
    var activeAccountAppUid: Long = 0L
        private set

    // 封禁用户的uid
    var forbiddenUserAppUid: Long = 0L
        private set

    // 活动中的账号的登录类型
    var activeAccountLoginType: LoginType? = LoginType.TYPE_NONE
        private set

    fun refreshUidAndToken(appUid: Long?, appToken: String?) {
        // Both values must be non-null; if either is null nothing is updated.
        if (!(appToken == null || appUid == null)) {
            try {
                val userManager = UserManager.getInstance()
                userManager.currentUser?.appToken = appToken
                userManager.currentUser?.appUid = appUid
                // The old detail is read first so its platformID and platformToken carry over into
                // the detail rebuilt from the updated current user; with no previous detail they
                // stay as the constructor leaves them.
                val currentUserDetail: UserDetail? = userManager.currentUserDetail
                val detail = UserDetail(userManager.currentUser)
                if (currentUserDetail != null) {
                    detail.platformID = currentUserDetail.platformID
                    detail.platformToken = currentUserDetail.platformToken
                }
                userManager.currentUserDetail = detail
                AutoLoginUtil.refreshAutoLoginUserToken(appUid, appToken)
            } catch (e: Exception) {
                LLog.e(TAG, "refresh token fail", e)
            }
        }
    }

    fun clearActiveAccountAppUidAndToken() {
        // Login type is left unchanged here.
        activeAccountAppUid = 0L
        activeAccountAppToken = ""
    }

    fun clearUserForbiddenAppUid() {
        forbiddenUserAppUid = 0L
    }

    fun initActiveAccountAppUidAndToken(
        appUid: Long,
        appToken: String?,
        loginType: LoginType?
    ) {
        activeAccountAppUid = appUid
        activeAccountAppToken = appToken
        activeAccountLoginType = loginType
    }

    fun initUserForbiddenAppUid(appUid: Long) {
        forbiddenUserAppUid = appUid
    }
}
