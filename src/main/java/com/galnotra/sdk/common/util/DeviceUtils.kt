/*
 * Collects device, network, locale, hardware and identifier data for the SDK through static
 * helpers on one object. Many identifiers are read once and kept in private cache fields, so those
 * getters keep returning the first result, empty strings included, for the rest of the process.
 * The advertising id is looked up in three places in turn: a SharedPreferences copy, then an
 * in-memory cache, then a blocking Play services lookup that runs on a one-thread executor when
 * called from the main thread. Emulator checks combine /proc/cpuinfo, Build.MODEL and the ABI read
 * through getprop. Emulators get a random id saved both in SharedPreferences and in a properties
 * file on external storage. getQuickLoginPlayerID and getDecisionId stack these identifiers in a
 * fixed fallback order.
 */
package com.galnotra.sdk.common.util

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.Formatter
import android.view.Surface
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.GPUProbe
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ext.safeLet
import com.galnotra.sdk.check.lib.LilithProtectorCheck
import com.galnotra.sdk.common.callback.DeviceCheckCallback
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.io.Reader
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.Properties
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The caches are plain object fields read and written without locking; only googleAdIdCache and
 * _emulatorScore are marked volatile.
 */
object DeviceUtils {
    private const val TAG = "DeviceUtils"

    /**
     * Built on first access from 32 random hex characters followed by the current epoch
     * milliseconds, then fixed for the life of the process; getAliLogSessionId returns it.
     */
    @Suppress("PrivatePropertyName")
    private val logSessionId: String by lazy {
        getRandomString() + System.currentTimeMillis()
    }

    /**
     * Name suffix and keys of the SharedPreferences file used by getEmulatorCompatUniqueId; the
     * file name is the app package name followed by the suffix.
     */
    private object SPConstants {
        const val SP_NAME_SUFFIX_EMULATOR_RECORD = ".lilith.sdk.emulator"
        const val SP_KEY_EMULATOR_IS_EMULATOR = "is_emulator"
        const val SP_KEY_EMULATOR_UUID = "uuid"
    }

    /**
     * For this cache and the similar ones below it, null means not read yet. An empty value is
     * stored after a failure or a missing permission, and later calls return it without trying
     * again.
     */
    private var deviceIdCache: String? = null

    /**
     * Volatile because the gaidExecutor thread writes it and the main thread reads it in
     * getGoogleAdIdInstantly. It stays null when the lookup finds no id, so a later call tries
     * again. "" after an exception stops further attempts.
     */
    @Volatile
    private var googleAdIdCache: String? = null
    private var dRMIdCache: String? = null
    private var androidIdCache: String? = null
    private var simSerialNumberCache: String? = null
    private var networkOperatorNameCache: String? = null
    private var macCache: String? = null
    private var abiCache: String? = null
    private var abiListCache: List<String?>? = null
    private var modelCache: String? = null
    /**
     * WebView user agent cache; a blank value counts as not read, so a blank result is fetched
     * again on the next call.
     */
    private var ua: String = ""

    /**
     * getDecisionId cache; an empty value is treated as not cached, so the lookup repeats until it
     * finds a non-empty id.
     */
    private var decisionCache = ""

    /**
     * Holds the score from the latest deviceCheck run started by isEmulatorByDeviceCheck, 0 when
     * that check fails.
     */
    @Volatile
    private var _emulatorScore: Int = 0

    /**
     * Matches a single tab, carriage return or line feed; replaceChar strips every such character
     * anywhere in a value.
     */
    private val REPLACE_BLANK: Pattern = Pattern.compile("\\t|\\r|\\n")

    @JvmStatic
    fun replaceChar(str: String?): String {
        // Trims outer whitespace first, then removes every tab, CR and LF inside, e.g. " a\tb\n"
        // becomes "a\tb" after trim and "ab" after replaceAll; a null input returns "", so the
        // result is never null.
        var newStr = str
        if (newStr != null) {
            try {
                if (newStr.isNotEmpty()) {
                    newStr = newStr.trim()
                    val m: Matcher = REPLACE_BLANK.matcher(newStr)
                    if (m.find()) {
                        newStr = m.replaceAll("")
                    }
                }
            } catch (e: Exception) {
                LLog.e(TAG, "replaceChar", e)
            }
        }
        return newStr ?: ""
    }

    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        // Read only once: a null context, a missing READ_PHONE_STATE permission or a thrown
        // exception each cache "", so the permission is checked only until the first call has
        // finished.
        if (deviceIdCache == null) {
            if (context == null) {
                deviceIdCache = ""
                return deviceIdCache
            }

            // takeIf yields null when the permission is not granted, which leads into the
            // empty-result branch.
            if (context.takeIf {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                } == null) {
                deviceIdCache = ""
                return deviceIdCache
            }

            try {
                // The platform can still throw SecurityException here when the app lacks
                // privileged phone access; the catch caches "" in that case.
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                deviceIdCache = replaceChar(tm.deviceId)
            } catch (securityEx: Exception) {
                LLog.d(TAG, "getDeviceId: fail " + securityEx.message)
                deviceIdCache = ""
            }
        }

