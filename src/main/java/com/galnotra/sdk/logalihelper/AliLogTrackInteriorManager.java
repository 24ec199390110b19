/*
 * Builds SDK-internal log records and passes them to AliLogerLocalParmsCenter, which has separate
 * error, interior and SDK upload entry points. Most methods check their input and take the UTC
 * event time on the calling thread. They then queue the record building through
 * SLSReportStrategy.send, so event_time reflects when the call was made rather than when the task
 * ran. reportInstall and reportAppLaunch are one-time reports: each checks a persisted record
 * before scheduling work, and the delayed or queued task writes that record only after handing the
 * log to upload.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.log.LogReporter;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy;
import com.galnotra.sdk.logalihelper.helper.bean.AppLaunchInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;
import com.galnotra.sdk.logalihelper.utils.ReportUserParams;
import com.galnotra.sdk.logalihelper.utils.SystemProps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single shared instance, created lazily by getInstance with double-checked locking on a
 * volatile field.
 */
public class AliLogTrackInteriorManager implements LogReporter {
    private static final String TAG = "InteriorManager";

    /**
     * Key of the status field. It is shared with resolveReportStatus so that the key read from
     * childParams and the key written to the record are the same.
     */
    static final String KEY_STATUS = "status";
    private volatile static AliLogTrackInteriorManager sInstance;

    private AliLogTrackInteriorManager() {
    }

