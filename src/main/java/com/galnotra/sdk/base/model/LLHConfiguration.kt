/*
 * Holds SDK start-up settings: an environment ID, deprecated publisher, area and locale options,
 * two timeouts and the target environment. The init block runs before the body of every secondary
 * constructor. As a result, each instance starts with timeoutWithCache at 500 when
 * SDKConfig.isForeign is true and 200 otherwise, and with timeoutWithoutCache at 10000.
 */
package com.galnotra.sdk.base.model

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import java.util.Locale

/**
 * SDK初始化的配置类
 *
 *
 * envId : 渠道的环境匹配ID
 *
 *
 * publisherType: 游戏发行分发类型
 *
 *
 * [AreaCodeType]
 * 游戏的区域码类型
 *
 *
 *
 * [Locale]
 * 代表语言环境的类
 */
class LLHConfiguration {
    var envId: String = ""

    @Deprecated("setPublisherType is deprecated, use ParkConfig.json instead")
    var publisherType: PublisherType? = null

    @Deprecated("setAreaCodeType is deprecated, use ParkConfig.json instead")
    var areaCodeType: AreaCodeType? = null

    @Deprecated("setLocale is deprecated, use LilithSDK.getInstance().setLocale instead")
    var locale: Locale? = null
    var timeoutWithCache: Long
    var timeoutWithoutCache: Long
    var llHSDKEnvironment: LLHSDKEnvironment = LLHSDKEnvironment.PRODUCTION

    init {
        // isForeign is read once, when the object is built, so an instance created before that
        // flag changes keeps the older timeout.
        timeoutWithCache = if (SDKConfig.isForeign) 500 else 200
        timeoutWithoutCache = 10000
    }

    constructor()

    /**
     * Sets the four given fields; the timeouts and the environment keep the values from init and
     * the declarations.
     */
    constructor(
        publisherType: PublisherType?,
        areaCodeType: AreaCodeType?,
        locale: Locale?,
        envId: String
    ) {
        this.publisherType = publisherType
        this.areaCodeType = areaCodeType
        this.locale = locale
        this.envId = envId
    }

    constructor(envId: String) {
        this.envId = envId
    }

    /**
     * A null option prints as the text null, and the environment prints its enum name.
     */
    override fun toString(): String {
        return "LLHConfiguration{" +
                "envId=" + envId +
                ", publisherType=" + (publisherType?.toString() ?: "null") +
                ", areaCodeType=" + (areaCodeType?.toString() ?: "null") +
                ", locale=" + (locale?.toString() ?: "null") +
                ", timeoutWithCache=" + timeoutWithCache +
                ", timeoutWithoutCache=" + timeoutWithoutCache +
                ", environment=" + llHSDKEnvironment +
                '}'
    }
}
