/*
 * Keeps one registry that maps each login type to a strategy class, and decides whether a login
 * type may be offered and built. Classes are registered by name or by Class through put.
 * getLoginStrategy needs a context set beforehand through setSDKContext, gates the type with
 * isLoginValid and then passes the registered class to BaseLoginStrategy.createStrategy. A type
 * counts as enabled through a fixed always-on pair, a uni channel, the LoginOrderManager list or a
 * switch key, tried in that order. Parameter checks then read the read-only config bundle, the
 * config params and the channel service factory.
 */
package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils

import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.channel.ChannelType
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

import java.util.HashMap

/**
 * Singleton: the constructor is private and the only instance is created eagerly in the companion
 * and returned by getInstance.
 */
class LoginPluginManager private constructor() {
    /**
     * Holds at most one class per type; a later successful put for the same type replaces the
     * earlier class.
     */
    private val mLoginMap: MutableMap<LoginType, Class<out BaseLoginStrategy>> =
        HashMap<LoginType, Class<out BaseLoginStrategy>>()
    /**
     * Stays null until setSDKContext is called, and getLoginStrategy returns null for every
     * request while it is null.
     */
    private var mSDKContext: SDKContext? = null

    fun put(type: LoginType, className: String) {
        try {
            // The cast is unchecked because of generic erasure, so a class that does not extend
            // BaseLoginStrategy gets through here and is then dropped by the assignability check
            // in the Class overload.
            val cls = Class.forName(className) as Class<out BaseLoginStrategy>
            put(type, cls)
        } catch (e: ClassNotFoundException) {
            // A missing class is only logged, so the type stays unregistered and getLoginStrategy
            // later returns null for it.
            LLog.d(TAG, "there is no $className")
        }
    }

    fun put(type: LoginType, clazz: Class<out BaseLoginStrategy>) {
        // A class that fails this check is ignored without a log, and any class already registered
        // for the type is kept.
        if (BaseLoginStrategy::class.java.isAssignableFrom(clazz)) {
            mLoginMap[type] = clazz
        }
    }

    fun getLoginStrategy(
        activity: Activity?,
        loginType: LoginType,
        listener: BaseLoginStrategy.PreLoginListener?
    ): BaseLoginStrategy? {
        // Copied into a local so the null check below smart-casts; the mutable property itself
        // cannot be smart-cast.
        val sdkContext = mSDKContext
        if (activity == null || sdkContext == null) {
            LLog.e(TAG, "getLoginStrategy: activity or sdkContext is null")
            return null
        }
        if (!isLoginValid(loginType)) {
            LLog.e(TAG, "getLoginStrategy: loginType is invalid")
            return null
        }
        // An unregistered type yields null here even after it passes isLoginValid.
        val loginClass: Class<out BaseLoginStrategy>? = mLoginMap[loginType]
        return if (loginClass != null && BaseLoginStrategy::class.java.isAssignableFrom(
                loginClass
            )
        ) {
            BaseLoginStrategy.createStrategy(
                sdkContext,
                activity,
                loginType,
                loginClass,
                listener
            )
        } else null
    }

    fun isLoginValid(loginType: LoginType): Boolean {
        // Short-circuits, so the configuration parameters are read only for types that are
        // enabled.
        return isLoginEnabled(loginType) && isLoginParamsValid(loginType)
    }

