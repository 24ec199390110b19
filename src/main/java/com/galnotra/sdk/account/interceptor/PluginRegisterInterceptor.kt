/*
 * Fills the login and share plugin registries once the SDK lifecycle reaches its configured state.
 * onStateChanged first hands the lifecycle's sdkContext to LoginPluginManager and
 * SharePluginManager, and then registerLoginPlugins puts login types, each mapped to a strategy,
 * into them. Most entries go through registerLoginAndSharePlugins, which writes the same type and
 * class name into both managers. The automatic login strategy is the exception: it is put by class
 * reference and only into the login registry. SDKConfig.isForeign() decides which of two sets of
 * platforms gets registered.
 */
package com.galnotra.sdk.account.interceptor

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.strategy.share.SharePluginManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor

/**
 * Holds no state of its own; everything it registers lives in the managers reached through
 * getInstance() and instance.
 */
class PluginRegisterInterceptor : SDKLifecycleInterceptor {
    /**
     * This is a getter, so each read builds a new one-element array. Configured is the only state
     * this interceptor lists.
     */
    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.Configured)

    /**
     * The data argument is unused. Both managers receive the same sdkContext before
     * registerLoginPlugins runs, so no entry is added before the context is set here.
     */
    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        LoginPluginManager.getInstance().setSDKContext(sdkLifecycle.sdkContext)
        SharePluginManager.instance.setSDKContext(sdkLifecycle.sdkContext)
        registerLoginPlugins()
    }

    /**
     * 注册登录及分享插件
     */
    private fun registerLoginPlugins() {
        //免登录自动登录
        LoginPluginManager.getInstance()
                .put(
                        LoginType.TYPE_AUTO_LOGIN,
                        AutoLoginStrategy::class.java
                )
        //facebook登录插件注册
        registerLoginAndSharePlugins(
                LoginType.TYPE_FACEBOOK_LOGIN,
                "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy"
        )
        // Exactly one branch runs. Foreign builds get facebook plus nine overseas types, eleven
        // entries in all with auto login. Other builds get facebook plus sixteen domestic types,
        // eighteen with auto login, covering both the standalone vendor logins and the unified
        // TYPE_UNI_* variants.
        if (SDKConfig.isForeign()) {
            //国际服
            //快速登录
            registerLoginAndSharePlugins(
                    LoginType.TYPE_QUICK_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.QuickLoginStrategy"
            )
            // google登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_GOOGLE_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy"
            )
            // line登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_LINE_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.line.LineLoginStrategy"
            )
            // google play登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.gps.GooglePlayGamesLoginStrategy"
            )
            // twitter登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_TWITTER_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.twitter.TwitterLoginStrategy"
            )
            //Tiktok登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_TIKTOK_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.tiktok.TikTokLoginStrategyV2"
            )
            //steam登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_STEAM_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.steam.SteamLoginStrategy"
            )
            //discord登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_DISCORD_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.discord.DiscordLoginStrategy"
            )
            //instagram登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_INSTAGRAM_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.instagram.InstagramLoginStrategy"
            )
        } else {
            //包括国内统一登录模式以及独立登录模式
            //微信登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_WECHAT_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy"
            )

            //qq登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_QQ_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy"
            )
            //新浪微博登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_WEIBO_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy"
            )
            //抖音登录插件注册
            registerLoginAndSharePlugins(
                    LoginType.TYPE_DOUYIN_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.douyin.DouYinLoginStrategy"
            )
            /*********************独立模式登录******************/
            //OPPO独立登录
            registerLoginAndSharePlugins(
                    LoginType.TYPE_OPPO_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.oppo.OppoLoginStrategy"
            )
            //荣耀独立登录
            registerLoginAndSharePlugins(
                    LoginType.TYPE_HONOR_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.honor.HonorLoginStrategy"
            )
            //XIAOMI独立登录
            registerLoginAndSharePlugins(
                    LoginType.TYPE_XIAOMI_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.mi.XiaoMiLoginStrategy"
            )
            //VIVO独立登录
            registerLoginAndSharePlugins(
                    LoginType.TYPE_VIVO_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.vivo.VivoLoginStrategy"
            )
            /*********************统一登录******************/
            registerLoginAndSharePlugins(
                    LoginType.TYPE_UNI_HUAWEI,
                    "com.galnotra.sdk.base.strategy.login.uni_huawei.UniHuaWeiLoginStrategy"
            )
            // This entry shares its simple class name with the standalone OPPO entry above, but it
            // uses a different package and key, so only the fully qualified string keeps the two
            // apart. The same holds for the vivo, honor and mi entries below. TYPE_UNI_TAPTAP and
            // TYPE_TAPTAP_LOGIN also map to different classes.
            registerLoginAndSharePlugins(
                    LoginType.TYPE_UNI_OPPO,
                    "com.galnotra.sdk.base.strategy.login.uni_oppo.OppoLoginStrategy"
            )
            registerLoginAndSharePlugins(
                    LoginType.TYPE_UNI_VIVO,
                    "com.galnotra.sdk.base.strategy.login.uni_vivo.VivoLoginStrategy"
            )
            registerLoginAndSharePlugins(
                    LoginType.TYPE_UNI_HONOR,
                    "com.galnotra.sdk.base.strategy.login.uni_honor.HonorLoginStrategy"
            )
            registerLoginAndSharePlugins(
                    LoginType.TYPE_UNI_MI,
                    "com.galnotra.sdk.base.strategy.login.uni_mi.XiaoMiLoginStrategy"
            )
            //TAPTAP
            registerLoginAndSharePlugins(
                    LoginType.TYPE_UNI_TAPTAP,
                    "com.galnotra.sdk.base.strategy.login.uni_taptap.TapTapLoginStrategy"
            )
            //小红书
            registerLoginAndSharePlugins(
                    LoginType.TYPE_XIAOHONGSHU_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.xiaohongshu.XiaoHongShuLoginStrategy"
            )
            //taptap
            registerLoginAndSharePlugins(
                    LoginType.TYPE_TAPTAP_LOGIN,
                    "com.galnotra.sdk.base.strategy.login.taptap.TapTapShareLoginStrategy"
            )
        }
    }

    /**
     * Registers each strategy by its fully qualified class name rather than by a class reference,
     * so this file compiles without those strategy classes. Resolving each name is left to the two
     * managers.
     */
    private fun registerLoginAndSharePlugins(loginType: LoginType, className: String) {
        LoginPluginManager.getInstance().put(loginType, className)
        // Every type passed here is also offered to the share registry under the same key and
        // class name, whether or not that platform is used for sharing.
        SharePluginManager.instance.putShareStrategy(loginType, className)
    }
}
