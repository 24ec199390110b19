package com.galnotra.sdk.core.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 渠道埋点配置
 */
@Deprecated("Use ADKit")
data class ReportAdChannel(
    // 当前 APP 渠道是否支持埋点上报功能
    @SerializedName("enable_report")
    val enableReport: Boolean = true,

    // 是否启用上报白名单
    @SerializedName("enable_whitelist")
    val enableWhitelist: Boolean = false,

    // 上报事件白名单
    @SerializedName("event_list")
    val whiteList: List<String>? = null
) : Serializable
