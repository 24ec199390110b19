package com.galnotra.sdk.compliance.useragreement.internal.logcollect

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.crypto.LLHCrypto
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * 用户同意协议 (User Agreement) 模块 - 端侧日志加签辅助类。
 *
 * 负责在准备上报 client-logs 时，对白名单字段构造签名输入并调用 LLHCrypto 生成签名。
 * 加签失败时返回 null 并在日志中留资，以确保退化到 Base 报文上报。
 */
internal object ClientLogSignHelper {

    private const val TAG = "ClientLogCollector"
    private const val KEY_TIMESTAMP = "sdk_timestamp"
    private const val KEY_IS_PROD = "is_prod"

    /**
     * 加签字段白名单（按 ASCII 字典序保存，签名输入按此顺序写入）。
     *
     * 本列表与 [buildSignInputJson] 内的写入一一对应。每个 key 代表端侧收集的 sdk_field，例如：
     * - [sdk_version]：SDK 版本号
     * - [pack_name]：应用包名
     * - [install_id]：全局安装 ID
     * - [app_id]：应用标识
     * - [app_version]：业务宿主 App Version 号（客户端版本）
     * - [os_type]：操作系统类型
     */
    private val SIGN_FIELD_WHITELIST: List<String> = listOf(
        "app_id",
        "app_version",
        "install_id",
        "os_type",
        "pack_name",
        "sdk_version"
    )

    /**
     * 【测试专用开关】强制 sign 分支返回 null。
     */
    @JvmStatic
    var forceFailForTest: Boolean = false

    /**
     * 准备加签入参并请求 LLHCrypto 生成加签数据。
     * 任意异常或状态码错误均视为加签失败，返回 null，由外部退化至 Base 报文
     *（保持日志上报主流程不因加签失败中断）。
     *
     * @param verifyFields 端侧标准公共参数字典。
     * @return Pair(sdk_timestamp 秒级时间戳, signature 加签串)；失败返回 null。
     */
    fun signOrNull(verifyFields: Map<String, String>): Pair<Long, String>? {
        return try {
            // This return exits signOrNull directly, skipping crypto entirely.
            if (forceFailForTest) {
                LLog.w(TAG, "sign failed, fallback base request (forced)")
                return null
            }
            // Seconds, not milliseconds: 1234567 ms becomes 1234 s. The same ts is signed and
            // returned, so the caller sends exactly the value that was signed.
            val ts = System.currentTimeMillis() / 1000
            val signJson = buildSignInputJson(verifyFields, ts)
            val result = LLHCrypto.generateCryptoSignature(signJson)
            val signature = result?.signature
            // A null result, a non-zero code or an empty signature all count as failure, so a
            // success pair never carries an empty signature.
            if (result?.code == 0 && !signature.isNullOrEmpty()) {
                ts to signature
            } else {
                LLog.w(
                    TAG,
                    "sign failed, fallback base request: code=${result?.code}, msg=${result?.msg}"
                )
                null
            }
        } catch (e: Throwable) {
            LLog.w(TAG, "sign failed, fallback base request (exception)", e)
            null
        }
    }

    /**
     * 拼装 SignData。
     * 显式构造 JSONObject 并按 ASCII 字典序 (SIGN_FIELD_WHITELIST) 写入非空字段，
     * 再追加时间戳与环境标识。
     */
    private fun buildSignInputJson(fields: Map<String, String>, ts: Long): String {
        val obj = JSONObject()

        // Walking the whitelist rather than the map fixes key order and drops extra keys; missing
        // or empty values are omitted, not written as "".
        SIGN_FIELD_WHITELIST.forEach { fieldKey ->
            val value = fields[fieldKey]
            if (!value.isNullOrEmpty()) {
                obj.put(fieldKey, value)
            }
        }

        obj.put(KEY_TIMESTAMP, ts)
        // is_prod is the inverse of the debug flag.
        obj.put(KEY_IS_PROD, !SDKConfig.isDebug())

        return obj.toString()
    }
}