    /**
     * Types without a branch of their own, such as mobile or email, and a null type fall through
     * to true; the vendor branches return their combined result directly.
     */
    fun isLoginParamsValid(loginType: LoginType?): Boolean {
        val bundle: Bundle = SDKConfig.getReadOnlyConfigBundle()
        val configParmsInfo: ConfigParmsInfo = SDKConfig.getConfigParams()
        when (loginType) {
            LoginType.TYPE_FACEBOOK_LOGIN -> if (!bundle.containsKey("com.facebook.sdk.ApplicationId")) {
                return false
            }
            // Google login needs both the bundle key and a non-empty client id; a failure in
            // either one rejects it.
            LoginType.TYPE_GOOGLE_LOGIN -> if (!bundle.containsKey("com.google.android.gms.version") || !checkParam(
                    configParmsInfo.getGoogleClientId()
                )
            ) {
                return false
            }
            // Douyin is rejected whatever its configuration is.
            LoginType.TYPE_DOUYIN_LOGIN -> return false
            LoginType.TYPE_WECHAT_LOGIN -> if (!checkParam(
                    configParmsInfo.getWechatAppId()
                )
            ) {
                return false
            }
            LoginType.TYPE_QQ_LOGIN -> if (!checkParam(
                    configParmsInfo.getQqAppId()
                )
            ) {
                return false
            }
            LoginType.TYPE_WEIBO_LOGIN -> if (!checkParam(
                    configParmsInfo.getWeiboAppKey()
                ) || !checkParam(configParmsInfo.getWeiboRedirectUrl())
            ) {
                return false
            }
            LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> if (!checkParam(
                    configParmsInfo.getGoogleClientId()
                )
            ) {
                return false
            }
            LoginType.TYPE_TIKTOK_LOGIN -> if (!checkParam(
                    configParmsInfo.getTiktokAppkey()
                ) || !checkParam(configParmsInfo.getTiktokRedirectUri())
            ) {
                return false
            }
            LoginType.TYPE_LINE_LOGIN -> if (!checkParam(
                    configParmsInfo.getLineChannelId()
                )
            ) {
                return false
            }
            LoginType.TYPE_OPPO_LOGIN -> {
                // Needs a valid channel, a non-blank resource value and a matching OPPO brand, all
                // three.
                return (ChannelServiceFactory.getInstance().checkChannelValid()
                        && !AndroidResConfig.getConfigValue(
                        SDKConfig.getContext(),
                        "lilith_sdk_oppo_secret",
                        ""
                    ).isNullOrBlank()
                        && ChannelServiceFactory.getInstance()
                    .checkBrand(ChannelType.OPPO)
                        )
            }
            LoginType.TYPE_HONOR_LOGIN -> {
                return (ChannelServiceFactory.getInstance().checkChannelValid()
                        && !SDKConfig.getConfigParams().getHonorAppId().isNullOrBlank()
                        && !SDKConfig.getConfigParams().getHonorCpId().isNullOrBlank()
                        && ChannelServiceFactory.getInstance()
                    .checkBrand(ChannelType.HONOR))
            }
            LoginType.TYPE_XIAOMI_LOGIN -> {
                return (ChannelServiceFactory.getInstance().checkChannelValid()
                        && ChannelServiceFactory.getInstance()
                    .checkBrand(ChannelType.MI))
            }
            LoginType.TYPE_VIVO_LOGIN -> {
                return (ChannelServiceFactory.getInstance().checkChannelValid()
                        && !AndroidResConfig.getConfigValue(
                        SDKConfig.getContext(),
                        "lilith_sdk_vivo_appid",
                        ""
                    ).isNullOrBlank()
                        && ChannelServiceFactory.getInstance()
                    .checkBrand(ChannelType.VIVO))
            }
            LoginType.TYPE_UNI_HUAWEI, LoginType.TYPE_UNI_HONOR, LoginType.TYPE_UNI_OPPO, LoginType.TYPE_UNI_VIVO, LoginType.TYPE_UNI_MI, LoginType.TYPE_UNI_TAPTAP -> {
                // The TapTap arm returns from the whole function with its own channel, brand and
                // token checks, so brand is only assigned for the five mapped uni types.
                val brand: ChannelType? = when (loginType) {
                    LoginType.TYPE_UNI_TAPTAP -> {
                        return ChannelServiceFactory.getInstance().checkChannelValid()
                                && ChannelServiceFactory.getInstance()
                            .checkBrand(ChannelType.UNI_TAPTAP) && checkParam(
                            configParmsInfo.getTapClientId()
                        ) && checkParam(configParmsInfo.getTapClientToken())
                    }
                    LoginType.TYPE_UNI_HUAWEI -> ChannelType.UNI_HUAWEI
                    LoginType.TYPE_UNI_HONOR -> ChannelType.UNI_HONOR
                    LoginType.TYPE_UNI_OPPO -> ChannelType.UNI_OPPO
                    LoginType.TYPE_UNI_VIVO -> ChannelType.UNI_VIVO
                    LoginType.TYPE_UNI_MI -> ChannelType.UNI_MI
                    else -> null
                }
                // The outer branch admits only the mapped types or TapTap, and TapTap has already
                // returned, so brand is non-null at this point.
                return (ChannelServiceFactory.getInstance().checkChannelValid()
                        && ChannelServiceFactory.getInstance().checkBrand(brand!!))
            }
            else -> {}
        }
        return true
    }