    public static AliLogTrackInteriorManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogTrackInteriorManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogTrackInteriorManager();
                }
            }
        }
        return sInstance;
    }

    //====================SDK 内部埋点API=====开始=============================================================================================

    public void uploadErrorNewLog(String logMessage, String logLevel, String logTag, HashMap<String, String> params) {
        // Sent on the error channel through the same path as every other llh_log record.
        uploadNewInteriorLog(logMessage, logLevel, logTag, params);
    }

    private void uploadNewInteriorLog(String logMessage, String logLevel, String logTag, HashMap<String, String> params) {
        // An empty or null message is dropped before anything is queued, so nothing is built or
        // sent for it.
        if (TextUtils.isEmpty(logMessage)) {
            LLog.d("InteriorManager", "uploadNewInteriorLog: message is null");
            return;
        }

        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                // Starts from the common log body, so every common field is present and the llh_
                // fields are added on top.
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                logBody.putContent("llh_log_message", logMessage);
                logBody.putContent("llh_log_level", logLevel);
                logBody.putContent("llh_log_tag", logTag);
                if (params != null) {
                    // Each caller key gets the llh_log_param_ prefix, so {"code":"5"} is sent as
                    // llh_log_param_code=5 and cannot overwrite the three llh_log_ fields above.
                    for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                        if (stringStringEntry == null) {
                            LLog.d("=== stringStringEntry is null ===");
                            continue;
                        }
                        logBody.putContent("llh_log_param_" + stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                }
                // Always sent on the error channel, whatever logLevel says.
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(logBody);
            } catch (Exception e) {
                LLog.e("InteriorManager", "uploadNewInteriorLog error", e);
            }
        });
    }


    //====================SDK 内部埋点API=====结束=============================================================================================

    public void uploadLogWithCustomContent(final String eventName,
                                           final String eventModuleTag,
                                           final String customJsonString,
                                           final int logLevel,
                                           final boolean isError) {
        // Without an event name nothing is queued.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Taken here and not inside the task, so a delay in the send queue does not shift the
        // reported time.
        final String time = LoggerAppUtils.getUTCTimeStr();

        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log sdkInteriorLog = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                sdkInteriorLog.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                sdkInteriorLog.putContent("event_module_tag", eventModuleTag);
                sdkInteriorLog.putContent("event_time", time);
                // Stored as a decimal string; for example, level 3 is sent as "3".
                sdkInteriorLog.putContent("log_level", "" + logLevel);

                // The whole custom payload travels as one string field and is not split into
                // separate keys.
                sdkInteriorLog.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(customJsonString));

                // isError only picks the upload channel (error or interior); the record's content
                // is the same either way.
                if (isError) {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(sdkInteriorLog);
                } else {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(sdkInteriorLog);
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Serialises the map into a JSON string with hashMapToJson and delegates to
     * uploadLogWithCustomContent. A null map leaves the payload as the empty string.
     */
    public void uploadLogWithParameters(final String eventName,
                                        final String eventModuleTag,
                                        final HashMap<String, String> map,
                                        final int logLevel,
                                        final boolean isError) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        String jString = "";
        if (null != map) {
            jString = LoggerAppUtils.hashMapToJson(map);
        }

        uploadLogWithCustomContent(eventName, eventModuleTag, jString, logLevel, isError);
    }

    /**
     * Unlike uploadLogWithParameters, the map entries become top-level fields of the record
     * instead of being packed into custom_content.
     */
    public void uploadLogWithRootParams(final String eventName,
                                        final String eventModuleTag,
                                        final HashMap<String, String> map,
                                        final boolean isError) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        final String time = LoggerAppUtils.getUTCTimeStr();

        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log sdkInteriorLog = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                sdkInteriorLog.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                sdkInteriorLog.putContent("event_module_tag", eventModuleTag);
                sdkInteriorLog.putContent("event_time", time);
                // Always present and empty, because the caller's data goes into separate fields.
                sdkInteriorLog.putContent("custom_content", "");
                if (map != null) {
                    // Added after the fixed fields and without character replacement, so a key
                    // such as event_time in the map replaces the value set above.
                    sdkInteriorLog.getContent().putAll(map);
                }

                if (isError) {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(sdkInteriorLog);
                } else {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(sdkInteriorLog);
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Builds the record from an empty Log, not the common body, so only the caller's fields plus
     * log_type and event_time are sent, through the SDK channel. The event name is not checked for
     * emptiness here.
     */
    public void uploadLogSDKInternal(String event_name, HashMap<String, String> paramsMap) {
        LLog.d("uploadLogSDKInternal log_type = " + event_name);
        final String time = LoggerAppUtils.getUTCTimeStr();

        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log log = new Log();

                if (paramsMap != null && !paramsMap.isEmpty()) {
                    for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                        if (item != null) {
                            // Both keys and values pass through replaceChar; null entries are
                            // skipped.
                            log.putContent(LoggerAppUtils.replaceChar(item.getKey()), LoggerAppUtils.replaceChar(item.getValue()));
                        }
                    }
                }
                // Written after the caller's fields, so a log_type or event_time key in paramsMap
                // is replaced by these values.
                log.putContent("log_type", LoggerAppUtils.replaceChar(event_name));
                log.putContent("event_time", time);

                AliLogerLocalParmsCenter.getInstance().upLoadSDKLogInfo(log);
            } catch (Exception e) {
                LLog.d("uploadLogSDKInternal exception." + e.getMessage());
            }
        });
    }

    /**
     * Sends a third-party report record with its own fixed set of identity and device fields
     * instead of the common body. Both context and eventName must be present, or nothing is
     * queued.
     */
    public void uploadLogWithoutCommonParams(Context context, String eventName, String mediaType,
                                             HashMap<String, String> childParams, HashMap<String, String> childJsonParams) {
        if (TextUtils.isEmpty(eventName) || context == null) {
            LLog.d("uploadLogWithoutCommonParams context or eventName is null. eventName = " + eventName);
            return;
        }

        final String time = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log log = new Log();
                // Fixed for every record from this method; eventName is stored separately under
                // event_name.
                log.putContent("log_type", "client_third_sdk_report");
                log.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                log.putContent("event_time", time);
                log.putContent("log_session_id", DeviceUtils.getAliLogSessionId());
                log.putContent("env_id", ParametersHelper.getInstance().getEnvId());
                log.putContent("package_name", ParametersHelper.getInstance().getPackageName());
                log.putContent("gm_openid", ReportUserParams.getGmOpenId());
                log.putContent("role_id", ReportUserParams.getRoleId());
                // These four fields are always sent as empty strings.
                log.putContent("idfa", "");
                log.putContent("idfv", "");
                log.putContent("caid_1", "");
                log.putContent("caid_2", "");
                log.putContent("google_aid", Info.getGoogleAdId(context));
                log.putContent("android_id", ParametersHelper.getInstance().getAndroidId());
                // The oaid is read with SDKConfig's context, not the context passed in.
                log.putContent("oaid", ReportUtil.INSTANCE.getOaIdFromSp(SDKConfig.INSTANCE.getContext()));
                log.putContent("adjust_id", ParametersHelper.getInstance().getAdid());
                log.putContent("af_id", ParametersHelper.getInstance().getAfid());
                log.putContent("media", mediaType);
                log.putContent("app_version", Info.getVersionName(context));
                log.putContent("sdk_version", LoggerAppUtils.getConfigValue(context,"lilith_sdk_version_name",""));
                // The field is left out entirely when the version is null or empty.
                String adSdkVersion = normalizeAdSdkVersionForReport(ParametersHelper.getInstance().getAdSdkVersion());
                if (adSdkVersion != null) {
                    log.putContent("ad_sdk_version", adSdkVersion);
                }

                if (childParams != null) {
                    // Copied as is and after the fixed fields, so a childParams key such as media
                    // or event_time replaces the value set above.
                    for (String key : childParams.keySet()) {
                        log.putContent(key, childParams.get(key));
                    }
                }

                // Written after childParams so the record always has a status; a missing or empty
                // status becomes "1".
                log.putContent(KEY_STATUS, resolveReportStatus(childParams));

                // All childJsonParams entries are packed into one JSON string under params; when
                // there are none, params is the empty string.
                if (childJsonParams != null) {
                    JSONObject jsonObject = new JSONObject();
                    for (String key : childJsonParams.keySet()) {
                        jsonObject.put(key, childJsonParams.get(key));
                    }
                    log.putContent("params", jsonObject.toString());
                } else {
                    log.putContent("params", "");
                }
                AliLogerLocalParmsCenter.getInstance().upLoadSDKLogInfo(log);
            } catch (Exception e) {
                LLog.d("uploadLogWithoutCommonParams exception." + e.getMessage());
            }
        });
    }

    /**
     * Maps null and empty to null, which tells the caller to omit the field; any other value is
     * returned unchanged.
     */
    static String normalizeAdSdkVersionForReport(String adSdkVersion) {
        if (adSdkVersion == null || adSdkVersion.isEmpty()) {
            return null;
        }
        return adSdkVersion;
    }

    /**
     * Examples: null childParams gives "1", {"status":"0"} gives "0", and {"status":""} gives "1".
     */
    static String resolveReportStatus(Map<String, String> childParams) {
        String status = childParams == null ? null : childParams.get(KEY_STATUS);
        return status == null || status.isEmpty() ? "1" : status;
    }

    /**
     * 自上报install日志的流程
     */
    public void reportInstall(final Context context) {
        try {
            // The check runs on the calling thread before anything is scheduled.
            if (LoggerAppUtils.isReportNeeded(context)) {//需要上报
                // Captured before the one-second delay, so event_time is the call time.
                final String time = LoggerAppUtils.getUTCTimeStr();
                // Runs on the main thread after 1000 ms, bypassing SLSReportStrategy. This try
                // only covers the scheduling, so an exception inside the delayed task is not
                // caught here.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    LLog.d("ali_sls_dyc", "report lilith_install");
                    Log log = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                    log.putContent("event_name", "lilith_install");
                    log.putContent("event_time", time);
                    log.putContent("af_id", ParametersHelper.getInstance().getAfid());
                    log.putContent("custom_content", "");
                    String channelInfo = ParametersHelper.getInstance().getChannelInfo();
                    LLog.d("ali_sls_dyc", "report lilith_install, channelInfo = " + channelInfo);
                    // Brand info is added only when the channel info is non-empty.
                    if (!TextUtils.isEmpty(channelInfo)) {
                        log.putContent("third_sdk_brand_info", channelInfo);
                    }
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
                    // The install record is written only after the delayed upload call has run, so
                    // nothing is recorded while the task is still pending.
                    LoggerAppUtils.writeInstallRecord(context);
                }, 1000);
            } else {
                LLog.d("ali_sls_dyc", "doesn't need report lilith_install");
            }
        } catch (Exception e) {
            LLog.e(TAG, "reportInstall error", e);
        }
    }

    public void reportAppLaunch(final Context context, final AppLaunchInfo appLaunchInfo) {
        // A null context ends the call, because the preference file and display metrics need it.
        if (context == null) {
            LLog.d("app_launch context == null");
            return;
        }
        // The preference file name is derived from the package name, so each app keeps its own
        // flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".lilith.loggerali.app_launch", Context.MODE_PRIVATE);
        // Checked at call time, but the flag is set only once the queued task finishes, so calls
        // made before then also report.
        boolean reported = sharedPreferences.getBoolean("app_launch_reported", false);
        if (reported) {
            LLog.d(TAG, "app_launch has reported");
            return;
        }

        LLog.d("report app_launch");
        final String time = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            Log log = ReportSpliceParamUtil.getInstance().getCommonLogBody();
            log.putContent("event_name", "app_launch");
            log.putContent("event_time", time);

            // Device details go into one JSON object that becomes custom_content.
            JSONObject customContent = new JSONObject();
            // This try covers only filling the JSON. If any step throws, the fields added so far
            // are still sent and the flag is still set.
            try {
                String cpu_model = DeviceUtils.getCPUModel();
                String android_product_board = DeviceUtils.GetProductBoard();
                String android_board_platform = DeviceUtils.GetBoardPlatform();
                String android_hardware = DeviceUtils.GetHardware();
                String boot_hardware = DeviceUtils.GetBootHardware();
                String soc_model = ParametersHelper.getInstance().getSocModel();
                String gpu_model = ParametersHelper.getInstance().getGpuModel();

                // Null or empty device strings are left out instead of being sent as blanks.
                if (!TextUtils.isEmpty(cpu_model)) {
                    customContent.put("cpu_model", cpu_model);
                }
                if (!TextUtils.isEmpty(android_product_board)) {
                    customContent.put("android_product_board", android_product_board);
                }
                if (!TextUtils.isEmpty(android_board_platform)) {
                    customContent.put("android_board_platform", android_board_platform);
                }
                if (!TextUtils.isEmpty(android_hardware)) {
                    customContent.put("android_hardware", android_hardware);
                }
                if (!TextUtils.isEmpty(boot_hardware)) {
                    customContent.put("android_boot_hardware", boot_hardware);
                }
                if (!TextUtils.isEmpty(soc_model)) {
                    customContent.put("soc_model", soc_model);
                }
                if (!TextUtils.isEmpty(gpu_model)) {
                    customContent.put("gpu_model", gpu_model);
                }

                // Screen size in pixels, taken from the context's current display metrics and sent
                // as strings.
                customContent.put("monitor_resolution_width", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
                customContent.put("monitor_resolution_height", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
                customContent.put("processor_frequency", Info.getMaxCpuFreq());
                customContent.put("processor_count", Info.getCPUCoreNumber());
                customContent.put("device_abi", ParametersHelper.getInstance().getDeviceAbi());
                customContent.put("monitor_refresh_rate", String.valueOf(DeviceUtils.getRefreshRate(context)));
                customContent.put("system_memory_size", String.valueOf(DeviceUtils.getSystemMemory(context)));

                if (null != appLaunchInfo) {
                    // Sent as the strings True or False, and only when appLaunchInfo is non-null.
                    customContent.put("is_emulator", appLaunchInfo.isEmulator() ? "True" : "False");
                }

                customContent.put("support_instancing_shader", DeviceUtils.isSupportInstancingShader(context) ? "True" : "False");//是否支持Instancing
                customContent.put("support_compute_shader", DeviceUtils.isSupportComputeShader(context) ? "True" : "False");//是否支持compute_shader
                customContent.put("graphics_memory_size", String.valueOf(DeviceUtils.getSystemMemory(context)));//显存大小，与system_memory_size值一致
                // Both graphics fields are always sent as empty strings.
                customContent.put("graphics_shader_level", "");
                customContent.put("graphics_api", "");

                // Each system property is included only when it is non-empty.
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getSocModel())) {
                    customContent.put("android_soc_model", SystemProps.INSTANCE.getSocModel());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getChipName())) {
                    customContent.put("android_hardware_chipname", SystemProps.INSTANCE.getChipName());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getCyHardware())) {
                    customContent.put("android_cy_hardware", SystemProps.INSTANCE.getCyHardware());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getBootHardwarePlatform())) {
                    customContent.put("android_boot_hardware_platform", SystemProps.INSTANCE.getBootHardwarePlatform());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getVendorModel())) {
                    customContent.put("android_product_vendor_model", SystemProps.INSTANCE.getVendorModel());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getMediaTekPlatform())) {
                    customContent.put("android_mediatek_platform", SystemProps.INSTANCE.getMediaTekPlatform());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getVendorMediaTekPlatform())) {
                    customContent.put("android_vendor_mediatek_platform", SystemProps.INSTANCE.getVendorMediaTekPlatform());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getProductDevice())) {
                    customContent.put("android_product_device", SystemProps.INSTANCE.getProductDevice());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getProductManu())) {
                    customContent.put("android_product_manufacturer", SystemProps.INSTANCE.getProductManu());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getProductAbi())) {
                    customContent.put("android_cpu_abi", SystemProps.INSTANCE.getProductAbi());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getOpenGLVersion())) {
                    customContent.put("android_opengles_version", SystemProps.INSTANCE.getOpenGLVersion());
                }

                LLog.d(TAG, "custom content = " + customContent);
            } catch (Exception e) {
                LLog.e(TAG, "reportAppLaunch error", e);
            }

            //把json信息填充至custom_content
            log.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(customContent.toString()));
            // Sent on the interior channel with the common body plus event_name, event_time and
            // custom_content.
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
            // apply() writes the flag asynchronously, and only after the upload call, so a failure
            // in the steps above leaves the flag unset.
            sharedPreferences.edit().putBoolean("app_launch_reported", true).apply();
        });
    }
}