        return deviceIdCache
    }

    @JvmStatic
    fun getAndroidId(context: Context?): String {
        // A null context returns "" without touching the cache, so a later call that passes a
        // context still reads the real value.
        if (context == null) return ""
        return try {
            if (androidIdCache == null) {
                // ANDROID_ID may come back null; replaceChar turns that into "", which is then
                // cached.
                androidIdCache = replaceChar(
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                )
            }
            androidIdCache ?: ""
        } catch (e: Exception) {
            LLog.e("getAndroidId", e.toString())
            androidIdCache = ""
            androidIdCache ?: ""
        }
    }

    @JvmStatic
    fun getMustDeviceId(context: Context?): String? {
        // getGoogleAdId returns "" rather than null when it finds nothing, which leaves val null
        // and selects DRMId; DRMId is itself "" when it fails. Only a null context returns null.
        if (context == null) {
            return null
        }
        var `val`: String? = null
        try {
            val aid = getGoogleAdId(context)
            if (!TextUtils.isEmpty(aid)) {
                `val` = aid
            }
            if (`val` == null) {
                `val` = DRMId
            }
        } catch (e: Exception) {
            LLog.e("getMustDeviceId", e.toString())
            `val` = ""
        }
        return `val`
    }

    /**
     * 执行设备安全检测，并把检测分值回调给调用方
     *
     * @param context
     * @param deviceCheckCallback
     */
    @JvmStatic
    fun deviceCheck(context: Context?, deviceCheckCallback: DeviceCheckCallback?) {
        // checkScore stays 0 when the context is null or the check throws. The callback is called
        // after the protector check returns, with whatever value the check's lambda has set by
        // then, and the same score goes into a trace log.
        var checkScore = 0
        try {
            context?.let { c ->
                LilithProtectorCheck.check(c.applicationContext) { score ->
                    checkScore = score
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LLog.re("deviceCheck", "checkScore: $e")
        }
        deviceCheckCallback?.checkScore(checkScore)
        LLog.reportTraceLog("deviceCheck", "checkScore: $checkScore")
    }

    @get:JvmStatic
    val DRMId: String
        get() {
            // Computed once: the DRM deviceUniqueId for the fixed scheme UUID below is hashed with
            // SHA-256 and turned into 64 uppercase hex characters. Any failure, including the
            // scheme not being supported on the device, caches "".
            if (dRMIdCache == null) {
                try {
                    val wvUuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
                    val mediaDrm = MediaDrm(wvUuid)
                    val wvId = try {
                        mediaDrm.getPropertyByteArray("deviceUniqueId")
                    } finally {
                        // MediaDrm.close exists from API 28 (P); older releases use release. The
                        // finally frees the instance even when reading the property throws.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mediaDrm.close() else mediaDrm.release()
                    }
                    val hash = MessageDigest.getInstance("SHA-256")
                    hash.update(wvId)
                    val digest = hash.digest()
                    dRMIdCache = bytesToHex(digest)
                } catch (e: Exception) {
                    LLog.d(TAG, "get dRMId fail", e)
                    dRMIdCache = ""
                }
            }
            return dRMIdCache ?: ""
        }

    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        val hexArray = "0123456789ABCDEF".toCharArray()
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so v ushr 4 is 15 and
            // never a negative index.
            val v = (bytes[j].toInt() and 0xFF)
            hexChars[j * 2] = hexArray[v ushr 4]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    @JvmStatic
    fun getGoogleAdId(context: Context?): String? {
        // 先从缓存读
        var value: String? = getGoogleAdIdFromCache(context)
        // 如果缓存没有，直接调用接口获取，保存到缓存并返回
        if (value.isNullOrBlank()) {
            value = getGoogleAdIdInstantly(context)
            if (value != null) {
                //保存在SP
                if (value.isNotBlank()) {
                    val preferences =
                        context?.getSharedPreferences("${context?.packageName}.device_info", Context.MODE_PRIVATE)
                    preferences?.edit()?.putString("google_aid", value)?.apply()
                }
                replaceChar(value)
            } else {
                value = ""
            }
        }
        return value
    }

    /**
     * At most one worker: with a core size of 0 and an unbounded queue, tasks wait in the queue
     * and run one after another on a single thread, which ends after 30 seconds idle.
     */
    private val gaidExecutor: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            0, 1, 30L, TimeUnit.SECONDS, LinkedBlockingQueue()
        )
    }

    /**
     * 只读 SP 缓存，不触发任何获取
     */
    fun getGoogleAdIdFromCache(context: Context?): String {
        // Reads only "google_aid" from the "<package>.device_info" preferences; a null context or
        // a missing entry gives "".
        val preferences =
            context?.getSharedPreferences("${context?.packageName}.device_info", Context.MODE_PRIVATE)
        val value = preferences?.getString("google_aid", "")
        return replaceChar(value)
    }

    /**
     * 异步版本：回调式
     * @param callback 可为 null；回调线程：后台线程
     */
    @JvmStatic
    fun getGoogleAdIdAsync(context: Context?, callback: CommonResultCallback?) {
        // The callback runs on the gaidExecutor thread after any tasks queued before it. Because
        // that thread is not the main thread, getGoogleAdId blocks there on the Play services
        // lookup when nothing is cached.
        gaidExecutor.execute {
            val result = getGoogleAdId(context)
            callback?.onCallback(result)
        }
    }

    /**
     * Set while a fetch started from the main thread is queued or running, so repeated main-thread
     * calls do not queue more fetches. The finally clears it even when the fetch throws.
     */
    private val googleAdIdFetching = AtomicBoolean(false)

    /**
     * 获取谷歌广告ID
     * 主线程只返回内存缓存，缓存为空时在后台线程异步获取；其它线程同步获取
     */
    private fun getGoogleAdIdInstantly(context: Context?): String? {
        if (context == null) return null
        // The main thread must never block on the Play services lookup, so it only reads the
        // memory cache and starts a background fetch.
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (isMainThread) {
            // 1) 如果内存缓存已有结果，直接返回
            if (googleAdIdCache != null) return googleAdIdCache
            // 2) 缓存没完成且没在跑，就开一个异步任务去拿
            if (googleAdIdFetching.compareAndSet(false, true)) {
                gaidExecutor.execute {
                    try {
                        fetchGoogleAdIdBlocking(context)
                    } finally {
                        googleAdIdFetching.set(false)
                    }
                }
            }
            // 3) 本次返回当前缓存值（可能为 null），不阻塞主线程
            return googleAdIdCache
        }
        // Off the main thread the lookup runs on the caller's own thread and can block it.
        return fetchGoogleAdIdBlocking(context)
    }

    /**
     * 同步阻塞获取 GAID（放在后台线程）
     */
    private fun fetchGoogleAdIdBlocking(context: Context?): String? {
        try {
            // Looks up only while the cache is null. A null info object or null ad id leaves the
            // cache null for another try; an exception stores "" and stops further attempts.
            if (googleAdIdCache == null) {
                val infoFromGms = GooglePlayServicesClient
                    .getGooglePlayServicesInfo(context)
                googleAdIdCache = infoFromGms?.gpsAdid?.trim()
                LLog.d(TAG, "getGoogleAdIdInstantly: $googleAdIdCache")
            }
        } catch (e: Exception) {
            LLog.d(TAG, "getGoogleAdIdInstantly fail ${e.message}")
            googleAdIdCache = ""
        }
        return googleAdIdCache
    }

    /**
     * 将系统 Locale 转换成 SDK 支持的语言码
     *
     * @return SDK 语言码
     */
    @JvmStatic
    fun getLilithLanguageCode(locale: Locale): String {
        val localeStr = locale.toString()
        val localeStrLowerCase = localeStr.lowercase(Locale.ROOT)
        var sysLanguage = locale.language
        // Examples: zh_CN gives "zh_CN", zh_HK gives "zh_TW", and zh_CN_#Hans first becomes
        // "zh_TW" and is then turned into "zh_CN" by the "hans" check. pt_BR gives "pt_BR", "in"
        // (Java's legacy code for Indonesian) gives "id", and other languages return
        // locale.language, e.g. en_US gives "en".
        when (locale.language) {
            "zh" -> {
                // Any Chinese locale other than exactly zh_CN starts as zh_TW; only a script tag
                // in the locale string can change it afterwards.
                sysLanguage =
                    if ("zh_CN" == locale.toString()) locale.toString() else "zh_TW"
                if (localeStrLowerCase.contains("hans")) {
                    sysLanguage = "zh_CN"
                }
                if (localeStrLowerCase.contains("hant")) {
                    sysLanguage = "zh_TW"
                }
            }

            "fr" -> if ("fr_FR" == locale.toString()) {
                sysLanguage = "fr"
            }

            "pt" -> if ("BR" == locale.country) {
                sysLanguage = "pt_BR"
            }

            "in" -> sysLanguage = "id"
        }
        LLog.d("lilith", "System language $sysLanguage")
        return sysLanguage
    }

    @JvmStatic
    fun isLimitAdTrackingEnabled(context: Context?): Boolean {
        // Defaults to false; only a non-null flag from the Play services info replaces it, and any
        // exception keeps false.
        var isLimit = false
        if (context != null) {
            try {
                val distClient = GooglePlayServicesClient.getGooglePlayServicesInfo(context)
                val limitTrackingFlagObj = distClient?.isTrackingEnabled()
                if (limitTrackingFlagObj != null) {
                    isLimit = limitTrackingFlagObj
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return isLimit
    }

    @JvmStatic
    fun getSerialNumber(context: Context?): String? {
        try {
            // Cached once. A null context, a missing READ_PHONE_STATE permission or a service of
            // another type gives a null tm and caches "". An exception also ends with "" through
            // the assignment after the catch.
            if (simSerialNumberCache == null) {
                val tm = context?.takeIf {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                }
                    ?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

                simSerialNumberCache = tm?.simSerialNumber ?: ""
            }
            return simSerialNumberCache
        } catch (e: Exception) {
            e.printStackTrace()
        }
        simSerialNumberCache = ""
        return simSerialNumberCache
    }

    @JvmStatic
    fun getDeviceCarrier(context: Context?): String? {
        try {
            // Same permission and caching rules as getSerialNumber; the operator name is also
            // passed through replaceChar.
            if (networkOperatorNameCache == null) {
                val tm = context?.takeIf {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                }?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

                networkOperatorNameCache = replaceChar(tm?.networkOperatorName ?: "")
            }
            return networkOperatorNameCache
        } catch (e: Exception) {
            e.printStackTrace()
        }
        networkOperatorNameCache = ""
        return networkOperatorNameCache
    }

    @JvmStatic
    fun getMacAddress(context: Context?): String? {
        try {
            // A cached value, even "", is returned first; a null context returns null without
            // caching anything.
            if (macCache != null) return macCache
            if (context == null) return null

            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // A null connectionInfo or address caches ""; the value is trimmed but not otherwise
            // cleaned.
            macCache = wifiManager.connectionInfo?.macAddress?.trim() ?: ""
        } catch (e: Exception) {
            LLog.d(TAG, "getMac fail ${e.message}")
            macCache = ""
        }
        return macCache
    }

    @JvmStatic
    fun getNetworkType(context: Context?): String? {
        // NetworkInfo.typeName, such as "WIFI" or "MOBILE"; null when there is no active network
        // or the context is null.
        return context?.let { getNetworkInfo(it)?.typeName }
    }

    @JvmStatic
    fun getNetworkInfo(context: Context?): NetworkInfo? {
        if (context == null) return null
        return try {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo
        } catch (e: Exception) {
            LLog.e(TAG, "getNetworkInfo fail ${e.message}")
            null
        }
    }

    @JvmStatic
    fun getIMSI(context: Context?): String {
        // Not cached: every call checks the permission and reads the subscriber id again; denial
        // or any failure returns "".
        var imsi = ""
        try {
            val tm = context?.takeIf {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            }?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            imsi = replaceChar(tm?.subscriberId ?: "")
        } catch (e: Exception) {
            LLog.e(TAG, "getIMSI fail ${e.message}")
        }
        return imsi
    }

    @JvmStatic
    fun getDeviceType(context: Context?): String? {
        context ?: return null

        // Masks out the screen size bits: LARGE and XLARGE give "tablet", NORMAL and SMALL give
        // "phone", and UNDEFINED gives null.
        return when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_LARGE,
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "tablet"

            Configuration.SCREENLAYOUT_SIZE_NORMAL,
            Configuration.SCREENLAYOUT_SIZE_SMALL -> "phone"

            else -> null
        }
    }

    @get:JvmStatic
    val deviceBrand: String
        get() = replaceChar(Build.BRAND)

    @get:JvmStatic
    val deviceModel: String
        get() {
            if (modelCache == null) {
                // Build.MODEL is read and cleaned once, then served from the cache.
                modelCache = replaceChar(Build.MODEL)
            }

            if (modelCache == null) {
                modelCache = ("")
            }
            return modelCache!!
        }

    @JvmStatic
    fun getLocal(context: Context?): Locale? {
        // Uses the deprecated Configuration.locale, the app's primary locale; null when the
        // context is null.
        return context?.resources?.configuration?.locale
    }

    @JvmStatic
    fun getLocalLanguage(context: Context?): String {
        // Raw language code such as "en", without the mapping done by getLilithLanguageCode.
        return getLocal(context)?.language ?: ""
    }

    @get:JvmStatic
    val systemLanguage: String
        get() {
            // Same mapping as getLilithLanguageCode, but applied to Locale.getDefault() and
            // without the fr case, which would leave the result unchanged anyway.
            val locale = Locale.getDefault()
            val localeStr = locale.toString()
            val localeStrLowerCase = localeStr.lowercase(Locale.ROOT)
            var sysLanguage = locale.language
            when (locale.language) {
                "zh" -> {
                    sysLanguage =
                        if ("zh_CN" == locale.toString()) locale.toString() else "zh_TW"
                    if (localeStrLowerCase.contains("hans")) {
                        sysLanguage = "zh_CN"
                    }
                    if (localeStrLowerCase.contains("hant")) {
                        sysLanguage = "zh_TW"
                    }
                }

                "pt" -> if ("BR" == locale.country) {
                    sysLanguage = "pt_BR"
                }

                "in" -> sysLanguage = "id"
            }
            LLog.d("lilith", "System language $sysLanguage")
            return sysLanguage
        }

    @JvmStatic
    val OSVersion: String
        get() = replaceChar(Build.VERSION.RELEASE)

    @JvmStatic
    val timezoneName: String?
        get() = TimeZone.getDefault()?.displayName

    /**
     * Used by readPropInstantly to read a single property by passing its name.
     */
    private const val GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"

    /**
     * Returns the text after the first line shaped like "Hardware : X", in any letter case and
     * with optional spaces around the colon. Returns null when no line matches or reading fails;
     * use closes the reader.
     */
    private fun readCPUHardWareFromReader(pReader: Reader?): String? {
        if (pReader == null) {
            return null
        }
        try {
            BufferedReader(pReader).use { input ->
                var line: String?
                while (input.readLine().also { line = it } != null) {
                    var p = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)")
                    var m = p.matcher(line)
                    if (m.matches()) {
                        return m.group(1)
                    }
                }
            }
        } catch (e: Exception) {
            LLog.e(TAG, "readCPUHardWareFromReader fail ${e.message}")
        }

        return null
    }

    /**
     * Checks each line against Hardware, then "model name", then "Processor", so the earliest
     * matching line in the input wins. For example, a "Processor : X" line above the Hardware line
     * gives X. Only the Processor pattern is case-sensitive, and "model name" must have exactly
     * one whitespace character between the words.
     */
    private fun readCPUModelFromReader(pReader: Reader?): String? {
        if (pReader == null) {
            return null
        }
        try {
            BufferedReader(pReader).use { input ->
                var line: String?
                while (input.readLine().also { line = it } != null) {
                    var p = Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)")
                    var m = p.matcher(line)
                    if (m.matches()) {
                        return m.group(1)
                    }
                    p = Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)")
                    m = p.matcher(line)
                    if (m.matches()) {
                        return m.group(1)
                    }
                    p = Pattern.compile("Processor\\s*:\\s*(.*)")
                    m = p.matcher(line)
                    if (m.matches()) {
                        return m.group(1)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            LLog.e(TAG, "readCPUModelFromReader fail ${e.message}")
        }

        return null
    }

    @get:JvmStatic
    val CPUModel: String?
        get() {
            // Reads the file directly; null when it is missing, unreadable or has no matching
            // line.
            val cpuinfoFile = File("/proc/cpuinfo")
            var rst: String? = null
            if (cpuinfoFile.exists()) {
                rst = try {
                    val fileReader = FileReader(cpuinfoFile)
                    readCPUModelFromReader(fileReader)
                } catch (e: java.lang.Exception) {
                    LLog.e(TAG, "cPUModel fail ${e.message}")
                    null
                }
            }
            return rst
        }

    @get:JvmStatic
    val CPUHardWareName: String?
        get() = try {
            // Same data read through a cat child process; the process is destroyed in finally once
            // reading ends.
            val process = Runtime.getRuntime().exec("cat /proc/cpuinfo")
            try {
                readCPUHardWareFromReader(InputStreamReader(process.inputStream))
            } finally {
                process.destroy()
            }
        } catch (e: Exception) {
            LLog.e(TAG, "cPUHardWareName fail ${e.message}")
            null
        }

    @get:JvmStatic
    val CPUModelStrictly: String?
        get() = try {
            // Tried first by isEmulator, which falls back to CPUModel when this is empty.
            val process = Runtime.getRuntime().exec("cat /proc/cpuinfo")
            try {
                readCPUModelFromReader(InputStreamReader(process.inputStream))
            } finally {
                process.destroy()
            }
        } catch (e: Exception) {
            LLog.e(TAG, "cPUModelStrictly fail ${e.message}")
            null
        }

    @get:JvmStatic
    @Suppress("unused")
    val totalMemorySize: Long
        get() {
            // Returns MemTotal from /proc/meminfo in kB, e.g. "MemTotal:  3882100 kB" gives
            // 3882100. Returns 0 when the file or the line is missing or parsing fails.
            val memInfoFile = File("/proc/meminfo")
            if (!memInfoFile.exists()) {
                return 0
            }
            try {
                BufferedReader(FileReader(memInfoFile)).use { input ->
                    var line: String?
                    while (input.readLine().also { line = it } != null) {
                        val p = Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]")
                        val m = p.matcher(line)
                        if (m.matches()) {
                            val totalMemory = m.group(1)
                            return totalMemory.toLong()
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                LLog.e(TAG, "totalMemorySize fail ${e.message}")
            }

            return 0
        }


    /**
     * Anchored regexes matched against the whole CPU string; a match means a desktop CPU name.
     */
    private val DESKTOP_CPU_PATTERNS = arrayOf(
        "^Genuine.*$", "^Intel\\(R\\)\\s+Core\\(TM\\).*$"
    )
    /**
     * Compared with Build.MODEL for whole-string equality, ignoring case, not as substrings.
     */
    private val EMULATOR_MODELS = arrayOf(
        "virtual machine", "Shouyoudao",
    )

    /**
     * 判断是否是模拟器。
     *
     * CPU 信息匹配桌面 CPU、设备型号匹配已知的模拟器型号，或 ABI 为 x86 系列时，视为模拟器。
     *
     * @return true为模拟器
     */
    @Deprecated("Use isEmulatorByDeviceCheck instead")
    @get:JvmStatic
    @Suppress("unused")
    val isEmulator: Boolean
        get() {
            // With no CPU name at all, the method returns false before the model or ABI checks
            // run. Otherwise it tests a desktop CPU pattern, then a known emulator model, then any
            // ABI containing "x86", which also covers "x86_64".
            val cpuModel = CPUModelStrictly
            val abi = retrieveDeviceAbi()
            val cpuModelInfo = if (TextUtils.isEmpty(cpuModel)) CPUModel else cpuModel
            if (TextUtils.isEmpty(cpuModelInfo)) {
                return false
            }
            for (pattern in DESKTOP_CPU_PATTERNS) {
                val p = Pattern.compile(pattern)
                if (cpuModelInfo != null && p.matcher(cpuModelInfo).matches()) {
                    return true
                }
            }
            val deviceModel = Build.MODEL
            for (pattern in EMULATOR_MODELS) {
                if (pattern.equals(deviceModel, true)) {
                    return true
                }
            }
            return abi != null && abi.isNotEmpty() && abi.contains("x86")
        }

    @get:JvmStatic
    val isEmulatorByDeviceCheck: Boolean
        get() {
            // deviceCheck is called on the current thread and its callback stores the score; the
            // time for the whole check is logged. A score of 5 or more counts as an emulator: 5
            // gives true, 4 gives false, and a failed check reports 0, which gives false.
            val s = System.currentTimeMillis()
            deviceCheck(SDKConfig.context) { score: Int ->
                _emulatorScore = score
            }
            val consuming = System.currentTimeMillis() - s
            LLog.d(TAG, "[isEmulatorByDeviceCheck] thread: ${Thread.currentThread()}, score: $_emulatorScore, duration: $consuming")
            return _emulatorScore >= 5
        }

    /**
     * Path of the properties file holding emulator_uuid, under the external storage root rather
     * than app-private storage.
     */
    private fun getSDCardEmulatorUUIDRecordPath(): String {
        // 不变特征：SD卡目录
        return (Environment.getExternalStorageDirectory().path
                + "/.lilith_sdk_config/lilith_sdk_emulator.properties")
    }

    private const val EMULATOR_UUID_KEY = "emulator_uuid"
    /**
     * Path of a second properties file under the same directory, keyed by ODD_DEVICE_UUID_KEY.
     */
    private fun getSDCardOddDeviceUUIDRecordPath(): String {
        // 不变特征：SD卡目录
        return (Environment.getExternalStorageDirectory().path
                + "/.lilith_sdk_config/lilith_sdk_odd_device.properties")
    }

    private const val ODD_DEVICE_UUID_KEY = "odd_device_uuid"

    /**
     * 获取模拟器数据的兼容UUID。
     *
     * 非模拟器直接返回Android ID；
     * 模拟器依次从SP、SD卡文件中读取，都读取不到时生成新的UUID，并写回SP和SD卡文件。
     *
     * @param context context
     * @return UUID，context为空时返回null
     */
    @JvmStatic
    fun getEmulatorCompatUniqueId(context: Context?): String? {
        if (context == null) {
            return null
        }
        // isEmulator runs the CPU, model and ABI checks again on every call, including child
        // processes. Real devices simply get the Android ID.
        return if (!isEmulator) {
            LLog.i(TAG, "is not emulator")
            /** 非模拟器，直接返回AndroidId */
            getAndroidId(context)
        } else {
            LLog.i(TAG, "is emulator")
            val preference = context.getSharedPreferences(
                context.packageName + SPConstants.SP_NAME_SUFFIX_EMULATOR_RECORD,
                Context.MODE_PRIVATE
            )
            var emulatorUUID: String? = null
            /** 从SP中读取 */
            if (preference != null && preference.getBoolean(
                    SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, false
                )
            ) {
                emulatorUUID = preference.getString(SPConstants.SP_KEY_EMULATOR_UUID, null)
                LLog.i(TAG, "load from sp emulatorUUID $emulatorUUID")
            }
            if (emulatorUUID.isNullOrEmpty()) {
                /** SP中无，则读取sd卡 */
                val propertiesFromFile = FileUtils.loadPropertiesFromFile(getSDCardEmulatorUUIDRecordPath())
                if (propertiesFromFile != null) {
                    val cacheUUID = propertiesFromFile.getProperty(EMULATOR_UUID_KEY)
                    if (cacheUUID != null) {
                        emulatorUUID = cacheUUID.ifEmpty { null }
                        if (emulatorUUID != null) {
                            LLog.i(TAG, "load emulatorUUID $emulatorUUID")
                            preference?.edit()?.putBoolean(SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, true)
                                ?.putString(SPConstants.SP_KEY_EMULATOR_UUID, emulatorUUID)?.apply()
                        }
                    }
                }
            }
            if (emulatorUUID.isNullOrEmpty()) {
                /** 全都获取不到，自己生成一个 */
                emulatorUUID = genetateEmulatorUUID()
                preference?.edit()?.putBoolean(SPConstants.SP_KEY_EMULATOR_IS_EMULATOR, true)
                    ?.putString(SPConstants.SP_KEY_EMULATOR_UUID, emulatorUUID)?.apply()
                val properties = Properties()
                properties.put(EMULATOR_UUID_KEY, emulatorUUID)
                FileUtils.exportPropertiesToFile(properties, getSDCardEmulatorUUIDRecordPath(), false)
                LLog.i(TAG, "generate EmulatorUUID  $emulatorUUID")
            }
            return emulatorUUID
        }
    }

    /**
     * One SecureRandom instance shared by both id generators.
     */
    private val RANDOM_SEED = SecureRandom()

    private fun genetateEmulatorUUID(): String {
        // 10 random bytes give 20 uppercase hex characters, so the whole id is 24 characters:
        // "EMU-" then 20 characters from 0-9 and A-F.
        val bytes = ByteArray(10)
        RANDOM_SEED.nextBytes(bytes)
        val uuid = StringBuilder("EMU-")
        for (i in bytes.indices) {
            uuid.append(byteToHexString(bytes[i]))
        }
        return uuid.toString()
    }

    /**
     * Same format as genetateEmulatorUUID, with the prefix "LLH-".
     */
    private fun genetateOddDeviceUUID(): String {
        val bytes = ByteArray(10)
        RANDOM_SEED.nextBytes(bytes)
        val uuid = StringBuilder("LLH-")
        for (i in bytes.indices) {
            uuid.append(byteToHexString(bytes[i]))
        }
        return uuid.toString()
    }

    /**
     * Only the first 16 entries can be reached from byteToHexString, because both indexes are
     * masked to 0..15.
     */
    private val UPPER_CASE_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
        'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    )

    private fun byteToHexString(bt: Byte): String {
        // Shifting and then masking gives the high nibble even for negative bytes: -1 shr 4 is -1,
        // and -1 and 0xf is 15, so byte -1 yields "FF".
        return String(charArrayOf(UPPER_CASE_DIGITS[(bt.toInt() shr 0x4) and 0xf], UPPER_CASE_DIGITS[bt.toInt() and 0xf]))
    }

    /**
     * 获取设备CPU架构信息。当应用指定的ABI与设备不兼容时，调用System.loadLibrary会抛出UnsatisfiedLinkError。
     *
     * @return CPU架构信息，如果获取失败则返回空字符串
     */
    @JvmStatic
    fun retrieveDeviceAbi(): String {
        // Uses ro.product.cpu.abi first; if that is blank, the first entry of
        // ro.product.cpu.abilist; "" when neither is present.
        val abi = deviceAbi
        if (!abi.isNullOrBlank()) return deviceAbi
        val abiList = deviceAbiList
        return abiList?.firstOrNull() ?: ""
    }

    @get:JvmStatic
    val deviceAbi: String
        get() {
            // Read once, trimmed and lower-cased; a missing property caches "" and is never read
            // again.
            if (abiCache == null) {
                abiCache = SystemProperties.read("ro.product.cpu.abi")?.trim()
                    ?.lowercase(Locale.getDefault()) ?: ""
            }
            return abiCache ?: ""
        }

    private val deviceAbiList: List<String?>?
        get() {
            if (abiListCache == null) {
                // Splits the comma list, e.g. "arm64-v8a,armeabi-v7a,armeabi" gives three entries;
                // a missing property caches an empty list.
                abiListCache = SystemProperties.read("ro.product.cpu.abilist")?.split(",")?.map {
                    it.trim().lowercase(Locale.getDefault())
                } ?: emptyList()
            }
            return abiListCache
        }

    object SystemProperties {
        @JvmStatic
        fun read(propName: String): String? {
            // Each call runs getprop with no argument through a shell and parses every "[key]:
            // [value]" line into a map that lives only for this call. For example,
            // "[ro.product.cpu.abi]: [arm64-v8a]" maps that key to "arm64-v8a".
            val map: MutableMap<String?, String?> = HashMap()
            var shExe = "/system/bin/sh"
            val shellEx = File("/system/bin/sh")
            // Falls back to "sh" found through PATH when /system/bin/sh is missing or not
            // executable.
            if (!shellEx.exists() || !shellEx.canExecute()) {
                shExe = "sh"
            }
            // Group 1 needs at least one character, so lines with an empty key are skipped; group
            // 2 may be empty.
            val pat: Pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]")
            val exec = try {
                Runtime.getRuntime().exec(arrayOf(shExe, "-c", "getprop"))
            } catch (e: Exception) {
                LLog.i(TAG, "read fail", e)
                null
            }

            if (exec != null) {
                try {
                    BufferedReader(InputStreamReader(exec.inputStream)).use { indexReader ->
                        var lineStr: String?
                        while ((indexReader.readLine().also { lineStr = it }) != null) {
                            lineStr?.let { line ->
                                val matcher: Matcher = pat.matcher(line.trim())
                                if (matcher.find()) {
                                    safeLet(matcher.group(1), matcher.group(2)) { k, v ->
                                        map[k.trim()] = v.trim()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    LLog.i(TAG, "read fail", e)
                } finally {
                    // The getprop process is destroyed after reading, whether reading succeeded or
                    // not.
                    exec.destroy()
                }
            }
            // A key that is present with an empty value returns "" without the fallback; only an
            // absent key runs getprop with the name directly.
            return if (map.containsKey(propName)) {
                map[propName]
            } else {
                val result = readPropInstantly(propName)
                var rst: String? = null
                if (result != null) {
                    val trimmed = result.trim()
                    map[propName] = trimmed
                    rst = trimmed
                }
                rst
            }
        }

        private fun readPropInstantly(propName: String): String? {
            var process: Process? = null
            try {
                // Error output is merged into the same stream, and only the first output line is
                // returned.
                process = ProcessBuilder().command(GETPROP_EXECUTABLE_PATH, propName)
                    .redirectErrorStream(true)
                    .start()
                BufferedReader(InputStreamReader(process.getInputStream())).use { reader ->
                    return reader.readLine()
                }
            } catch (e: java.lang.Exception) {
                LLog.i(TAG, "readPropInstantly fail", e)
                return null
            } finally {
                process?.destroy()
            }
        }
    }

    @JvmStatic
    fun getCbtPackageName(): String {
        return try {
            // `!!` turns a null package name into an exception, which the catch maps to "".
            SDKConfig.getConfigParams().getPackName()!!
        } catch (e: Exception) {
            LLog.i(TAG, "getCbtPackageName fail", e)
            ""
        }
    }

    @JvmStatic
    fun getCbtPackageName(context: Context?): String {
        return getCbtPackageName()
    }

    @JvmStatic
    fun logicalPackageName(): String {
        return getCbtPackageName()
    }


    /**
     * 获取设备RAM总计
     */
    @JvmStatic
    fun getTotalRAM(context: Context): String {
        // Formatted with Formatter.formatFileSize, so the result is a human-readable,
        // locale-dependent string, not a byte count; getSystemMemory returns the raw bytes.
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        return Formatter.formatFileSize(context, memInfo.totalMem)
    }

    /**
     * 获取设备可用RAM
     */
    @JvmStatic
    fun getAvailableRAM(context: Context): String {
        // Same as getTotalRAM but reports availMem, the memory currently available.
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        return Formatter.formatFileSize(context, memInfo.availMem)
    }

    @JvmStatic
    val isHarmonyOS: Boolean
        get() = try {
            // Looks up a vendor BuildEx class by reflection, invokes its getOsBrand with the class
            // object as receiver, and compares the result with "harmony". Any Throwable, such as
            // the class being absent, gives false.
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            "harmony" == buildExClass.getMethod("getOsBrand").invoke(buildExClass)
        } catch (t: Throwable) {
            false
        }

    /**
     * 获取角色ID
     */
    @JvmStatic
    fun getQuickLoginPlayerID(): String {
        // Fallback order: getEmulatorCompatUniqueId (the Android ID on real devices), then
        // getMustDeviceId when that is empty, then the stored random id from getQuickLoginUUID.
        // Any exception returns "".
        val playId: String? // 用户id
        try {
            playId = getEmulatorCompatUniqueId(SDKConfig.context)
            if (TextUtils.isEmpty(playId)) {
                val mustDeviceId = getMustDeviceId(SDKConfig.context)
                if (!TextUtils.isEmpty(mustDeviceId)) {
                    return mustDeviceId.toString()
                }
            }
            if (TextUtils.isEmpty(playId)) {
                return getQuickLoginUUID()
            }
        } catch (e: java.lang.Exception) {
            LLog.d(TAG, "getQuickLoginPlayerID: $e")
            return ""
        }

        return playId.toString()
    }

    @JvmStatic
    fun getQuickLoginUUID(): String {
        // Generated once as 32 hex characters and stored under quick_login_uuid through SPUtil; an
        // empty stored value counts as absent and is replaced.
        var uuid: String? = SPUtil.getString(QUICK_LOGIN_UUID, "")
        if (uuid.isNullOrEmpty()) {
            uuid = null
        }
        if (uuid == null) {
            // 不存在，生成一个随机的uuid
            uuid = getStringRandom(32)
            SPUtil.put(QUICK_LOGIN_UUID, uuid)
        }
        return uuid.toString()
    }

    private const val QUICK_LOGIN_UUID = "quick_login_uuid"

    @JvmStatic
    fun getStringRandom(length: Int): String {
        // The UUID text without dashes has 32 hex characters, so lengths above 32 return "", and
        // length 8 gives the first 8 characters. A negative length makes substring throw, and the
        // catch returns the current epoch millis as text instead.
        if (length > 32) {
            return ""
        }
        var `val` = ""
        return try {
            val uuid = UUID.randomUUID().toString().replace("-".toRegex(), "")
            `val` = uuid.substring(0, length)
            `val`
        } catch (e: Exception) {
            e.printStackTrace()
            System.currentTimeMillis().toString()
        }
    }

    /**
     * 获取GPU信息
     */
    @JvmStatic
    fun getGPUInfo(): String {
        LLog.d(TAG, "=== getGPUInfo === ")
        try {
            // The GPU model is cached under GPU_MODEL through SPUtil. An empty stored value counts
            // as absent, so an empty probe result is probed again on the next call. Any exception
            // returns "".
            var gpuModel: String? = SPUtil.getString("GPU_MODEL", "")
            if (gpuModel.isNullOrEmpty()) {
                gpuModel = null
            }
            if (gpuModel == null) {
                gpuModel = getGPUModel()
                SPUtil.put("GPU_MODEL", gpuModel)
            }
            return gpuModel
        } catch (e: Exception) {
            // nop
        }
        return ""
    }

    private fun getGPUModel(): String {
        LLog.d(TAG, "=== getGPUModel === ")
        var gpuModel = ""

        try {
            // initialize must come before model, and terminate after it. A null SDKConfig.context
            // leaves "". The result is also sent as a trace log.
            SDKConfig.context?.let { context ->
                val gpuProbe = GPUProbe(context)
                gpuProbe.initialize()
                gpuModel = gpuProbe.model()
                gpuProbe.terminate()
            }
        } catch (e: Throwable) {
            // Also a LinkageError: without an EGL driver the EGL classes fail to initialise.
            LLog.e("AppUtils", e.toString())
        }
        LLog.reportTraceLog("getGPUModel", "get gpu info : $gpuModel")
        return gpuModel
    }

    /**
     * 获取 SOC 架构信息
     */
    @JvmStatic
    fun getSocInfo(): String {
        // Tries ro.board.platform, then ro.hardware, then ro.boot.hardware, and stops at the first
        // non-empty value; an exception keeps whatever was read before it.
        var socInfo: String = ""
        try {
            socInfo = CommandUtils.getProperty("ro.board.platform")   // getprop ro.board.platform
            if (TextUtils.isEmpty(socInfo)) {
                socInfo = CommandUtils.getProperty("ro.hardware")     // getprop ro.hardware
                if (TextUtils.isEmpty(socInfo)) {
                    socInfo = CommandUtils.getProperty("ro.boot.hardware") // getprop ro.boot.hardware
                }
            }
        } catch (e: Exception) {
            // nop
        }
        return socInfo
    }

    /**
     * 设备震动
     * 需要在xml中添加权限 android.permission.VIBRATE
     */
    @JvmStatic
    fun vibrate(context: Context) {
        // Uses VibratorManager from API 31 (S), VibrationEffect from API 26 (O), and the plain
        // duration call before that. Each path vibrates for 1000 ms; 100 is the amplitude on the
        // 1-255 scale. A missing service makes the call do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
            val vibrator = vm?.defaultVibrator
            vibrator?.vibrate(VibrationEffect.createOneShot(1000, 100))
        } else {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(1000, 100))
            } else {
                vibrator?.vibrate(1000)
            }
        }
    }

    /**
     * 获取剪切板数据
     */
    @JvmStatic
    fun getClipboardData(context: Context): String {
        try {
            val clipboardManager: ClipboardManager? =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Only the first item's text is read; an empty clipboard, a clip without text, or an
            // exception gives "".
            if (clipboardManager?.hasPrimaryClip() == true) {
                return clipboardManager.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 设置剪切板数据
     */
    @JvmStatic
    fun setClipboardData(context: Context, text: String?) {
        try {
            val clipboardManager: ClipboardManager? =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // "text" is the clip label; a null text is passed to newPlainText as given.
            val clipData = ClipData.newPlainText("text", text)
            clipboardManager?.setPrimaryClip(clipData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取用户设备名称
     */
    @JvmStatic
    fun getUserDeviceName(): String {
        return try {
            // `!!` turns a null Build.DEVICE into an exception, which the catch maps to "".
            Build.DEVICE!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取手机语言设置
     */
    @JvmStatic
    fun deviceLocal(): Locale {
        var locale: Locale
        locale = try {
            // From API 24 (N), takes the first entry of the locale list; before that, the single
            // deprecated locale. Both read the system resources, not the app's, and any failure
            // falls back to Locale.getDefault().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]!!
            } else {
                Resources.getSystem().configuration.locale!!
            }
        } catch (e: Exception) {
            Locale.getDefault()
        }
        return locale
    }

    /**
     * 获取设备MCC(设备IMSI前3位)
     * 设备IMSI：International Mobile Subscriber Identity
     * 公共陆地移动网编号组成：MCC(移动国家号码)、MNC(移动网号)、MSIN(移动用户识别)
     * MCC：Mobile Country Code
     */
    @JvmStatic
    fun getMCC(context: Context?): List<String>? {
        // Gathers one MCC per active subscription: API 29+ uses mccString, API 24+ takes the first
        // three characters of that subscription's simOperator, and older releases use the mcc
        // number as text. Entries that fail or give null are dropped.
        val tm: TelephonyManager? = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var mccs: List<String>? = context?.runCatching {
            val subManager: SubscriptionManager =
                getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            subManager.activeSubscriptionInfoList?.let { list ->
                list.mapNotNull { info ->
                    info.runCatching {
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> mccString
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> tm?.createForSubscriptionId(subscriptionId)?.simOperator?.take(3)
                            else -> mcc.toString()
                        }
                    }.getOrNull()
                }
            }
        }?.getOrNull()
        // If no subscription gave a value, falls back to the default SIM operator, e.g. "12345"
        // gives listOf("123"); the result is null when nothing is available.
        if (mccs.isNullOrEmpty()) {
            mccs = tm?.runCatching { simOperator?.let { listOf(it.take(3)) } }?.getOrNull()
        }
        LLog.d(TAG, "getMCC: $mccs")
        return mccs
    }

    /**
     * 获取应用UserAgent(webView)
     */
    @JvmStatic
    fun getUserAgent(context: Context?): String {
        if (context == null) {
            return ""
        }
        // Cached once it is non-blank; otherwise a WebView is created on each call to read its
        // default user agent and is then destroyed. Exceptions, such as WebView creation failing,
        // return "" and leave the cache as it was.
        val ua_out = ua
        if (ua_out.isNotBlank()) {
            return ua_out
        }
        try {
            WebView(context).let { webview ->
                var userAgent: String? = webview.settings.userAgentString
                LLog.d(TAG, "getUserAgent: $userAgent")
                ua = userAgent ?: ""
                webview.destroy()
                return ua
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getUserAgent: $e")
        }
        return ""
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getLandscapeDirection(activity: Activity?): String {
        if (activity == null) {
            return "portrait"
        }
        // ROTATION_90 gives "landscape-right" and ROTATION_270 gives "landscape-left"; ROTATION_0,
        // ROTATION_180 and failures stay "portrait".
        var direction = "portrait"
        try {
            when (getRotation(activity)) {
                Surface.ROTATION_90 -> direction = "landscape-right"
                Surface.ROTATION_270 -> direction = "landscape-left"
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getLandscapeDirection: $e")
        }
        return direction
    }

    fun getRotation(activity: Activity): Int {
        try {
            // Activity.getDisplay from API 30 (R), the deprecated windowManager.defaultDisplay
            // before that; a null display or an exception returns ROTATION_0.
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.getDisplay()
            } else {
                activity.windowManager.defaultDisplay
            }
            if (display != null) {
                return display.rotation
            }
        } catch (_: Exception) {

        }
        return Surface.ROTATION_0
    }

    /**
     * 获取 SOC 架构
     */
    @JvmStatic
    fun GetBoardPlatform() : String {
        // Runs getprop through CommandUtils.execute and returns its output; any exception returns
        // "". The next three methods follow the same pattern for other properties.
        var boardPlatform = ""
        try {
            boardPlatform = CommandUtils.execute("getprop ro.board.platform")//ro.board.platform
        } catch (e: Exception) {
            boardPlatform = ""
        }
        return boardPlatform;
    }

    @JvmStatic
    fun GetHardware() : String {
        var hardware = ""
        try {
            hardware = CommandUtils.execute("getprop ro.hardware");//ro.hardware
        } catch (e: Exception) {
            hardware = ""
        }
        return hardware;
    }

    @JvmStatic
    fun GetBootHardware() : String {
        var boothardware = ""
        try {
            boothardware = CommandUtils.execute("getprop ro.boot.hardware")// ro.boot.hardware
        } catch (e: Exception) {
            boothardware = ""
        }
        return boothardware;
    }

    @JvmStatic
    fun GetProductBoard() : String {
        var ProductBoard = ""
        try {
            ProductBoard = CommandUtils.execute("getprop ro.product.board")//ro.product.board
        } catch (e: Exception) {
            ProductBoard = ""
        }
        return ProductBoard;
    }

    /**
     * 获取opengl es 的版本号
     */
    @JvmStatic
    fun getGlEsVersion(context: Context): String {
        return try {
            // glEsVersion is a "major.minor" string such as "3.2"; any exception returns "".
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val configurationInfo = activityManager.getDeviceConfigurationInfo()
            val glEsVersion = configurationInfo.glEsVersion.toString()
            glEsVersion
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 判断是否支持 Instancing Shader，即OpenGL es的版本号是否大于3.0
     */
    @JvmStatic
    fun isSupportInstancingShader(context: Context): Boolean {
        try {
            return (getGlEsVersion(context).toDouble() >= 3.0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 判断是否支持 Compute Shader，即OpenGL es的版本号是否大于 3.1
     */
    @JvmStatic
    fun isSupportComputeShader(context: Context): Boolean {
        try {
            // Uses a threshold of 3.1: "3.0" gives false, "3.1" and "3.2" give true; parse
            // failures give false.
            return (getGlEsVersion(context).toDouble() >= 3.1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 获取刷新率
     */
    @JvmStatic
    fun getRefreshRate(context: Context): Float {
        try {
            // Refresh rate of the default display in frames per second; -1.0 when the service or
            // display is missing or an exception occurs.
            val rate = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay?.refreshRate
            if (rate != null) {
                return rate
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1.0f
    }

    /**
     * 获取系统内存大小
     */
    @JvmStatic
    fun getSystemMemory(context: Context): Long {
        // Total RAM as a raw byte count; -1 on any failure.
        try {
            var memoryInfo = ActivityManager.MemoryInfo()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    @JvmStatic
    fun getAliLogSessionId(): String {
        // The same value for every call during the process's life.
        return logSessionId;
    }

    /**
     * 获取 decision ID：优先使用谷歌广告ID，其次使用Android ID
     */
    @JvmStatic
    fun getDecisionId(): String {
        try {
            // A non-empty cached id is returned straight away; an empty one triggers a new lookup.
            if (!TextUtils.isEmpty(decisionCache)) {
                LLog.d(TAG, "decisionCache: $decisionCache")
                return decisionCache
            }
            // Prefers the advertising id and uses the Android ID when it is blank. If both are
            // blank, "" is stored, which the check above does not count as cached.
            val gaid = getGoogleAdId(SDKConfig.context)
            val androidId = getAndroidId(SDKConfig.context)
            var did = gaid ?: ""
            if (did.isBlank()) {
                did = androidId.ifBlank { "" }
            }
            decisionCache = did
            LLog.d(TAG, "getDecisionId: $did")
            return did
        } catch (e: Exception) {
            LLog.w(TAG, "getDecisionId error: $e")
        }
        return ""
    }

    private fun getRandomString(): String {
        var uuid = ""
        try {
            // The UUID text is 36 characters with four dashes, so removing them leaves exactly 32
            // hex characters and substring(0, 32) keeps all of them.
            uuid = UUID.randomUUID().toString()
            return uuid.replace("-".toRegex(), "").substring(0, 32)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uuid
    }
}
