/*
 * Registers login-type strategy classes by name, gated by the SDK configuration, and creates
 * strategy instances from them later. put runs isShareValid before it loads a class. setSDKContext
 * must be called before getShareStrategy, or getShareStrategy returns null. The companion instance
 * shares one map and one context across all callers.
 */
package com.galnotra.sdk.base.strategy.share

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 分享依赖管理，按类名反射注册分享策略
 */
class SharePluginManager private constructor() {

    companion object {
        private const val TAG = "ShareDependencyManager"

        val instance = SharePluginManager()
    }

    /**
     * Registering a type again replaces its earlier class.
     */
    private val mShareMap = mutableMapOf<LoginType, Class<out BaseLoginStrategy>>()
    private var mSDKContext: SDKContext? = null

    /**
     * Types that fail the configuration check are never stored, so getShareStrategy returns null
     * for them.
     */
    fun put(type: LoginType, className: String) {
        if (isShareValid(type)) {
            putShareStrategy(type, className)
        }
    }

    fun putShareStrategy(type: LoginType?, className: String) {
        try {
            // A class that is not on the classpath throws here and is only logged, so the map is
            // left unchanged.
            val c = Class.forName(className)
            // Guards the cast below. A null type still loads the class but stores nothing.
            if (type != null && BaseLoginStrategy::class.java.isAssignableFrom(c)) {
                mShareMap[type] = c as Class<out BaseLoginStrategy>
            }
        } catch (ignore: Exception) {
            LLog.d(TAG, "there is no $className")
        }
    }

    fun getShareStrategy(activity: Activity?, loginType: LoginType, listener: BaseLoginStrategy.PreLoginListener?): BaseLoginStrategy? {
        // The local copy lets the null check below smart-cast it.
        val sdkContext = mSDKContext
        if (activity == null || sdkContext == null) {
            LLog.e(TAG, "getLoginStrategy: activity or sdkContext is null")
            return null
        }

        return try {
            val c = mShareMap[loginType]
            // A type that was never registered gives null, and any exception thrown while creating
            // the strategy is logged and also returns null.
            if (c != null && BaseLoginStrategy::class.java.isAssignableFrom(c)) {
                BaseLoginStrategy.createStrategy(sdkContext, activity, loginType, c, listener)
            } else {
                null
            }
        } catch (e: Exception) {
            LLog.d(TAG, "getShareStrategy ${e.message}")
            null
        }
    }

    fun isShareValid(loginType: LoginType): Boolean {
        val metaBundle = SDKConfig.readOnlyConfigBundle
        val params = SDKConfig.configParams

        // Null or empty values fail, so a wechatAppId of "" gives false. Weibo and TapTap need
        // both of their values to be non-empty.
        return when (loginType) {
            LoginType.TYPE_FACEBOOK_LOGIN -> metaBundle.containsKey("com.facebook.sdk.ApplicationId")
            LoginType.TYPE_WECHAT_LOGIN -> params.wechatAppId?.let { checkParam(it) } ?: false
            LoginType.TYPE_QQ_LOGIN -> params.qqAppId?.let { checkParam(it) } ?: false
            LoginType.TYPE_WEIBO_LOGIN -> {
                checkParam(params.weiboAppKey) && checkParam(params.weiboRedirectUrl)
            }
            LoginType.TYPE_TAPTAP_LOGIN -> {
                checkParam(params.tapClientId) && checkParam(params.tapClientToken)
            }
            // These four types need no configuration, and any type not listed here is always
            // false.
            LoginType.TYPE_TWITTER_LOGIN,
            LoginType.TYPE_INSTAGRAM_LOGIN,
            LoginType.TYPE_DISCORD_LOGIN,
            LoginType.TYPE_XIAOHONGSHU_LOGIN -> true
            else -> false
        }
    }

    private fun checkParam(param: String?): Boolean {
        return !TextUtils.isEmpty(param)
    }

    fun setSDKContext(sdkContext: SDKContext?) {
        mSDKContext = sdkContext
    }
}
