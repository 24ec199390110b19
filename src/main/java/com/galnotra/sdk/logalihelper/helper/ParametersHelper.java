/*
 * Supplies the SLS log code with its switches, device identifiers and app and channel values. Each
 * one is read on demand from SDKConfig, DeviceUtils, AppUtils, ReportUtil, the service registry or
 * the preset data store. Nothing is cached here, so each call returns whatever its source holds at
 * that moment.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.base.adapi.AdParkBridgeService;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.Map;

public class ParametersHelper {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ParametersHelper instance;

    private ParametersHelper() {
    }

    public static ParametersHelper getInstance() {
        if (instance == null) {
            synchronized (ParametersHelper.class) {
                if (instance == null) {
                    instance = new ParametersHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 私有日志开关
     */
    public boolean getSdkErrorLogStoreEnable() {
        // Gates the SDK error producer in AliLogerLocalParmsCenter: any level above zero enables
        // it, e.g. 0 disables it and 1 enables it.
        return SDKConfig.INSTANCE.getConfigParams().getSlsLogLevel() > 0;
    }

    /**
     * 游戏私有日志开关
     */
    public boolean getGameDebugLogStoreEnable() {
        // Defaults to true when the bundle lacks the key, so game debug logging stays on unless it
        // is configured off.
        return SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean("lilith_sdk_game_sls_report", true);
    }

    public String getImsi() {
        // The device identifier getters resolve against the context stored in SDKConfig, so they
        // depend on that context having been set.
        return DeviceUtils.getIMSI(SDKConfig.INSTANCE.getContext());
    }

    public String getAndroidId() {
        return DeviceUtils.getAndroidId(SDKConfig.INSTANCE.getContext());
    }

    public String getImei() {
        return DeviceUtils.getDeviceId(SDKConfig.INSTANCE.getContext());
    }

    public String getMac() {
        return DeviceUtils.getMacAddress(SDKConfig.INSTANCE.getContext());
    }

    public String getGoogleAdId() {
        return DeviceUtils.getGoogleAdId(SDKConfig.INSTANCE.getContext());
    }

    public String getDrmId() {
        return DeviceUtils.getDRMId();
    }

    public String getDeviceAbi() {
        return DeviceUtils.getDeviceAbi();
    }

    public String getSdkVersion() {
        return AppUtils.getSDKVersionName(SDKConfig.INSTANCE.getContext());
    }

    public String getAdSdkVersion() {
        // Returns null when no ad bridge service is registered, so callers must accept a missing
        // version.
        AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
        if (adParkBridgeService != null) {
            return adParkBridgeService.getAdVersion();
        }
        return null;
    }

    public String getGameId() {
        return SDKConfig.INSTANCE.getConfigParams().getGameId();
    }

    public String getPackageName() {
        return SDKConfig.INSTANCE.getConfigParams().getPackName();
    }

    public String getAdid() {
        return ReportUtil.INSTANCE.getAd_id();
    }

    public String getAfid() {
        return ReportUtil.INSTANCE.getAf_id();
    }

    public String getAppId() {
        return SDKConfig.INSTANCE.getConfigParams().getAppId();
    }

    public String getChannelName() {
        return SDKConfig.INSTANCE.getConfigParams().getChannelId();
    }

    public String getEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    public String getInstallId() {
        return AppUtils.getInstallId();
    }

    public String getSocModel() {
        return DeviceUtils.getSocInfo();
    }

    public String getGpuModel() {
        return DeviceUtils.getGPUInfo();
    }

    public Map<String, String> getSlsTagParams() {
        // Returns whatever the preset store holds for the SLS tag type; this method adds no copy
        // or default.
        return PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.SLS_TAG);
    }

    public Map<String, String> getSlsCommonParams() {
        return PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.SLS_COMMON);
    }

    public String getChannelInfo() {
        return ChannelServiceFactory.getInstance().getChannelInfoDetail();
    }
}
