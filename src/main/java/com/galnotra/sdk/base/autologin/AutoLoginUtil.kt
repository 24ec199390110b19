package com.galnotra.sdk.base.autologin

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The users saved for auto-login, one entry per appUid, kept in the order of their last save: the
 * last entry is the user who logged in last. Two switches go with them: auto-login itself and the
 * list of local accounts; both are on until turned off (logout turns auto-login off).
 */
object AutoLoginUtil {
    private const val TAG = "AutoLoginUtil"
    private const val SP_NAME = "lilith_sdk_auto_login"
    private const val KEY_USERS = "auto_login_users"
    private const val KEY_OLD_USER = "auto_login_user"
    private const val KEY_AUTO_LOGIN_ENABLED = "auto_login_enabled"
    private const val KEY_ACCOUNT_LIST_ENABLED = "login_account_list_enabled"

    private val gson = Gson()

    private val sp: SharedPreferences?
        get() = SDKConfig.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    @Synchronized
    private fun readUsers(): MutableList<AutoLoginUser> {
        val json = sp?.getString(KEY_USERS, null) ?: return mutableListOf()
        return try {
            val type = object : TypeToken<List<AutoLoginUser?>>() {}.type
            gson.fromJson<List<AutoLoginUser?>>(json, type).orEmpty().filterNotNull().toMutableList()
        } catch (e: Exception) {
            LLog.w(TAG, "read auto login users error", e)
            mutableListOf()
        }
    }

    @Synchronized
    private fun writeUsers(users: List<AutoLoginUser>) {
        sp?.edit()?.putString(KEY_USERS, gson.toJson(users))?.apply()
    }

    /**
     * Saves the user as the last one; an entry with the same appUid is replaced.
     */
    @Synchronized
    fun putAutoLoginUser(user: AutoLoginUser?) {
        if (user == null || user.isEmpty) return
        val users = readUsers()
        users.remove(user)
        users.add(user)
        writeUsers(users)
    }

    @Synchronized
    fun getAutoLoginUser(appUid: Long): AutoLoginUser? = readUsers().firstOrNull { it.appUid == appUid }

    @Synchronized
    fun getLastAutoLoginUser(): AutoLoginUser? = readUsers().lastOrNull()

    /**
     * The saved users, the last logged-in first.
     */
    @Synchronized
    fun getReversedAutoLoginUsers(): List<AutoLoginUser> = readUsers().asReversed()

    @Synchronized
    fun deleteAutoLoginUser(user: AutoLoginUser?) {
        if (user == null) return
        val users = readUsers()
        if (users.remove(user)) writeUsers(users)
    }

    @Synchronized
    fun deleteAutoLoginUserByLoginType(type: LoginType?) {
        if (type == null) return
        val users = readUsers()
        if (users.removeAll { it.loginType == type }) writeUsers(users)
    }

    /**
     * Changes the token of the saved user of that appUid, keeping its place in the list.
     */
    @Synchronized
    fun refreshAutoLoginUserToken(appUid: Long, appToken: String?) {
        val users = readUsers()
        val user = users.firstOrNull { it.appUid == appUid } ?: return
        user.appToken = appToken
        writeUsers(users)
    }

    /**
     * The single user saved by the older format, from before the list; null when there is none.
     */
    @Synchronized
    fun getOldAutoLoginUser(): User? {
        val json = sp?.getString(KEY_OLD_USER, null) ?: return null
        return try {
            val old = gson.fromJson(json, AutoLoginUser::class.java)
            if (old == null || old.isEmpty) {
                null
            } else {
                User(old.appUid, old.appToken, old.loginType).apply { name = old.name }
            }
        } catch (e: Exception) {
            LLog.w(TAG, "read old auto login user error", e)
            null
        }
    }

    /**
     * Drops the user of the older format once the same appUid is saved in the list.
     */
    @Synchronized
    fun deleteOldAutoLoginUser(appUid: Long) {
        val json = sp?.getString(KEY_OLD_USER, null) ?: return
        val old = try {
            gson.fromJson(json, AutoLoginUser::class.java)
        } catch (e: Exception) {
            null
        }
        if (old == null || old.appUid == appUid) {
            sp?.edit()?.remove(KEY_OLD_USER)?.apply()
        }
    }

    fun autoLoginEnabled(): Boolean = sp?.getBoolean(KEY_AUTO_LOGIN_ENABLED, true) ?: false

    fun enableAutoLogin() = setFlag(KEY_AUTO_LOGIN_ENABLED, true)

    fun disableAutoLogin() = setFlag(KEY_AUTO_LOGIN_ENABLED, false)

    fun loginAccountListEnabled(): Boolean = sp?.getBoolean(KEY_ACCOUNT_LIST_ENABLED, true) ?: false

    fun enableLoginAccountList() = setFlag(KEY_ACCOUNT_LIST_ENABLED, true)

    fun disableLoginAccountList() = setFlag(KEY_ACCOUNT_LIST_ENABLED, false)

    private fun setFlag(key: String, value: Boolean) {
        sp?.edit()?.putBoolean(key, value)?.apply()
    }
}
