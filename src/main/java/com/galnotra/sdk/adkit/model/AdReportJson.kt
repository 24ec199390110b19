/*
 * Splits one reporting config JSON into per-platform lookup tables. The init block runs each
 * section parser once, so every getter returns a value fixed at construction. Each parser reads
 * one top-level key as a sub-object and passes its text to a shared Gson instance. A null input, a
 * missing key or a value Gson cannot map to the declared type leaves only that section empty
 * rather than failing the whole object. The Facebook section alone is kept as raw JSON text.
 */
package com.galnotra.sdk.adkit.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AdReportJson(json: JSONObject?) {

    companion object {
        const val KEY_ADJUST = "adjust"
        const val KEY_FIREBASE = "firebase"
        const val KEY_FACEBOOK = "facebook"
        const val KEY_DOUYIN = "douyin"
        const val KEY_TIKTOK = "tiktok"
        const val KEY_KUAISHOU = "kuaishou"
        const val KEY_APPSFLYER = "appsflyer"
        const val KEY_TOUTIAO = "toutiao"
        const val KEY_GDT = "guangdiantong"
        const val KEY_ALI = "ali"

        /**
         * Created once for the class and reused by every parser below.
         */
        private val gson: Gson = Gson()
    }

    /**
     * Two-level map, e.g. {"adjust":{"pay":{"token":"x1"}}} gives pay -> {token -> x1}.
     */
    private val adjustReportJsonInfoMap: Map<String, Map<String, String>>
    private val fireBaseReportJsonInfoMap: Map<String, String>
    /**
     * Raw text of the facebook object, or an empty string when that key is absent or not an
     * object.
     */
    private val faceBookReportJson: String
    private val appFlyerReportMap: Map<String, String>
    private val kuaishouReportMap: Map<String, String>
    private val tiktokReportMap: Map<String, String>
    private val adChannelMap: Map<String, AdChannelConfig>

    init {
        adjustReportJsonInfoMap = parseAdjust(json)
        fireBaseReportJsonInfoMap = parseFirebase(json)
        faceBookReportJson = parseFacebook(json)
        appFlyerReportMap = parseAppsflyer(json)
        kuaishouReportMap = parseKuaishou(json)
        tiktokReportMap = parseTiktok(json)
        adChannelMap = parseAdChannel(json)
    }

    private fun parseAdjust(json: JSONObject?): Map<String, Map<String, String>> {
        return try {
            val obj = json?.optJSONObject(KEY_ADJUST)?.toString()
            // When json or the key is missing, obj is null and Gson returns null for null text, so
            // the elvis gives an empty map; a leaf that is an object or array instead of a scalar
            // throws and is caught below.
            gson.fromJson(obj, object : TypeToken<Map<String, Map<String, String>>>() {}.type) ?: mapOf()
        } catch (_: Exception) {
            mapOf()
        }
    }

    private fun parseFirebase(json: JSONObject?): Map<String, String> {
        return try {
            val obj = json?.optJSONObject(KEY_FIREBASE)?.toString()
            gson.fromJson(obj, object : TypeToken<Map<String, String>>() {}.type) ?: mapOf()
        } catch (_: Exception) {
            mapOf()
        }
    }

    private fun parseFacebook(json: JSONObject?): String {
        return json?.optJSONObject(KEY_FACEBOOK)?.toString() ?: ""
    }

    private fun parseAppsflyer(json: JSONObject?): Map<String, String> {
        return try {
            val obj = json?.optJSONObject(KEY_APPSFLYER)?.toString()
            gson.fromJson(obj, object : TypeToken<Map<String, String>>() {}.type) ?: mapOf()
        } catch (_: Exception) {
            mapOf()
        }
    }

    private fun parseKuaishou(json: JSONObject?): Map<String, String> {
        return try {
            val obj = json?.optJSONObject(KEY_KUAISHOU)?.toString()
            gson.fromJson(obj, object : TypeToken<Map<String, String>>() {}.type) ?: mapOf()
        } catch (_: Exception) {
            mapOf()
        }
    }

    private fun parseTiktok(json: JSONObject?): Map<String, String> {
        return try {
            val obj = json?.optJSONObject(KEY_TIKTOK)?.toString()
            gson.fromJson(obj, object : TypeToken<Map<String, String>>() {}.type) ?: mapOf()
        } catch (_: Exception) {
            mapOf()
        }
    }

    /**
     * Reads the literal ad_channel key; every AdChannelConfig parameter has a default, so fields
     * missing inside a channel keep them, e.g. {"x":{}} gives enableReport true, enableWhitelist
     * false.
     */
    private fun parseAdChannel(json: JSONObject?): Map<String, AdChannelConfig> {
        return try {
            val obj = json?.optJSONObject("ad_channel")?.toString()
            gson.fromJson(obj, object : TypeToken<Map<String, AdChannelConfig>>() {}.type) ?: mapOf()
        } catch (_: Exception) {
            mapOf()
        }
    }

    /**
     * Getters hand back the maps built in init; the source JSON is never read again.
     */
    fun getAdChannelMap(): Map<String, AdChannelConfig> {
        return adChannelMap
    }

    fun getAdjustReportJsonInfoMap(): Map<String, Map<String, String>> {
        return adjustReportJsonInfoMap
    }

    fun getAppFlyerReportMap(): Map<String, String> {
        return appFlyerReportMap
    }

    fun getFaceBookReportJson(): String {
        return faceBookReportJson
    }

    fun getFireBaseReportJsonInfoMap(): Map<String, String> {
        return fireBaseReportJsonInfoMap
    }

    fun getKuaishouReportMap(): Map<String, String> {
        return kuaishouReportMap
    }

    fun getTiktokReportMap(): Map<String, String> {
        return tiktokReportMap
    }
}
