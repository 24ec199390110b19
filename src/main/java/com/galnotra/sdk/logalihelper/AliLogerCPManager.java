/*
 * Reports game-side events and debug messages to the SLS upload channels. Each public method
 * checks its event name or tag on the calling thread and drops the call if it is empty. It then
 * captures the UTC event time there, so the time reflects the call and not when the queued task
 * runs. The task handed to SLSReportStrategy starts from the common log body from
 * ReportSpliceParamUtil, adds the event fields and passes the Log to AliLogerLocalParmsCenter.
 * Event reports go to the CP_LOG producer there and debug messages go to GAME_LOG. Exceptions
 * inside the task are caught and logged, so a failed report never reaches the caller.
 */
package com.galnotra.sdk.logalihelper;

import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 提供给CP调用的数据上报
 */
public class AliLogerCPManager {
    private static final String TAG = "AliLogerCPManager";

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed instance to other threads.
     */
    private static volatile AliLogerCPManager sInstance;

    private AliLogerCPManager() {

    }

    public static AliLogerCPManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCPManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCPManager();
                }
            }
        }
        return sInstance;
    }



    /**
     * @deprecated 请使用 cpReportEvents
     */
    @Deprecated
    public void cpReportLog(String eventName, String customContent) {
       // A null map makes the private overload use this string as custom_content.
       cpReportLog(eventName,customContent,null);
    }

    @Deprecated
    public void cpReportLog(String eventName, HashMap<String, String> customContent) {
        // A null string passes the private overload's empty check, so the map is serialized to
        // JSON instead.
        cpReportLog(eventName,null,customContent);
    }


    /**
     * CP 上报事件
     * @param eventName String 上报事件的名称
     * @param customContent List<String> 自定义事件参数（只取前5个）
     */
    public void cpReportEvents(String eventName, List<String> customContent) {
        // An empty or null name is dropped before anything is queued.
        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "cpReportEvents: eventName is null");
            return;
        }
        String eventTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log commonLogBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                commonLogBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                commonLogBody.putContent("event_time", eventTime);
                commonLogBody.putContent("seq_id", LoggerAppUtils.getSLSLogSeqId());
                // An empty or null list adds no custom_content field at all.
                if (customContent != null && !customContent.isEmpty()) {

                    HashMap<String, String> customContentMap = new HashMap<>();
                    int size = customContent.size();
                    // Maps list positions to keys info1 to info5. For example, a 7-item list
                    // yields info1..info5 from items 0..4 and drops the last two, while a 2-item
                    // list yields only info1 and info2.
                    for(int i = 0; i < 5; i++) {
                        if(size > i) {
                            customContentMap.put(String.format(Locale.US, "info%d", i + 1), customContent.get(i));
                        }
                    }
                   commonLogBody.putContent(
                           "custom_content",
                           LoggerAppUtils.replaceCharSpaces(LoggerAppUtils.hashMapToJson(customContentMap))
                   );
                }
                // Goes to the CP_LOG producer; if that client was never created, the log is
                // discarded there.
                AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(commonLogBody);
            } catch (Exception e) {
                LLog.e("AliLogerCPManager", "cpReportEvents error", e);
            }
        });
    }


    /**
     * Unlike cpReportEvents, this path writes no seq_id. The map is used only when it is non-null
     * and the string is empty, so a non-empty string takes precedence over any map.
     */
    private void cpReportLog(String eventName, String customContent, HashMap<String, String> customContentMap) {
        if (TextUtils.isEmpty(eventName)) {
            LLog.d(TAG, "cpReportLog: eventName is null");
            return;
        }
        String eventTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log commonLogBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                commonLogBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                commonLogBody.putContent("event_time", eventTime);
                if (customContentMap != null && TextUtils.isEmpty(customContent)) {
                    commonLogBody.putContent(
                            "custom_content",
                            LoggerAppUtils.replaceCharSpaces(LoggerAppUtils.hashMapToJson(customContentMap))
                    );
                } else {
                    commonLogBody.putContent("custom_content",
                            LoggerAppUtils.replaceCharSpaces(customContent));
                }
                AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(commonLogBody);
            } catch (Exception e) {
                LLog.e("AliLogerCPManager", "cpReportLog error", e);
            }
        });
    }


    /**
     * 游戏侧 debug 信息上报
     *
     * @param tag       日志标识
     * @param message   日志消息
     * @param level     日志等级
     */
    public void gameCpReportLog(String tag, String message, int level) {
        LLog.d(TAG, "gameCpReportLog tag = " + tag);
        if (TextUtils.isEmpty(tag)) {
            LLog.d(TAG, "gameCpReportLog: tag is null");
            return;
        }
        // The timestamp is taken before queuing, as in the event methods.
        String eventTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log commonLogBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                commonLogBody.putContent("log_tag", LoggerAppUtils.replaceChar(tag));
                commonLogBody.putContent("event_time", eventTime);
                commonLogBody.putContent("seq_id", LoggerAppUtils.getSLSLogSeqId());
                // The message is stored as given, without the character replacement applied to the
                // tag.
                commonLogBody.putContent("log_message", message);
                // The level is written as its decimal string, e.g. 3 becomes "3".
                commonLogBody.putContent("log_level", level + "");

                // Routed to GAME_LOG, which exists only when the game debug switches allowed its
                // creation; otherwise the log is discarded.
                AliLogerLocalParmsCenter.getInstance().upLoadGameLogInfo(commonLogBody);
            } catch (Exception e) {
                LLog.e("AliLogerCPManager", "gameCpReportLog error", e);
            }
        });
    }
}
