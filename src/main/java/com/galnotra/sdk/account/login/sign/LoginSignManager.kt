package com.galnotra.sdk.account.login.sign

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.crypto.LLHCrypto
import com.galnotra.sdk.common.util.LLog
import org.json.JSONException
import org.json.JSONObject

/**
 * 登录签名注入小工具（fail-open 设计）。
 *
 * 业务侧在构造 `finalAttrs` 之后调用一次 [injectSignatureIfPossible]，方法会：
 *
 *  1. 从 `finalAttrs` 白名单字段里抽取子集，构造 sign_input JSON：
 *     `{...白名单 k/v..., "sdk_timestamp": <秒>, "is_prod": <!isDebug>}`
 *  2. 调用 `LLHCrypto.generateCryptoSignature(sign_input)` 获取签名字符串；
 *  3. 成功 → 把 `sdk_timestamp` + `sdk_signature` 写回 `finalAttrs`；
 *  4. **任何失败（签名返回 code≠0、返回值为空、抛出异常，等等）→ 完全放行（fail-open），
 *     不修改 `finalAttrs`，直接走原有未签名登录流程**。
 *
 * 双开关：
 *  - [forceFailForTest]：强制失败，回归 fail-open 行为（不抛异常，只 w 日志）
 *  - [forceThrowForTest]：强制抛异常，用于覆盖 fail-open 兜底
 */
object LoginSignManager {

    private const val TAG = "LoginSignManager"

    /**
     * 只签这 21 个字段（硬编码白名单，不读远端配置）。
     *
     * 顺序无关（生成 JSON 时按需取，`finalAttrs` 中缺少的字段直接跳过）。
     */
    private val SIGN_FIELD_WHITELIST = listOf(
        // 20 个精确 key——与 finalAttrs 直接 put 出来的字段一致。
        "android_id", "app_id", "app_version",
        "device_abi", "device_brand", "device_model", "device_name", "google_aid",
        "gpu_model", "hardware_info", "install_id", "network_info",
        "os_type", "os_version", "pack_name", "sdk_session_id", "sdk_version",
        "sensor_info", "soc_model", "system_info",
        // 1 个扩展字段。
        "extension_scope"
    )

    private const val KEY_TIMESTAMP = "sdk_timestamp"
    private const val KEY_SIGNATURE = "sdk_signature"
    private const val KEY_IS_PROD = "is_prod"

    /**
     * 强制失败开关：演练 fail-open 路径。
     *
     * 默认 false，只在回归 / 单测里用来覆盖分支。
     */
    @JvmStatic
    var forceFailForTest: Boolean = false

    /**
     * 强制抛异常开关：拿 RuntimeException 演练 fail-open 路径。
     * 默认 false，只在单测里使用。
     */
    @JvmStatic
    var forceThrowForTest: Boolean = false

    /**
     * 登录签名注入入口（不抛异常、fail-open 全覆盖）。
     *
     * @param finalAttrs 业务已构造出来的登录 attrs（要登录的那个 Map）；
     *                   **本方法只会写入 `sdk_timestamp` + `sdk_signature` 两个 key**，
     *                   不会删除其他 k/v。
     *
     * Java 调用侧使用 `Map<String, String>` 即可，Kotlin 端用 `MutableMap<String, String>`
     * 接收——两者类型擦除后是同一签名。
     */
    @JvmStatic
    fun injectSignatureIfPossible(finalAttrs: MutableMap<String, String>) {
        // startMs is taken before the test switches, so the cost in every log line covers the
        // whole attempt, failures included.
        val startMs = System.currentTimeMillis()
        try {
            if (forceFailForTest) {
                LLog.w(TAG, "sign forced failed, fall back to no-sign")
                return
            }
            if (forceThrowForTest) {
                throw RuntimeException("forced login sign exception")
            }

            // One seconds value is both signed and written back as sdk_timestamp, so the two
            // cannot differ. Integer division drops milliseconds: 1999 ms gives 1 s.
            val nowSec = System.currentTimeMillis() / 1000
            val signInputJson = buildSignInputJson(finalAttrs, nowSec)
            val result = LLHCrypto.generateCryptoSignature(signInputJson)
            val sigHex = result?.signature
            val cost = System.currentTimeMillis() - startMs

            // Both keys are written together, and only when code is 0 and the signature is
            // non-empty. Any other result leaves finalAttrs untouched.
            if (result != null && result.code == 0 && !sigHex.isNullOrEmpty()) {
                finalAttrs[KEY_TIMESTAMP] = nowSec.toString()
                finalAttrs[KEY_SIGNATURE] = sigHex
                // Logs key names and signature length only, never field values.
                LLog.d(TAG, "sign injected, timestamp=$nowSec, sig.len=${sigHex.length}, cost=${cost}ms, whitelist.count=${SIGN_FIELD_WHITELIST.size}, sign.keys=${buildSignInputKeys(finalAttrs)}")
            } else {
                LLog.w(TAG, "sign failed, fall back to no-sign: code=${result?.code}, msg=${result?.msg}, cost=${cost}ms")
            }
        } catch (t: Throwable) {
            // Catching Throwable keeps fail-open for errors as well as exceptions, so the login
            // proceeds unsigned.
            LLog.w(TAG, "sign exception, fall back to no-sign, cost=${System.currentTimeMillis() - startMs}ms", t)
        }
    }

    /**
     * 把白名单字段 + `sdk_timestamp` + `is_prod` 拼成 sign_input JSON。
     *
     *  - finalAttrs 中只取白名单里的字段；
     *  - 若 `finalAttrs` 里没有某个白名单字段，**跳过该字段**；字段存在但值为 null 时写入 `""`。
     *  - `is_prod` 用显式 bool。
     *  - `sdk_timestamp` 用 Number 类型（不是 String），让 JSON 输出无引号数字。
     */
    @Throws(JSONException::class)
    internal fun buildSignInputJson(
        finalAttrs: Map<String, String>,
        nowSec: Long
    ): String {
        val jo = JSONObject()
        for (key in SIGN_FIELD_WHITELIST) {
            // An absent field is skipped. The ?: "" applies only when the map holds a null value,
            // for example from a Java caller.
            if (finalAttrs.containsKey(key)) {
                jo.put(key, finalAttrs[key] ?: "")
            }
            // 故意不修补缺失字段——见 KDoc。
        }
        // is_prod 由 isDebug() 反向推导。
        jo.put(KEY_TIMESTAMP, nowSec)
        // is_prod is a JSON boolean, so debug and release builds produce different sign input for
        // the same attrs.
        jo.put(KEY_IS_PROD, !SDKConfig.isDebug())
        return jo.toString()
    }

    /**
     * 调试用：列出本次拼出来的 sign_input 含哪些 key（只看 key 不看 value，避免 PII 暴露于 logcat）。
     */
    private fun buildSignInputKeys(finalAttrs: Map<String, String>): List<String> {
        // Lists the same whitelist keys that went into the JSON, plus sdk_timestamp. is_prod is
        // not listed.
        return SIGN_FIELD_WHITELIST.filter { finalAttrs.containsKey(it) }.toMutableList().apply {
            add(KEY_TIMESTAMP)
        }
    }
}