    fun isLoginEnabled(loginType: LoginType): Boolean {
        // Mobile and email are enabled before any channel, order list or switch key is consulted.
        if (loginType == LoginType.TYPE_MOBILE_LOGIN || loginType == LoginType.TYPE_EMAIL_LOGIN) {
            return true
        }
        //Uni channel, login-type can open
        if (ChannelServiceFactory.getInstance().hasUniChannel()) {
            return true
        }

        // When a list exists it overrides the switch keys entirely; for example, with a list of
        // only the mobile type's number, Google is disabled even if its switch key is true.
        val loginOrderList: List<Int>? = LoginOrderManager.getLoginOrderListOrNull()
        if (loginOrderList != null) {
            // Compares the type's numeric loginType value, not the enum itself.
            return loginOrderList.contains(loginType.loginType)
        }

        // Types without a switch key, such as the vendor logins, are disabled unless a uni channel
        // or the order list enables them.
        val key: String? = loginTypeSwitchKeys[loginType]
        return if (key != null) {
            // A missing key reads as false, so a switch must be explicitly true.
            SDKConfig.getReadOnlyConfigBundle().getBoolean(key, false)
        } else false
    }

    fun isModuleValid(loginType: LoginType): Boolean {
        // Checks only that a usable class is registered; enablement and configuration are not
        // considered.
        val loginCls: Class<out BaseLoginStrategy>? = mLoginMap[loginType]
        return loginCls != null && BaseLoginStrategy::class.java.isAssignableFrom(loginCls)
    }

    private fun checkParam(param: String?): Boolean {
        // Null and the empty string fail, while a whitespace-only value passes, unlike the
        // isNullOrBlank checks used for the OPPO, Honor and vivo values.
        return !TextUtils.isEmpty(param)
    }

    fun setSDKContext(sdkContext: SDKContext?) {
        mSDKContext = sdkContext
    }

    companion object {
        private const val TAG = "LoginDependencyManager"
        private val instance = LoginPluginManager()

        fun getInstance(): LoginPluginManager {
            return instance
        }

        /**
         * Switch-key names per type, read from the config bundle by isLoginEnabled; filled once in
         * the companion init block and never changed afterwards.
         */
        private val loginTypeSwitchKeys: MutableMap<LoginType, String> =
            HashMap<LoginType, String>()

        init {
            loginTypeSwitchKeys[LoginType.TYPE_QUICK_LOGIN] =
                "lilith_sdk_switcher_login_quick"
            loginTypeSwitchKeys[LoginType.TYPE_LILITH_LOGIN] =
                "lilith_sdk_switcher_login_lilith"
            loginTypeSwitchKeys[LoginType.TYPE_FACEBOOK_LOGIN] =
                "lilith_sdk_switcher_login_fb"
            loginTypeSwitchKeys[LoginType.TYPE_TIKTOK_LOGIN] =
                "lilith_sdk_switcher_login_tiktok"
            loginTypeSwitchKeys[LoginType.TYPE_GOOGLE_LOGIN] =
                "lilith_sdk_switcher_login_google"
            loginTypeSwitchKeys[LoginType.TYPE_WECHAT_LOGIN] =
                "lilith_sdk_switcher_login_wechat"
            loginTypeSwitchKeys[LoginType.TYPE_QQ_LOGIN] =
                "lilith_sdk_switcher_login_qq"
            loginTypeSwitchKeys[LoginType.TYPE_AUTO_LOGIN] =
                "lilith_sdk_switcher_login_auto"
            loginTypeSwitchKeys[LoginType.TYPE_TWITTER_LOGIN] =
                "lilith_sdk_switcher_login_twitter"
            loginTypeSwitchKeys[LoginType.TYPE_WEIBO_LOGIN] =
                "lilith_sdk_switcher_login_weibo"
            loginTypeSwitchKeys[LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN] =
                "lilith_sdk_switcher_login_google_play_games_services"
            loginTypeSwitchKeys[LoginType.TYPE_STEAM_LOGIN] =
                "lilith_sdk_switcher_login_steam"
        }
    }
}
