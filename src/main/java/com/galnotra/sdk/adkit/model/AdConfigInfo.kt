package com.galnotra.sdk.adkit.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * 广告配置聚合模型。
 *
 * 注意：
 * - 使用 Gson + optBean 做容错解析，避免运行时异常；
 * - 各子配置缺失或解析失败时使用默认值。
 */
data class AdConfigInfo(
    /** 元信息，通常包含环境信息 */
    val metaInfo: MetaInfoBean = MetaInfoBean(),
    /** 应用信息，包含应用 ID、游戏 ID 等 */
    val appInfo: AppInfoBean = AppInfoBean(),
    /** 打包信息，包含渠道 ID、包名等 */
    val packInfo: PackInfoBean = PackInfoBean(),
    /** Adjust 渠道配置 */
    val adjust: AdjustBean = AdjustBean(),
    /** Appsflyer 渠道配置 */
    val appsFlyer: AppsflyerBean = AppsflyerBean(),
    /** Facebook 渠道配置 */
    val facebook: FacebookBean = FacebookBean(),
    /** Google Adwords 渠道配置 */
    val googleAdword: GoogleAdwordBean = GoogleAdwordBean(),
    /** 广点通渠道配置 */
    val guangDianTong: GuangDianTongBean = GuangDianTongBean(),
    /** 快手渠道配置 */
    val kuaishou: KuaiShouBean = KuaiShouBean(),
    /** TikTok 渠道配置 */
    val tiktok: TikTokBean = TikTokBean(),
    /** TikTok Ads 渠道配置 */
    val tiktokAds: TiktokAdsBean = TiktokAdsBean(),
    /** 字节跳动渠道配置 */
    val toutiao: ToutiaoBean = ToutiaoBean(),
    val douyin: DouYinBean = DouYinBean(),
    /** 上报配置 */
    val report: ReportBean = ReportBean(),
    /** 功能开关配置 */
    val featureSwitch: FeatureSwitchBean = FeatureSwitchBean()
) {
    /**
     * Keys without SerializedName, such as KuaiShouBean.name, are matched by the exact field name,
     * because no naming policy is set.
     */
    companion object {
        /** Gson 实例，不配置字段命名策略（JSON 字段通过 SerializedName 指定） */
        private val mGson = Gson()

        /**
         * 将任意来源对象转为 [AdConfigInfo]；
         * 解析失败或源为 null 时返回 null，对象缺失字段时使用默认值。
         */
        fun fromAny(source: Any?): AdConfigInfo? {
            // A null source gives null, while an empty object gives a fully defaulted instance.
            // Callers can use this to tell the two cases apart.
            if (source == null) return null
            return try {
                // A JSON string passed as source becomes a JSON string primitive rather than an
                // object, so asJsonObject throws and the result is null. Pass a Map or a bean
                // instead. Any source whose tree is not an object, such as a list or a number,
                // also gives null.
                val obj = mGson.toJsonTree(source).asJsonObject
                // Each sub-config is parsed on its own, so a malformed section resets only that
                // section to its default. A payload with none of these keys still gives a fully
                // defaulted object, not null.
                AdConfigInfo(
                    metaInfo = obj.optBean("meta_info", MetaInfoBean()),
                    appInfo = obj.optBean("app_info", AppInfoBean()),
                    packInfo = obj.optBean("pack_info", PackInfoBean()),
                    adjust = obj.optBean("adjust", AdjustBean()),
                    appsFlyer = obj.optBean("appsflyer", AppsflyerBean()),
                    facebook = obj.optBean("facebook", FacebookBean()),
                    googleAdword = obj.optBean("google_adword", GoogleAdwordBean()),
                    guangDianTong = obj.optBean("guang_dian_tong", GuangDianTongBean()),
                    kuaishou = obj.optBean("kuaishou", KuaiShouBean()),
                    tiktok = obj.optBean("tiktok", TikTokBean()),
                    tiktokAds = obj.optBean("tiktok_ads", TiktokAdsBean()),
                    toutiao = obj.optBean("toutiao", ToutiaoBean()),
                    douyin = obj.optBean("douyin", DouYinBean()),
                    report = obj.optBean("report", ReportBean()),
                    featureSwitch = obj.optBean("feature_switch", FeatureSwitchBean())
                )
            } catch (e: Throwable) {
                // Throwable is caught, not just Exception, so errors raised during conversion also
                // end in null instead of propagating.
                null
            }
        }

        /** 容错读取子对象为 bean；非对象或解析失败时返回默认值 */
        private inline fun <reified T> JsonObject.optBean(key: String, default: T): T {
            // A missing key returns null here, and the caller's default is returned as is.
            val el = this[key] ?: return default
            // An explicit JSON null, an array or a primitive under the key is treated the same as
            // a missing key.
            if (!el.isJsonObject) return default
            // Every bean has defaults for all of its parameters, so Kotlin gives it a no-arg
            // constructor. Fields missing from the JSON keep those defaults.
            return try {
                // A type mismatch inside the sub-object, such as text where an Int is expected,
                // fails the whole bean. The entire sub-config then falls back to its default, not
                // just that one field.
                mGson.fromJson(el, T::class.java)
            } catch (e: Throwable) {
                // Returns the same default instance the caller passed in.
                default
            }
        }
    }

    /** 元信息，通常包含环境信息 */
    data class MetaInfoBean(
        /** 环境标识 */
        @SerializedName("environment")
        val environment: String? = null
    )

    /** 应用信息，包含应用 ID、游戏 ID 等 */
    data class AppInfoBean(
        /** 应用 ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null,
        /** 游戏 ID，可能为空 */
        @SerializedName("game_id")
        val gameId: String? = null
    )

    /** 打包信息，包含渠道 ID、包名等 */
    data class PackInfoBean(
        /** 渠道包标识 */
        @SerializedName("channel_id")
        val channelId: String? = null,
        /** 渠道包名 */
        @SerializedName("pack_name")
        val packName: String? = null
    )

    /** Adjust 渠道配置 */
    data class AdjustBean(
        /** Adjust App Secret，可能为空 */
        @SerializedName("app_secret")
        val appSecret: String? = null,
        /** Adjust App Token，可能为空 */
        @SerializedName("app_token")
        val appToken: String? = null
    )

    /** Appsflyer 渠道配置 */
    data class AppsflyerBean(
        /** Appsflyer Dev Key，可能为空 */
        @SerializedName("dev_key")
        val devKey: String? = null
    )

    /** Facebook 渠道配置 */
    data class FacebookBean(
        /** Facebook App ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null,
        /** 邀请链接，可能为空 */
        @SerializedName("app_invite_url")
        val appInviteUrl: String? = null,
        /** Facebook App Secret，可能为空 */
        @SerializedName("app_secret")
        val appSecret: String? = null
    )

    /** Google Adwords 渠道配置 */
    data class GoogleAdwordBean(
        /** 转化 ID（Google Adwords），可能为空 */
        @SerializedName("conversion_id")
        val conversionId: String? = null,
        /** 安装转化标签，可能为空 */
        @SerializedName("label_install")
        val labelInstall: String? = null,
        /** 启动转化标签，可能为空 */
        @SerializedName("label_launch")
        val labelLaunch: String? = null,
        /** 充值转化标签，可能为空 */
        @SerializedName("label_purchase")
        val labelPurchase: String? = null
    )

    /** 广点通渠道配置 */
    data class GuangDianTongBean(
        /** 广点通应用 ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null,
        /** 广点通应用 key，可能为空 */
        @SerializedName("app_key")
        val appKey: String? = null
    )

    /** 快手渠道配置 */
    data class KuaiShouBean(
        /** 快手应用 ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null,
        /** 名称，可能为空 */
        val name: String? = null
    )

    /** TikTok 渠道配置 */
    data class TikTokBean(
        /** TikTok Client Key，可能为空 */
        @SerializedName("client_key")
        val clientKey: String? = null,
        /** TikTok Client Secret，可能为空 */
        @SerializedName("client_secret")
        val clientSecret: String? = null,
        /** OAuth 回调地址，可能为空 */
        @SerializedName("redirect_uri")
        val redirectUri: String? = null
    )

    /** TikTok Ads 渠道配置 */
    data class TiktokAdsBean(
        /** TikTok Ads App ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null
    )

    /** 字节跳动渠道配置 */
    data class ToutiaoBean(
        /** 字节跳动（头条）应用 ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null
    )

    /**抖音配置 */
    data class DouYinBean(
        /** 字节跳动（抖音）应用 ID，可能为空 */
        @SerializedName("app_id")
        val appId: String? = null
    )

    /** 上报配置 */
    data class ReportBean(
        /** 上报开关 */
        @SerializedName("report_trac")
        val reportTrac: Int = 0
    )

    /** 功能开关配置 */
    data class FeatureSwitchBean(
        /** Adjust 上报开关 */
        @SerializedName("report_adjust")
        val reportAdjust: Int = 0,
        /** Adjust-印度 上报开关 */
        @SerializedName("report_adjust_india")
        val reportAdjustIndia: Int = 0,
        /** Appsflyer 上报开关 */
        @SerializedName("report_apps_flyer")
        val reportAppsFlyer: Int = 0,
        /** Facebook 上报开关 */
        @SerializedName("report_facebook")
        val reportFacebook: Int = 0,
        /** Firebase 上报开关 */
        @SerializedName("report_firebase")
        val reportFirebase: Int = 0,
        /** 广点通上报开关 */
        @SerializedName("report_gdt")
        val reportGdt: Int = 0,
        /** 快手上报开关 */
        @SerializedName("report_kuaishou")
        val reportKuaishou: Int = 0,
        /** 字节跳动（头条）上报开关 */
        @SerializedName("report_toutiao")
        val reportToutiao: Int = 0,
        /** Google Adwords 上报开关 */
        @SerializedName("report_adwords")
        val reportAdwords: Int = 0,
        /** PlayPhone 上报开关 */
        @SerializedName("report_play_phone")
        val reportPlayPhone: Int = 0,
        /** 调试模式标识 */
        @SerializedName("is_debug")
        val isDebug: Int = 0,
        /** 充值事件 DAP 数据源配置 */
        @SerializedName("charge_event_dap_datasource")
        val chargeEventDapDatasource: Int = 0
    ) {
        /** 是否向 Adjust-印度 上报（reportAdjustIndia 为 1 时）。 */
        val isAdjustIndiaReport: Boolean
            get() = reportAdjustIndia == 1
    }
}
