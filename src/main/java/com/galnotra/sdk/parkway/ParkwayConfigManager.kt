/*
 * requestRemoteThenCache fetches the raw parkway and report configs within a time limit and parses
 * them. It then stores the raw strings per env id in SharedPreferences and returns the parsed
 * pair; getLocalConfig reads the stored strings back through the same parse. shouldUpdateConfig
 * checks the stored timestamp against a one-day window. remoteRequestTimeByEnvId records when each
 * env's request started, and the entry is removed whenever the fetch or the parse fails.
 */
package com.galnotra.sdk.parkway

import android.content.Context
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.core.bean.ParkWayInfo
import com.galnotra.sdk.core.bean.ReportJsonInfo
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * parkway 配置：远端获取、本地缓存与缓存有效期
 */
object ParkwayConfigManager {
    /** A cached config is used without waiting for the network for this long. */
    private const val CACHE_VALID_MILLIS = 24 * 60 * 60 * 1000L

    private val gson = Gson()

    /** The time of the last remote request per env id; a failed request is dropped from it. */
    val remoteRequestTimeByEnvId: MutableMap<String, Long> = ConcurrentHashMap()

    val configValidator = ConfigValidator()

    val localConfigManager = LocalConfigManager()

    class ConfigValidator {
        // The config is stale only when it is more than 86,400,000 ms old, or when it is missing
        // or unreadable. For example, a config saved 25 hours ago gives true and one saved 23
        // hours ago gives false.
        fun shouldUpdate(config: ConfigPair<ParkWayInfo, ReportJsonInfo>?): Boolean =
            config == null || System.currentTimeMillis() - config.timestamp > CACHE_VALID_MILLIS
    }

    /**
     * Keeps the raw configs of each env id in SharedPreferences.
     */
    class LocalConfigManager {
        /**
         * This is null before SDKConfig has a context, so reads return null and saves are dropped.
         */
        private fun prefs() = SDKConfig.getContext()?.getSharedPreferences("lilith_sdk_parkway", Context.MODE_PRIVATE)

        fun getLocalConfig(envId: String): ConfigPair<ParkWayInfo, ReportJsonInfo>? {
            val saved = prefs()?.getString(envId, null) ?: return null
            // Invalid JSON, a missing field or a failed parse makes the cache count as absent
            // instead of throwing.
            return runCatching {
                val json = JSONObject(saved)
                parse(json.getString("parkway"), json.getString("report"), json.getLong("timestamp"), "local")
            }.getOrNull()
        }

        fun saveLocalConfig(envId: String, config: ConfigPair<String, String>) {
            val json = JSONObject()
                .put("parkway", config.parkwayConfig)
                .put("report", config.reportConfig)
                .put("timestamp", config.timestamp)
            // apply writes to disk asynchronously, but the in-memory preferences show the change
            // at once.
            prefs()?.edit()?.putString(envId, json.toString())?.apply()
        }
    }

    /**
     * The cache is read and parsed again on every call.
     */
    fun shouldUpdateConfig(envId: String): Boolean = configValidator.shouldUpdate(localConfigManager.getLocalConfig(envId))

    /**
     * Fetches both configs from the endpoints, caches them and returns them parsed. A time-out
     * throws GetParkwayConfigException "-3".
     */
    suspend fun requestRemoteThenCache(envId: String, from: String, timeout: Long): ConfigPair<ParkWayInfo, ReportJsonInfo> {
        // The start time is recorded before the fetch and removed on each failure below, so it
        // remains only for a request whose result was cached.
        remoteRequestTimeByEnvId[envId] = System.currentTimeMillis()
        val raw = try {
            withTimeout(timeout) {
                ParkwayRemoteConfigManager.getRawConfig(SDKConfig.isForeign, SDKConfig.isFarlight, envId)
            }
        } catch (e: TimeoutCancellationException) {
            remoteRequestTimeByEnvId.remove(envId)
            // withTimeout throws TimeoutCancellationException when the limit passes. It is caught
            // ahead of the general catch, which would also match it, and reported as -3.
            throw GetParkwayConfigException("-3", "$from: timeout after $timeout ms")
        } catch (e: Exception) {
            remoteRequestTimeByEnvId.remove(envId)
            // Other fetch errors are rethrown unchanged.
            throw e
        }
        val parsed = try {
            parse(raw.parkwayConfig, raw.reportConfig, raw.timestamp, raw.tag)
        } catch (e: Exception) {
            remoteRequestTimeByEnvId.remove(envId)
            // A config that Gson can't parse, or that parses to null, is reported as -4, and
            // nothing is cached.
            throw GetParkwayConfigException("-4", "$from: invalid config: ${e.message}")
        }
        // The raw strings are cached only after a successful parse, together with the timestamp
        // the fetch returned.
        localConfigManager.saveLocalConfig(envId, raw)
        return parsed
    }

    private fun parse(parkway: String, report: String, timestamp: Long, tag: String): ConfigPair<ParkWayInfo, ReportJsonInfo> {
        // Gson returns null for empty input; this turns that case into an exception so that
        // callers treat it as invalid.
        val info = gson.fromJson(parkway, ParkWayInfo::class.java) ?: throw IllegalArgumentException("empty parkway config")
        return ConfigPair(info, ReportJsonInfo(report), timestamp, tag)
    }
}
