/*
 * Public entry point for the forum module; each call logs and then delegates to the
 * LilithForumInternal singleton. login exits early when the SDK config already carries a non-blank
 * forumEnvId. Otherwise forumLogin copies the login parameters into the shared Config singleton,
 * applies the language, loads the server URL, stores a version code in preferences and broadcasts
 * a login intent, in that order. The show overloads all funnel into the three-argument form, which
 * cleans its inputs before starting the main activity.
 */
package sh.lilith.lilithforum

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils

import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog

import sh.lilith.lilithforum.common.LilithForumInternal
import sh.lilith.lilithforum.utils.Config
import sh.lilith.lilithforum.utils.LilithForumAPPUtils

object LilithForum {
    /**
     * Only stores the given activity as the base activity; nothing else is set up here.
     */
    @Deprecated("")
    @JvmStatic
    fun init(activity: Activity?) {
        LLog.d("LilithForum: init")
        LilithForumInternal.getInstance().setBaseActivity(activity)
    }

    fun login(param: ForumLoginParam) {
        LLog.d("LilithForum: login $param")
        val forumEnvId = SDKConfig.getConfigParams().forumEnvId
        // Blank counts as absent: a forumEnvId of null, "" or "   " lets the login through, while
        // any visible character makes login a no-op. The internal forumLogin does not make this
        // check.
        if (!forumEnvId.isNullOrBlank()) {
            LLog.d("LilithForum: login check exist forumEnvId return.")
            return
        }
        forumLogin(param)
    }

    @JvmStatic
    fun show(orientationMode: OrientationMode?) {
        LLog.d("LilithForum: show $orientationMode")
        show(null, null, orientationMode)
    }

    @JvmStatic
    fun show(urlStr: String?, orientationMode: OrientationMode?) {
        LLog.d("LilithForum: show urlStr = $urlStr" + " orientationMode = " + orientationMode)
        show(urlStr, null, orientationMode)
    }

    @JvmStatic
    fun show(urlStr: String?, extInfo: String?, orientationMode: OrientationMode?) {
        LLog.d("LilithForum: show urlStr = $urlStr extInfo = $extInfo orientationMode = $orientationMode")
        // An empty or null URL becomes null, so startMainActivity never receives "".
        val target = if (TextUtils.isEmpty(urlStr)) null else urlStr
        var data_warpper: String? = null
        // If extInfo holds only characters up to the space character, the trim yields "" and that
        // empty string is still encoded.
        if (!TextUtils.isEmpty(extInfo)) {
            // Strip leading and trailing whitespace/control characters before encoding
            val trimmedExtInfo = extInfo!!.trim { it <= ' ' }
            data_warpper = LilithForumAPPUtils.encodeString(trimmedExtInfo)
        }
        // A null mode leaves whatever orientation was set by an earlier call in place.
        if (orientationMode != null) {
            LilithForumInternal.getInstance().setOrientationMode(orientationMode)
        }
        LilithForumInternal.getInstance().startMainActivity(target, data_warpper)
    }

    /**
     * 从外部关闭所有的论坛activity页面
     */
    @JvmStatic
    fun hide() {
        LLog.d("LilithForum: hide")
        LilithForumInternal.getInstance().finishAllActivities()
    }

    @JvmStatic
    fun setCallback(callback: LLFCallback?) {
        LLog.d("LilithForum: setCallback")
        LilithForumInternal.getInstance().setCallback(callback)
    }

    @JvmStatic
    fun sendBindResult(context: Context, success: Boolean) {
        LilithForumInternal.getInstance().sendBindResult(context, success)
    }

    /**
     * Fills every Config login field from param before the language, server URL, preference and
     * broadcast steps run.
     */
    internal fun forumLogin(param: ForumLoginParam) {
        LLog.d("LilithForum", "login $param")
        Config.getInstance().envId = param.envId
        Config.getInstance().appId = param.appId
        Config.getInstance().appUid = param.appUid
        Config.getInstance().appToken = param.appToken
        Config.getInstance().roleId = param.roleId
        Config.getInstance().locale = param.locale
        Config.getInstance().isFarLight = param.isFarLight

        // 改变语言
        LilithForumInternal.getInstance().setLanguage()

        // 获取server url
        LilithForumInternal.getInstance().loadServerUrl()

        // 写shared preference
        saveSharedPreference()

        // 发广播
        sendBroadcast()
    }

    /**
     * Writes the forum version code under "version" in a private preferences file named after the
     * package plus ".lilithforum". A missing config value stores 0. A null context skips the write
     * through the safe calls, and any exception is only logged.
     */
    private fun saveSharedPreference() {
        try {
            val context = SDKConfig.getContext()
            val sharedPreferences =
                context?.getSharedPreferences(context.packageName + ".lilithforum", Context.MODE_PRIVATE)
            val editor = sharedPreferences?.edit()
            editor?.putInt(
                "version",
                AndroidResConfig.getConfigValue(context, "lilith_sdk_forum_version_code", 0) ?: 0
            )?.apply()
        } catch (e: Exception) {
            LLog.d("LilithForum", "saveSharedPreference exception", e)
        }
    }

    private fun sendBroadcast() {
        val context = SDKConfig.getContext()
        // The action is the package name plus ".lilithforum.login". With a null context it becomes
        // "null.lilithforum.login", but nothing is sent because the send is also null-safe.
        val intent = Intent(context?.packageName + ".lilithforum.login")
        // Restricting the intent to the app's own package keeps the login broadcast inside this
        // app.
        intent.setPackage(context?.packageName)
        context?.sendBroadcast(intent)
    }

}
