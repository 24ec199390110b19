/*
 * Collects stateless helpers for app-level lookups: package version data, resource config values
 * through AndroidResConfig, manifest meta-data, asset text, channel ID, process name, the APK
 * archive comment, Base64 text with '=' swapped for '_', query-string parsing, Bundle filling and
 * date formatting. Most methods accept a nullable Context and return null, a default, 0 or an
 * empty string instead of throwing. getInstallId is the only method here that persists state,
 * through SPUtil under one fixed key, so later calls return the same id. showDebugInfo posts its
 * UI work to the handler from ThreadManager, so it can be called from any thread.
 */
package com.galnotra.sdk.common.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import android.widget.Toast

import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.CommonSwitchManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.common.constant.CommonSwitchType

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.UUID
import java.util.regex.Pattern

import kotlin.ReplaceWith
import kotlin.text.Charsets

object AppUtils {

    /**
     * SPUtil key read and written by getInstallId; changing it makes existing installs generate
     * and store a new id.
     */
    private const val INSTALL_ID = "install_id"

    /**
     * 获取app versionCode
     *
     * @param context 上下文
     * @return 当前app装机版本versionCode
     */
    @JvmStatic
    fun getVersionCode(context: Context?): Long {
        // API 28+ reads longVersionCode, while older levels widen the int versionCode to Long; any
        // exception, including a missing package, ends in the final return of 0.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return context?.packageManager?.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)?.longVersionCode
                    ?: 0
            } else {
                // The safe-call chain stops before the arguments are evaluated when context is
                // null, so context!! here is only reached with a non-null context.
                return context?.packageManager?.getPackageInfo(context!!.packageName, PackageManager.GET_SIGNATURES)?.versionCode?.toLong()
                    ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 获取app versionName
     *
     * @param context 上下文
     * @return 当前app装机版本SemVersion
     */
    @JvmStatic
    fun getVersionName(context: Context?): String? {
        // A null context gives null, while a missing package gives an empty string, so callers can
        // tell the two cases apart.
        context ?: return null
        return try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获取SDK版本号
     *
     *
     * 获取不到返回0
     */
    @JvmStatic
    fun getSDKVersionCode(context: Context?): Int? {
        // The lookup is handed to the generic overload with the Int class token; 0 is returned
        // when the resource key is absent.
        return getConfigValue(context, "lilith_sdk_version_code", Int::class.java, 0)
    }

    /**
     * 获取SDK版本名称
     */
    @JvmStatic
    fun getSDKVersionName(context: Context?): String? {
        return getConfigValue(context, "lilith_sdk_version_name", String::class.java, null)
    }

    /**
     * The caller's default is returned when the environment resource is not defined.
     */
    @JvmStatic
    fun getSDKDefaultEnvId(context: Context?, defaultVal: String): String? {
        return getConfigValue(context, "lilith_sdk_envid", String::class.java, defaultVal)
    }

    /**
     * 取出对应配置项
     *
     */
    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: String?): String? {
        // The String overload is the only three-argument overload with a nullable default, so a
        // call passing null as the default resolves here.
        return getConfigValue(context, key, String::class.java, defaultVal)
    }

    /**
     * 取出对应配置项
     *
     */
    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: Boolean): Boolean? {
        return getConfigValue(context, key, Boolean::class.java, defaultVal)
    }

