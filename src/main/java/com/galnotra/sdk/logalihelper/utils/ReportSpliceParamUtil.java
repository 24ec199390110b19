/*
 * Builds the string maps attached to each log record: a tag map from logBaseParam and a body map
 * from getCommonBody or getCommonLogBody. In each map, fields that do not change while the app
 * runs are computed once and cached in volatile fields, and the changing fields are re-read on
 * every call. Extra parameters from ParametersHelper are applied last, so they override any fixed
 * key. getCommonBody reads net_type through mContext, which only logBaseParam sets, so the body
 * depends on an earlier logBaseParam call having received a non-null context.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tag参数分为两类：
 * 1、在程序的生命周期内不会发生变化，为静态参数，会进行内存缓存。
 * 2、在程序的生命周期内会发生变化，为动态参数，不进行缓存，每次都重新取。
 **/
public class ReportSpliceParamUtil {
    private static final String TAG = "ReportSpliceParamUtil";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile ReportSpliceParamUtil sInstance;
    /**
     * Written only by logBaseParam and read by getCommonBody, so it stays null until logBaseParam
     * has run once with a non-null context.
     */
    private Context mContext;

    //缓存静态的tag的数据
    private volatile Map<String, String> staticTagParams = null;
    //缓存静态的Body的数据
    private volatile Map<String, String> staticBodyParams = null;

