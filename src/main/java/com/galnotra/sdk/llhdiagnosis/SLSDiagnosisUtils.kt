/*
 * Reads the ParkConfig.json asset through SDKConfig.context, pulls five ipa_ keys from it and,
 * only when all five are non-blank, builds an LLHDiagnosisCredential and an
 * LLHDiagnosisConfiguration and hands them to LLHNetworkDiagnosis. preInit and init run the same
 * read and validation and differ only in whether they call LLHNetworkDiagnosis.preInit or
 * LLHNetworkDiagnosis.initialize. Both return silently when the context is null or the asset is
 * null or blank, and turn a read, parse or hand-off exception into a warning log.
 */
package com.galnotra.sdk.llhdiagnosis

import android.content.Context
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

class SLSDiagnosisUtils {
    fun preInit() {
        SDKConfig.context?.let { context ->
            try {
                // A null or blank asset skips the rest without any log, unlike an incomplete
                // config, which logs a warning.
                AndroidResConfig.readContentFromAsset(context, "ParkConfig.json")?.takeIf { it.isNotBlank() }
                    ?.let { content ->
                        val json = JSONObject(content)

                        // org.json's optString returns an empty string for a missing key, so the
                        // blank check below rejects absent keys as well as empty ones.
                        val project = json.optString("ipa_project")
                        val secretKey = json.optString("ipa_secretKey")
                        val endpoint = json.optString("ipa_endpoint")
                        val accessKeyId = json.optString("ipa_accessKeyId")
                        val accessKeySecret = json.optString("ipa_accessKeySecret")

                        // If even one of the five values is blank, only the warning is logged and
                        // LLHNetworkDiagnosis is not called; for example, a file with every key
                        // except ipa_accessKeySecret gets no further.
                        if (project.isNullOrBlank() || secretKey.isNullOrBlank() || endpoint.isNullOrBlank()
                            || accessKeyId.isNullOrBlank() || accessKeySecret.isNullOrBlank()
                        ) {
                            LLog.w(
                                "LLHNetworkDiagnosisModuleLoader",
                                "LLHNetworkDiagnosisModuleLoader iap_config.json 配置不完整"
                            )
                        } else {
                            // Only project and endpoint are written to the log; the secret key and
                            // the access key values are kept out of it.
                            LLog.d(
                                "LLHNetworkDiagnosisModuleLoader",
                                "LLHNetworkDiagnosisModuleLoader iap_config.json 配置完整. " +
                                        "project: $project, endpoint: $endpoint"
                            )
                            val credential = LLHDiagnosisCredential(project, secretKey, endpoint, accessKeyId, accessKeySecret)
                            val userInfo = LLHDiagnosisUserInfo().apply {
                                uid = ""
                                channel = ""
                            }
                            val configuration = LLHDiagnosisConfiguration(userInfo)
                            // The same credential and configuration objects are built in init,
                            // which passes them to initialize instead.
                            LLHNetworkDiagnosis.preInit(context, credential, configuration)
                        }
                    }
            } catch (e: Exception) {
                // This catch also covers a malformed JSON body and any Exception thrown from
                // inside LLHNetworkDiagnosis.preInit.
                LLog.w(
                    "LLHNetworkDiagnosisModuleLoader",
                    "LLHNetworkDiagnosisModuleLoader iap_config.json 配置解析失败", e
                )
            }
        }
    }
    /**
     * Repeats preInit's steps exactly, so any change to the keys or the validation has to be made
     * in both methods.
     */
    fun init() {
        SDKConfig.context?.let { context ->
            try {
                // 读取 ParkConfig.json 配置文件
                AndroidResConfig.readContentFromAsset(context, "ParkConfig.json")?.takeIf { it.isNotBlank() }
                    ?.let { content ->
                        val json = JSONObject(content)

                        val project = json.optString("ipa_project")
                        val secretKey = json.optString("ipa_secretKey")
                        val endpoint = json.optString("ipa_endpoint")
                        val accessKeyId = json.optString("ipa_accessKeyId")
                        val accessKeySecret = json.optString("ipa_accessKeySecret")

                        if (project.isNullOrBlank() || secretKey.isNullOrBlank() || endpoint.isNullOrBlank()
                            || accessKeyId.isNullOrBlank() || accessKeySecret.isNullOrBlank()
                        ) {
                            LLog.w(
                                "LLHNetworkDiagnosisModuleLoader",
                                "LLHNetworkDiagnosisModuleLoader iap_config.json 配置不完整"
                            )
                        } else {
                            LLog.d(
                                "LLHNetworkDiagnosisModuleLoader",
                                "LLHNetworkDiagnosisModuleLoader iap_config.json 配置完整. " +
                                        "project: $project, endpoint: $endpoint"
                            )
                            val credential = LLHDiagnosisCredential(project, secretKey, endpoint, accessKeyId, accessKeySecret)
                            val userInfo = LLHDiagnosisUserInfo().apply {
                                uid = ""
                                channel = ""
                            }
                            val configuration = LLHDiagnosisConfiguration(userInfo)
                            // This is the only line that differs from preInit.
                            LLHNetworkDiagnosis.initialize(context, credential, configuration)
                        }
                    }
            } catch (e: Exception) {
                // Catches the same failures as in preInit, including any Exception thrown by
                // initialize.
                LLog.w(
                    "LLHNetworkDiagnosisModuleLoader",
                    "LLHNetworkDiagnosisModuleLoader iap_config.json 配置解析失败", e
                )
            }
        }
    }
}