    /**
     * 取出对应配置项
     *
     */
    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: Int): Int? {
        return getConfigValue(context, key, Int::class.java, defaultVal)
    }

    /**
     * 取出对应配置项
     *
     *
     * 根据xml values-配置信息
     *
     * @param key     配置的key
     * @param clazz 范型类型[.class]
     * @param defaultVal 默认配置信息
     * @param <T>     范型
     * @return 配置信息
     */
    @JvmStatic
    fun <T> getConfigValue(context: Context?, key: String?, clazz: Class<T>, defaultVal: T?): T? {
        // All overloads end here; this object keeps no cache, so every call repeats the
        // AndroidResConfig lookup.
        return AndroidResConfig.getConfigValue(context, key, clazz, defaultVal)
    }

    /**
     * Maps a class token to the Android resource type names "string", "integer" or "bool"; for
     * example Long::class.java gives "integer", and a null or other class gives null.
     */
    private fun <T> getValueType(clazz: Class<T>?): String? {
        var type: String? = null
        if (clazz != null) {
            if (clazz.isAssignableFrom(String::class.java)) {
                type = "string"
            } else if (clazz.isAssignableFrom(Int::class.java) || clazz.isAssignableFrom(Long::class.java)) {
                type = "integer"
            } else if (clazz.isAssignableFrom(Boolean::class.java)) {
                type = "bool"
            }
        }
        return type
    }

    /**
     *
     * @param key   从metadata 中获取值
     * @param clazz 范型类型[.class]
     * @param defaultVal 默认configValue 信息
     * @param <T>     范型 必须是support value type 的 java 基本类型
     * @return 配置信息
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> getMetaValue(context: Context?, key: String?, clazz: Class<T>?, defaultVal: T?): T? {
        // A null context or an empty key returns the default without querying PackageManager.
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultVal
        }
        var value: T? = defaultVal
        try {
            val appInfo: ApplicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares no meta-data at all, and in that case
            // the default is kept.
            val data: Any? = appInfo.metaData?.get(key)
            if (data != null) {
                // The cast is unchecked because T is erased, so a type mismatch is not caught here
                // and surfaces as a ClassCastException where the caller uses the value.
                value = data as T?
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * 获取应用名称
     *
     * @param context 上下文
     * @return 应用名称
     */
    @JvmStatic
    fun getAppName(context: Context?): String? {
        return AppBaseUtils.getAppName(context)
    }

    /**
     * Returns the whole asset as text, or null for a null argument, a missing file or any read
     * error.
     */
    @JvmStatic
    fun readStringFromAssets(context: Context?, fileName: String?): String? {
        if (context == null || fileName == null) {
            LLog.e("LilithSDK", "readStringFromAssets context null")
            return null
        }

        return try {
            // use closes the reader even on exceptions; chunks of up to 8094 chars are appended
            // until read returns a non-positive count at end of stream.
            BufferedReader(InputStreamReader(context.assets.open(fileName))).use {
                val chars = CharArray(8094)
                val buffer = StringBuilder()
                while (true) {
                    val ln = it.read(chars)
                    if (ln > 0) {
                        buffer.append(chars, 0, ln)
                    } else {
                        break
                    }
                }
                buffer.toString()
            }
        } catch (e : Exception) {
            null
        }
    }

    /**
     * Resolves the channel ID from SDKConfig first and from a bundled properties asset second.
     */
    @JvmStatic
    fun getChannelID(context: Context?): String? {
        if (context == null) {
            return null
        }
        // The asset is only opened when the configured value is null or empty; a non-empty config
        // value always wins.
        var channelID = SDKConfig.configParams.channelId
        if (channelID.isNullOrEmpty()) {
            try {
                context.assets.open("lilith_uni_channel.properties").use { inputstream ->
                    val p = Properties()
                    p.load(inputstream)
                    // A missing property sets channelID to null; if the asset cannot be opened,
                    // the method returns the original config value unchanged.
                    channelID = p.getProperty("lilith.uni.channel", null)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return channelID
    }

    @JvmStatic
    fun getGameID(context: Context?): String {
        // The context is ignored; the value comes only from SDKConfig.
        return SDKConfig.configParams.gameId
    }

    /**
     * 获取当前 App 对应语言
     * @param context 上下文
     * @return 当前app语言
     */
    @JvmStatic
    fun getAppLocale(context: Context?): Locale {
        // Falls back to the JVM default locale when the context, its resources or the configured
        // locale is missing.
        return if (context?.resources?.configuration?.locale != null) context.resources.configuration.locale else Locale.getDefault()
    }

    /**
     * 获取入口Activity
     * @param context 上下文
     * @return 主页面信息
     */
    @JvmStatic
    fun getMainActivityInfo(context: Context?): ActivityInfo? {
        if (context == null) {
            return null
        }
        var entryInfo: ActivityInfo? = null
        // The intent is limited to this package, so only this app's launcher activities can match.
        val intent = android.content.Intent()
        intent.setPackage(context.packageName)
        intent.action = android.content.Intent.ACTION_MAIN
        intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER)
        // An empty result, meaning no launcher activity is declared, leaves the return value null.
        val result = context.packageManager.queryIntentActivities(intent, 0)
        if (result.isNotEmpty()) {
            //基本就是走0这一项，这是按照preferredOrder排序过的
            val info: ResolveInfo = result[0]
            entryInfo = info.activityInfo
        }
        return entryInfo
    }

    /**
     * 获取评论
     * @param context 上下文
     * @return 返回comment信息
     */
    @JvmStatic
    fun getApkComment(context: Context?): String? {
        // Reads a payload stored at the end of the ZIP comment. It expects the layout
        // [comment-length field][payload][2-byte little-endian payload length], so the ZIP comment
        // length is the payload length plus 2.
        if (context?.packageCodePath.isNullOrEmpty()) {
            return null
        }
        try {
            RandomAccessFile(context!!.packageCodePath, "r").use { file ->
                val fileSize = file.length()
                val readSize = 2L
                // readShort is big-endian, so reverseBytes turns the last two bytes into the
                // little-endian payload length.
                file.seek(fileSize - readSize)
                val buffer = java.lang.Short.reverseBytes(file.readShort())
                // Zero or a negative value, which is what lengths above 32767 read as, skips the
                // search and returns null.
                if (buffer > 0) {
                    // Example: with a 10-byte payload, this seeks to size - 10 - 4, the start of
                    // the ZIP comment-length field, which must then read 12.
                    file.seek(file.length() - buffer - readSize - readSize)
                    val commentLen = java.lang.Short.reverseBytes(file.readShort()).toInt()
                    // The match confirms the trailer belongs to a real archive comment; after the
                    // check the file pointer sits at the start of the payload.
                    if (commentLen == buffer + 2) { //有comment信息
                        val comment = ByteArray(buffer.toInt())
                        file.read(comment)
                        return String(comment, Charsets.UTF_8)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 判断是否为debug
     * @param context 上下文
     * @return 判定debug
     */
    @JvmStatic
    fun isDebuggable(context: Context?): Boolean {
        var debuggable = false
        if (context?.applicationInfo != null) {
            // True only when FLAG_DEBUGGABLE is set in the running app's flags.
            debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE
        }
        return debuggable
    }

    /**
     * 判断包名是否存在
     * @param context 上下文
     * @return 判定存在
     */
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        return AppBaseUtils.isPackageInstalled(context, packageName)
    }

    /**
     * 获取当前正常运行的进程名称
     * @param context 上下文
     * @return 返回当前进程名称
     */
    @JvmStatic
    fun getRunningProcessName(context: Context?): String? {
        var processName: String? = null
        //优先通过系统提供接口获取 性能更优
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28+ the framework call answers directly, without reading /proc or using the
            // context.
            return Application.getProcessName()
        }
        val pid = Process.myPid()
        val cmdLineFile = File("/proc/$pid" + File.separator + "cmdline")

        //cmdLineFile 不存在.inode 是0  无执行/r 权限直接回抛出 Permission denied
        try {
            BufferedReader(FileReader(cmdLineFile)).use { reader ->
                val buffer = StringBuilder()
                var c = reader.read()
                while (c > 0) {
                    buffer.append(c.toChar())
                    c = reader.read()
                }
                // An empty read leaves processName null so that the ActivityManager fallback below
                // runs.
                if (buffer.isNotEmpty()) {
                    processName = buffer.toString()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        //通过 ActivityManager 中捞取 对应pid 的进程.
        if (processName == null && context != null) {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val procList = activityManager.runningAppProcesses
            if (procList != null && procList.isNotEmpty()) {
                for (info in procList) {
                    if (info?.pid == pid) {
                        processName = info.processName
                        break
                    }
                }
            }
        }
        return processName
    }

    /**
     * 进行字符串加密
     * @param enCodeString 待加密字符串
     * @return 返回加密后字符串
     */
    @JvmStatic
    fun getEncryptString(enCodeString: String): String {
        // Output is 8 random hex chars followed by the modified Base64 text; for example "ab"
        // becomes 8 chars plus "YWI_". Reversing it means dropping the first 8 chars and calling
        // base64DecodeToString.
        return if (enCodeString.isEmpty()) {
            ""
        } else StringBuilder(getStringRandom(8)).append(base64EncodeToString(enCodeString)).toString()
    }

    /**
     * 获得指定数量的uuid
     *
     * @param length uuid的长度(max=32)
     * @return 随机字符串
     */
    @JvmStatic
    fun getStringRandom(length: Int): String {
        // Lengths above 32 return an empty string, because a dash-free UUID has exactly 32 hex
        // chars. A negative length throws in substring and is caught, so the current millis are
        // returned as text.
        if (length > 32) {
            return ""
        }
        try {
            var value: String = UUID.randomUUID().toString()
            value = value.replace("-", "");
            return value.substring(0, length)
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return System.currentTimeMillis().toString()
    }

    @JvmStatic
    fun getQuickLoginUUID(): String {
        return DeviceUtils.getQuickLoginUUID()
    }

    /**
     * 获取InstallId
     * 不存在时生成并保存到SP
     */
    @JvmStatic
    fun getInstallId(): String {
        // An empty stored value is treated the same as a missing one.
        val installId: String? = SPUtil.getString(INSTALL_ID, "").run {
            if (this.isNullOrEmpty()) null else this
        }
        // A new id is 32 random chars, an underscore and the current epoch seconds; it is saved
        // before being returned so later calls reuse it.
        return installId ?: let {
            "${DeviceUtils.getStringRandom(32)}_${System.currentTimeMillis() / 1000L}".also {
                SPUtil.put(INSTALL_ID, it)
            }
        }
    }

    /**
     * Base64加密
     *
     * @param str 需要加密的String
     * @return Base64结果String
     */
    @JvmStatic
    fun base64EncodeToString(str: String): String {
        return try {
            // NO_WRAP keeps the output on one line, and '=' padding becomes '_', as in "ab" giving
            // "YWI_". Standard Base64 never emits '_', so the swap can be undone.
            Base64.encodeToString(str.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
                .replace("=", "_")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Base64解密
     *
     * @param str 需要解密的String
     * @return 原String
     */
    @JvmStatic
    fun base64DecodeToString(str: String): String {
        return try {
            // Turns '_' back into '=' before decoding; malformed input is caught and gives an
            // empty string.
            String(
                Base64.decode(
                    str.replace("_", "=").toByteArray(Charset.forName("UTF-8")),
                    Base64.NO_WRAP
                ),
                Charsets.UTF_8
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 判断当前线程是不是主线程
     * @return 是否主线程
     */
    fun isMainThread(): Boolean {
        // Compares thread identity with the main Looper's thread, so it works without a Context.
        return Looper.getMainLooper().thread === Thread.currentThread()
    }

    /**
     * 将String 类似"key1=value1&key2=value2" 转为Map
     */
    @JvmStatic
    fun getStringToMap(parameter: String?): Map<*, *> {
        // Example: "a=1&b&a=3" gives {a=3, b=""}. A later duplicate key overwrites an earlier one,
        // and text after a second '=' is dropped, so "k=x=y" maps k to "x". No URL decoding is
        // done.
        val resultMap = HashMap<String, String>(16)
        if (parameter.isNullOrEmpty()) {
            return resultMap
        }
        try {
            for (kv in parameter.split("&")) {
                val paramList: List<String> = kv.split("=")
                if (paramList.size > 1) {
                    resultMap[paramList[0]] = paramList[1]
                } else {
                    resultMap[paramList[0]] = ""
                }
            }
        } catch (e : Throwable) {
            e.printStackTrace()
        }
        return resultMap
    }

    /**
     * 取出对应配置项
     *
     *
     * 根据xml values-配置信息
     *
     * @param key      配置的key
     * @return 配置信息
     */
    @JvmStatic
    fun putStringValueToConfig(context: Context?, bundle: Bundle?, key: String?): Bundle? {
        // Copies a resource string into the bundle only when it is non-empty; otherwise the bundle
        // is returned unchanged.
        if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
            val v = getConfigValue(context, key, null)
            if (!TextUtils.isEmpty(v)) {
                bundle.putString(key, v)
            }
        }
        return bundle
    }

    @JvmStatic
    fun putStringValueToConfig(bundle: Bundle?, key: String?, value: String?): Bundle? {
        bundle ?: return null
        // A null or empty value is stored as "" rather than being skipped.
        bundle.putString(key, if (TextUtils.isEmpty(value)) "" else value)
        return bundle
    }

    @JvmStatic
    fun putBoolValueToConfig(bundle: Bundle?, key: String?, value: Int): Bundle? {
        bundle ?: return null
        // Only exactly 1 becomes true; 0, 2 or -1 all store false.
        bundle.putBoolean(key, value == 1)
        return bundle
    }

    @JvmStatic
    fun putBoolValueToConfig(context: Context?, bundle: Bundle?, key: String?): Bundle? {
        if (context != null && bundle != null && !TextUtils.isEmpty(key)) {
            // The lookup defaults to false, so a missing resource normally writes false; the key
            // is skipped only if AndroidResConfig returns null.
            getConfigValue(context, key, false)?.let {
                bundle.putBoolean(key, it)
            }
        }
        return bundle
    }

    @JvmStatic
    fun putIntValueToConfig(bundle: Bundle?, key: String?, value: Int): Bundle? {
        bundle ?: return null
        // Zero or negative values leave the bundle unchanged, so an existing entry for the key is
        // kept.
        if (value > 0) {
            bundle.putInt(key, value)
        }
        return bundle
    }

    // gpu
    @Deprecated(
        "Use DeviceUtils.getGPUInfo() instead",
        ReplaceWith("DeviceUtils.getGPUInfo()")
    )
    @JvmStatic
    fun getGPUInfo(): String {
        // Forwards to DeviceUtils with no extra logic.
        return DeviceUtils.getGPUInfo()
    }

    // 获取cpu型号
    @Deprecated(
        "Use DeviceUtils.getSocInfo() instead",
        ReplaceWith("DeviceUtils.getSocInfo()")
    )
    @JvmStatic
    fun getSocInfo(): String {
        // Forwards to DeviceUtils with no extra logic.
        return DeviceUtils.getSocInfo()
    }

    /**
     * 判断是不是一个数字
     *
     */
    @JvmStatic
    fun isNumeric(str: String): Boolean {
        // "\\d*" with matches() accepts only ASCII digits across the whole string: "123" passes,
        // while "-1" and "1.5" fail. The empty string is rejected before the pattern runs.
        if (TextUtils.isEmpty(str)) {
            return false
        }
        val pattern = Pattern.compile("\\d*")
        return pattern.matcher(str).matches()
    }

    /**
     * Publication builds return immediately, which also skips WebView debugging. The toast needs
     * both the debug switch and a non-null context, and it is posted to the UI handler so callers
     * may be on any thread.
     */
    fun showDebugInfo(context: Context?) {
        //仅测试包提示
        if (SDKConfig.isPublication()) {
            return
        }
        if (CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_DEBUG)) {
            //显示debug toast
            context?.let {
                ThreadManager.getUIHandler().post {
                    Toast.makeText(
                        context,
                        "Attention!Debug Mode!!DONT PUBLISH THIS!! SDK Version: ${getSDKVersionName(context.applicationContext)}(${
                            getSDKVersionCode(
                                context.applicationContext
                            )
                        })",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // WebView debugging depends only on the app's debuggable flag, not on the SDK debug
        // switch.
        if (isDebuggable(context)) {
            //开启webview debug模式
            ThreadManager.getUIHandler().post {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
    }

    /**
     * Returns true only when the manifest meta-data contains the key, even if its value is null; a
     * null context or missing meta-data gives false.
     */
    fun hasMetaData(context: Context?, key: String): Boolean {
        try {
            val appInfo = context?.packageManager?.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = appInfo?.metaData
            if (bundle != null) {
                if (bundle.containsKey(key)) {
                    return true
                }
            } else {
                return false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return false
    }

    /**
     * A new formatter is built on each call with the device's default locale and time zone, so no
     * formatter is shared between threads.
     */
    fun dateFormat(timeMillis: Long, format: String = "yyyy-MM-dd"): String {
        val pattern = SimpleDateFormat(format)
        return pattern.format(Date(timeMillis))
    }

    /**
     * 获取当前utc 时间几点钟
     */
    @JvmStatic
    fun getUTCTimeStr(): String {
        // Subtracts the zone and DST offsets from local time so that the calendar fields read as
        // UTC wall-clock values; for example, with a +8h zone and no DST, a local 15:00 becomes
        // 07:00.
        val format = "yyyy-MM-dd HH:mm:ss"
        var UTCTimeStr = ""
        val UTCTimeBuffer = StringBuffer()
        //1、取得本地时间：
        val cal = Calendar.getInstance()
        //2、取得时间偏移量：
        val zoneOffset = cal[Calendar.ZONE_OFFSET]
        //3、取得夏令时差：
        val dstOffset = cal[Calendar.DST_OFFSET]
        //4、从本地时间里扣除这些差量，即可以取得UTC时间：
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset))
        val year = cal[Calendar.YEAR]
        val month = String.format(
            Locale.ENGLISH, "%02d",
            cal[Calendar.MONTH] + 1
        ) //月份是从0开始的，所以要加1
        val day = String.format(
            Locale.ENGLISH, "%02d",
            cal[Calendar.DAY_OF_MONTH]
        ) //日期
        val hour = String.format(
            Locale.ENGLISH,
            "%02d",
            cal[Calendar.HOUR_OF_DAY]
        ) //下午3点表示成15
        val minute =
            String.format(Locale.ENGLISH, "%02d", cal[Calendar.MINUTE])
        val second =
            String.format(Locale.ENGLISH, "%02d", cal[Calendar.SECOND])
        try {
            UTCTimeBuffer.append(year).append("-").append(month).append("-")
                .append(day)
            UTCTimeBuffer.append(" ").append(hour).append(":").append(minute)
                .append(":").append(second)
            //此处的format必须和上面的UTCTimeBuffer.append中的格式一致，否则会报异常 java.text.ParseException: Unparseable date
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            // The parse result is discarded and only validates the built text; on any exception a
            // warning is logged and the empty string is returned.
            sdf.parse(UTCTimeBuffer.toString())
            UTCTimeStr = UTCTimeBuffer.toString()
        } catch (e: Exception) {
            LLog.w("LilithSDK", "getUTCTimeStr exception. $e")
        }
        return UTCTimeStr
    }

    @JvmStatic
    fun stringCheckNull(str: String?): String {
        // Maps null to "" and passes every other string through unchanged.
        return str ?: ""
    }
}