    private ReportSpliceParamUtil() {
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static ReportSpliceParamUtil getInstance() {
        if (sInstance == null) {
            synchronized (ReportSpliceParamUtil.class) {
                if (sInstance == null) {
                    sInstance = new ReportSpliceParamUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取sls tag信息
     */
    public Map<String, String> logBaseParam(Context context) {
        // A null context returns an empty map and leaves mContext unchanged.
        Map<String, String> tagParams = new HashMap<>();
        if(context == null){
            return tagParams;
        }
        mContext = context;
        // The cached static fields go in first, so any later put with the same key replaces them.
        tagParams.putAll(getStaticTagParams(context));
        String carrer = Info.getDeviceCarrier(context);
        tagParams.put("device_carrier", carrer == null ? "" : carrer);//设备卡商
        tagParams.put("mac_address", ParametersHelper.getInstance().getMac());

        String imei = ParametersHelper.getInstance().getImei();
        tagParams.put("imei", imei == null ? "" : imei);

        tagParams.put("imsi", ParametersHelper.getInstance().getImsi() == null ? "" : ParametersHelper.getInstance().getImsi());
        tagParams.put("game_id", LoggerAppUtils.replaceChar(ParametersHelper.getInstance().getGameId()));
        tagParams.put("package_name", LoggerAppUtils.replaceChar(ParametersHelper.getInstance().getPackageName()));
        // The Google ad id from ParametersHelper is used unless it is null or empty, in which case
        // it is read again through Info from the context.
        tagParams.put("google_aid", TextUtils.isEmpty(ParametersHelper.getInstance().getGoogleAdId()) ? Info.getGoogleAdId(context) : ParametersHelper.getInstance().getGoogleAdId());
        tagParams.put("language", Info.getLocalLanguage(context));//手机当前语言
        tagParams.put("channel_id", LoggerAppUtils.replaceChar(ParametersHelper.getInstance().getChannelName()));//渠道名
        // Concatenating with "" turns the available-memory value into text.
        tagParams.put("device_memory", Info.getAvailMem(context) + "");//设备可用内存
        tagParams.put("log_session_id", DeviceUtils.getAliLogSessionId());
        tagParams.put("install_id",ParametersHelper.getInstance().getInstallId());
        String adSdkVersion = ParametersHelper.getInstance().getAdSdkVersion();
        // When the ad SDK version is null the key is left out entirely, not set to "".
        if (adSdkVersion != null){
            tagParams.put("ad_sdk_version",adSdkVersion);
        }
        //拓展信息，仅非海外环境上报
        try {
            // Added only outside the foreign setup; if building the JSON throws, the exception is
            // logged and device_ext is simply omitted.
            if (!SDKConfig.INSTANCE.isForeign()) {
                // The oaid is read with SDKConfig's context, not the context passed to this
                // method.
                JSONObject deviceExt = new JSONObject().put("oaid", ReportUtil.INSTANCE.getOaIdFromSp(SDKConfig.INSTANCE.getContext()));
                tagParams.put("device_ext", deviceExt.toString());
            }
        } catch (Exception exception) {
            LLog.d("ReportSpliceParamUtil", "device_ext exception: " + exception.getMessage());
        }
        // Extra tag parameters are applied last and override fixed keys; a null value is stored as
        // "", so a key mapped to null becomes "" here.
        Map<String, String> param = ParametersHelper.getInstance().getSlsTagParams();
        if (param != null) {
            for (String key : param.keySet()) {
                tagParams.put(key, param.get(key) != null ? param.get(key) : "");
            }
        }
        return tagParams;
    }

    /**
     * The check and the build are not locked, so concurrent first calls can each build a map and
     * the last write wins. Each map is complete before its single volatile write, so a reader sees
     * either null or a full map.
     */
    private Map<String, String> getStaticTagParams(Context context) {
        if (staticTagParams != null) {
            return staticTagParams;
        }
        Map<String, String> staticTagParams = new HashMap<>();
        staticTagParams.put("device_brand", Info.getDeviceBrand());
        staticTagParams.put("device_type", Info.getDeviceType(context) == null ? "" : Info.getDeviceType(context));
        staticTagParams.put("app_version", Info.getVersionName(context) + "");//app版本名
        // The iOS-only identifiers are always present with empty values, so the tag map keeps the
        // same set of keys on every platform.
        staticTagParams.put("idfa", "");//iOS设备广告id
        staticTagParams.put("idfv", "");//iOS设备厂商id
        staticTagParams.put("real_idfa", "");
        staticTagParams.put("os_type", Info.getOsType());//系统平台类型
        staticTagParams.put("os_version", Info.getOSVersion());//系统平台版本
        // Both os_name and os_type take the value of Info.getOsType.
        staticTagParams.put("os_name", Info.getOsType());
        staticTagParams.put("device_model", Info.getDeviceModel());
        //获取CPU架构信息
        staticTagParams.put("device_abi", ParametersHelper.getInstance().getDeviceAbi());
        //获取设备总内存
        staticTagParams.put("device_ram", LoggerAppUtils.getTotalRAM(context));
        //ali 日志sdk版本名
        staticTagParams.put("logger_sdk_version", LoggerAppUtils.getConfigValue(context, "ali_logger_sdk_version_name", ""));
        //真实包名
        staticTagParams.put("real_package_name", context.getPackageName());
        //获取设备名称
        staticTagParams.put("device_name", Info.getDeviceName());
        //获取CPU核心数
        staticTagParams.put("cpu_core_number", Info.getCPUCoreNumber());
        //获取CPU主频上限
        staticTagParams.put("cpu_max_freq", Info.getMaxCpuFreq());
        //获取分辨率
        staticTagParams.put("resolution", Info.getResolution(context));
        //获取像素密度
        staticTagParams.put("density_dpi", Info.getDensityDpi(context));
        this.staticTagParams = staticTagParams;
        return staticTagParams;
    }

    /**
     * Wraps a freshly built body map in a Log, so each call gets new contents.
     */
    public Log getCommonLogBody() {
        Log log = new Log();
        log.putContents(getCommonBody());
        return log;
    }

    /**
     * Starts from a copy of the cached static body fields and then adds the per-call values. The
     * common parameters from ParametersHelper are applied last and replace any key of the same
     * name. Unlike logBaseParam, a null value from them is copied unchanged.
     */
    public Map<String, String> getCommonBody() {
        Map<String, String> body = new HashMap<>();
        body.putAll(getStaticBodyParams());
        body.put("android_id", ParametersHelper.getInstance().getAndroidId());
        body.put("app_id", ParametersHelper.getInstance().getAppId());
        body.put("sdk_version", ParametersHelper.getInstance().getSdkVersion());
        body.put("adid", ParametersHelper.getInstance().getAdid());
        body.put("open_id", ReportUserParams.getOpenId());
        body.put("role_id", ReportUserParams.getRoleId());
        body.put("server_id", ReportUserParams.getServerId());
        // Uses mContext, which was stored by logBaseParam and not passed in here.
        body.put("net_type", Info.getNetworkType(mContext));
        body.put("gm_openid", ReportUserParams.getGmOpenId());
        body.put("seq_id", LoggerAppUtils.getSLSLogSeqId());
        body.put("env_id",ParametersHelper.getInstance().getEnvId());
        Map<String, String> param = ParametersHelper.getInstance().getSlsCommonParams();
        if (param != null) {
            for (String key : param.keySet()) {
                body.put(key, param.get(key));
            }
        }
        return body;
    }

    /**
     * Uses the same unlocked build-then-publish caching as getStaticTagParams.
     */
    private Map<String, String> getStaticBodyParams() {
        if (staticBodyParams != null) {
            return staticBodyParams;
        }
        Map<String, String> staticBodyParams = new HashMap<>();
        staticBodyParams.put("soc_model", ParametersHelper.getInstance().getSocModel());
        staticBodyParams.put("gpu_model", ParametersHelper.getInstance().getGpuModel());
        staticBodyParams.put("cpu_mode", DeviceUtils.getCPUModel());
        staticBodyParams.put("drm_id", ParametersHelper.getInstance().getDrmId());
        this.staticBodyParams = staticBodyParams;
        return staticBodyParams;
    }
}
