/*
 * Builds the shared settings applied to each SLS producer config: topic "common", optional common
 * tags, network timeouts, batching limits and on-disk persistence under the app's external files
 * directory. Callers go through commonConfig, which fills the tag map from ReportSpliceParamUtil
 * on its first call and reuses it afterwards, before delegating to configSetting.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LogConfigSettingHelper {
    private static LogConfigSettingHelper logConfigInstance;
    private static final int OPEN_TAG = 1;
    private static final int CLOSE_TAG = 0;
    private Map<String, String> logCommonMap;

    public static LogConfigSettingHelper getInstance() {
        if (logConfigInstance == null) {
            synchronized (LogConfigSettingHelper.class) {
                if (logConfigInstance == null) {
                    logConfigInstance = new LogConfigSettingHelper();
                }
            }
        }
        return logConfigInstance;
    }

    private LogConfigSettingHelper() {
    }

    private LogProducerConfig configSetting(Context mContext, LogProducerConfig config, String topic, String persistFileName, boolean addTag) {
        config.setTopic(topic);
        // Tags are added only when the caller asks for them, and a null value becomes an empty tag
        // instead of being skipped. A failure part-way through the loop is printed, and the
        // remaining settings are still applied.
        if (null != logCommonMap && addTag) {
            try {
                for (Map.Entry<String, String> stringStringEntry : logCommonMap.entrySet()) {
                    config.addTag(stringStringEntry.getKey().toString(), (null == stringStringEntry.getValue()) ? "" : stringStringEntry.getValue().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 2. CONNECTION_TIMEOUT|SEND_TIMEOUT :单次连接超时时间、单次发送超时时间，均为30（s）
        config.setConnectTimeoutSec(30);
        config.setSendTimeoutSec(30);
        // 3. 聚合包大小1M(单位:字节)，聚合包的日志条数1024(条)
        config.setPacketLogBytes(1024 * 1024);
        config.setPacketLogCount(1024);
        // 4. 聚合超时时间3000(ms)
        config.setPacketTimeout(3000);
        // 5. 设置日志发送的上限
        config.setMaxBufferLimit(64 * 1024 * 1024);
        // 6. 发送并发线程个数
        config.setSendThreadCount(1);
        // 7. 配置本地文件持久化: 应用重启后，不会丢失日志
        config.setPersistent(1);
        // Each producer kind gets its own file; e.g. persistFileName "e_cache" gives "<external
        // files dir>/e_cache.dat".
        config.setPersistentFilePath(mContext.getExternalFilesDir(null) + File.separator + persistFileName + ".dat");
        config.setPersistentForceFlush(CLOSE_TAG);

        // These limits come from the config bundle, with defaults of 10 files, 1 MB per file and
        // 65536 logs.
        int maxFileCount = LoggerAppUtils.getIntegerConfigValue(mContext, "lilith_sdk_sls_persistent_max_file_count", 10);
        int maxFileSize = LoggerAppUtils.getIntegerConfigValue(mContext, "lilith_sdk_sls_persistent_max_file_size", 1);
        int maxLogCount = LoggerAppUtils.getIntegerConfigValue(mContext, "lilith_sdk_sls_persistent_max_log_count", 65536);

        config.setPersistentMaxFileCount(maxFileCount);
        // The size setting is in megabytes; the default 1 becomes 1048576 bytes.
        config.setPersistentMaxFileSize(maxFileSize * 1024 * 1024);
        config.setPersistentMaxLogCount(maxLogCount);
        config.setDropDelayLog(0); // 不丢弃超时未发送的日志
        config.setDropUnauthorizedLog(0); // 不丢弃授权失败的日志

        return config;
    }


    public LogProducerConfig commonConfig(Context mContext, LogProducerConfig config, String persistFileName, boolean addTag) {
        // The map is filled once from the first caller's context, and later calls reuse the same
        // tags even when they pass another context.
        if (null == logCommonMap) {
            logCommonMap = new HashMap<>();
            logCommonMap.putAll(ReportSpliceParamUtil.getInstance().logBaseParam(mContext));
        }
        return configSetting(mContext, config, "common", persistFileName, addTag);
    }
}
