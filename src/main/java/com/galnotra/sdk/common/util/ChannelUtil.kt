/*
 * Resolves this package's distribution channel data and derives values from it. getDapInfo first
 * reads a JSON block stored in the APK through VasDolly by a numeric ID, and falls back to the
 * bundled dap.properties asset when that gives nothing. getForceUpdateUrl and the lazily cached
 * reportName behind isFilter both build on that map. A separate channel string is kept in private
 * shared preferences, written by saveChannelInfo and read by getDAPChannelInfo, independent of
 * getDapInfo.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.tencent.vasdolly.helper.ChannelReaderUtil
import java.util.Properties
import org.json.JSONObject

object ChannelUtil {
    private const val TAG = "ChannelUtil"

    /**
     * 获取当前包渠道信息
     */
    @JvmStatic
    fun getDapInfo(context: Context?): Map<String, String>? {
        // Only foreign builds and a null context return null; failures further down still return a
        // map, which may be empty.
        if (SDKConfig.isForeign) {
            return null
        }
        if (context == null) {
            return null
        }
        val resultMap = HashMap<String, String>()
        try {
            val channelId = ChannelReaderUtil.getStringValueById(context, 0x88115500.toInt())
            // A parsed JSON puts all five keys, with optString giving "" for absent ones, so the
            // map becomes non-empty and is returned. A parse error throws before any put, leaving
            // it empty so the asset is tried.
            if (channelId != null && !channelId.isBlank()) {
                try {
                    val jsonObject = JSONObject(channelId)
                    resultMap["aos_channel"] = jsonObject.optString("aos_channel")
                    resultMap["aos_adid"] = jsonObject.optString("aos_adid")
                    resultMap["game_id"] = jsonObject.optString("game_id")
                    resultMap["sdk_third_media"] = jsonObject.optString("sdk_third_media")
                    resultMap["spreader_id"] = jsonObject.optString("spreader_id")
                    LLog.d(TAG, "getDapInfo vasDolly: $resultMap")
                } catch (e: Exception) {
                    LLog.d(TAG, "getDapInfo: exception ${e.message}")
                }
            }
            if (resultMap.isNotEmpty()) {
                return resultMap
            }

            // A missing asset or load error is caught below, so the returned map can then be empty
            // or partly filled.
            context.assets.open("dap.properties").use { stream ->
                val properties = Properties()
                properties.load(stream)


                resultMap["aos_channel"] = properties.getProperty("aos_channel")
                resultMap["aos_adid"] = properties.getProperty("aos_adid")
                resultMap["game_id"] = properties.getProperty("game_id")

                // These two keys are optional and are added only when the file defines them.
                properties.getProperty("sdk_third_media")?.let {
                    resultMap["sdk_third_media"] = it
                }
                properties.getProperty("spreader_id")?.let {
                    resultMap["spreader_id"] = it
                }
                LLog.d(TAG, "getDapInfo dap.properties: $resultMap")
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getDapInfo: ${e.message}")
        }
        return resultMap
    }

    @JvmStatic
    fun getForceUpdateUrl(version: String): String {
        val dapInfo = getDapInfo(SDKConfig.context)
        var url: String? = null
        val aosAdId = dapInfo?.get("aos_adid")
        if (!aosAdId.isNullOrBlank() && version.isNotBlank()) {
            // Both placeholders are substituted, e.g. template "{version}-{aos_adid}.apk" with
            // version "1.2" and id "77" gives "1.2-77.apk"; a null distributionUrl leaves url
            // null.
            url = SDKConfig.configParams.distributionUrl?.replace("{version}", version)
                ?.replace("{aos_adid}", aosAdId)

        }

        if (url == null) {
            // With no id, a blank version or no template, mainUrl is used, and "" when that is
            // null too.
            return SDKConfig.configParams.mainUrl ?: return ""
        }
        return url

    }

    @JvmStatic
    fun saveChannelInfo(context: Context, channel: String?) {
        val channelPrefs = context.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE)
        // commit writes synchronously; per SharedPreferences a null channel removes the key, after
        // which getDAPChannelInfo returns "".
        channelPrefs.edit().putString("channel", channel).commit()
    }

    @JvmStatic
    fun getDAPChannelInfo(context: Context?): String? {
        if (context == null){
            // A null context yields "" rather than null.
            return ""
        }
        val channelPrefs = context.getSharedPreferences(
            "lilith_dap_channel", Context.MODE_PRIVATE
        )
        val container = channelPrefs.getString("channel", "")
        LLog.d(TAG, "getDAPChannelInfo = $container")
        return container
    }

    /**
     * Computed once on first access and kept afterwards, so a context not yet set at that moment
     * leaves it null for the object's lifetime.
     */
    private val reportName: String? by lazy {
        val dapInfo = getDapInfo(SDKConfig.context)
        val reportName = if (dapInfo != null) {
            dapInfo["sdk_third_media"]
        } else {
            LLog.d(TAG, "getReportName: dap.properties missing")
            null
        }
        reportName?.trim()
    }

    @JvmStatic
    fun isFilter(name: String): Boolean {
        // Returns false only when a non-blank media name other than "default" is configured and
        // equals name exactly, e.g. reportName "abc" with name "abc"; every other case is
        // filtered.
        return TextUtils.isEmpty(reportName) || "default" == reportName || name != reportName
    }
}
