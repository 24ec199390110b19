/*
 * Lazily created singleton that builds log records for SDK-internal events and for events reported
 * by the game. It fills in shared device and SDK fields and hands each record to
 * AliLogerLocalParmsCenter, picking an expedited or regular method by the quick flag. The public
 * overloads funnel into a few builders that differ only in how custom_content is formed. Two
 * one-off reports, for an advertising id and for install, are gated by checks in LoggerAppUtils.
 * Exceptions inside the builders are caught, so callers are never interrupted.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 自定义错误统计
 */
public class AliLogerInteriorManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AliLogerInteriorManager sInstance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static AliLogerInteriorManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerInteriorManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerInteriorManager();
                }

            }
        }
        return sInstance;
    }
    //封装上传日志数据
    public void uploadInteriorLog(final String eventName, final boolean quick) {
        // Passes neither a message nor a map, so custom_content ends up empty.
        uploadInteriorLog(eventName, null, null, quick);
    }

    public void uploadInteriorLog(final String eventName, final String msg, final boolean quick) {
        uploadInteriorLog(eventName, msg, null, quick);
    }

    public void uploadInteriorLog(final String eventName, final HashMap<String, String> msg, final boolean quick) {
        uploadInteriorLog(eventName, null, msg, quick);
    }

    public void cpReportLog(final String eventName, final String message, final boolean quick) {
        // Passes a null map, so the full overload wraps the message as logInfo.
        cpReportLog(eventName, message, null, quick);
    }

    public void cpReportLog(final String eventName, final HashMap<String, String> msg, final boolean quick) {
        // Passes a null message, so the JSON of the map becomes custom_content.
        cpReportLog(eventName, null, msg, quick);
    }

    /**
     * custom_content depends on which input is given. A map alone gives its JSON, a message alone
     * gives the JSON of a one-entry map keyed logInfo, and both or neither give an empty string.
     * For example, msgStr "timeout" with a null map yields a single logInfo entry holding
     * "timeout".
     */
    private void uploadInteriorLog(final String eventName, final String msgStr, final HashMap<String, String> hashMap, final boolean quick) {

        // Any exception while building or handing off the record is swallowed, so nothing is
        // reported on failure.
        try {
            Log interiorLog = new Log();

            if (hashMap != null && msgStr == null) {
                interiorLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(hashMap));
            } else if (hashMap == null && msgStr != null) {
                HashMap<String, String> info = new HashMap<>();
                info.put("logInfo", msgStr);
                interiorLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(info));
            } else {
                interiorLog.putContent("custom_content", "");
            }
            interiorLog.putContent("event_name", eventName);
            interiorLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            interiorLog.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            interiorLog.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            interiorLog.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            interiorLog.putContent("open_id", "");
            interiorLog.putContent("role_id", "");
            interiorLog.putContent("server_id", "");
            // Network type uses the context held by ContextHolder rather than one passed in.
            interiorLog.putContent("net_type", Info.getNetworkType(ContextHolder.getInstance().get()));
            interiorLog.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            // quick routes the record to the error upload path; otherwise it goes to the regular
            // interior path.
            if (quick) {
                AliLogerLocalParmsCenter.getInstance().upLoadInteriorErrorLogInfo(interiorLog);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadInteriorLogInfo(interiorLog);
            }
        } catch (Exception e) {
        }

    }

    //封装上传日志数据
    public void cpReportEvents(final String eventName, final List<String> msgList, final boolean quick) {
        // No player identity is given, so open_id, role_id and server_id are sent empty.
        cpReportEvents(eventName, null, null, null, msgList, quick);
    }

    /**
     * 没有openid，roleId，serverId的游戏可以传 null
     */
    public void cpReportEvents(final String eventName, final String openID, final String roleID, final String serverID, final List<String> msgList, final boolean quick) {

        try {
            Log cpLog = new Log();
            HashMap<String, String> map = new HashMap<>();
            cpLog.putContent("event_name", eventName);
            cpLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            cpLog.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            cpLog.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            cpLog.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            // A null or empty identity becomes an empty string.
            cpLog.putContent("open_id", TextUtils.isEmpty(openID) ? "" : openID);
            cpLog.putContent("role_id", TextUtils.isEmpty(roleID) ? "" : roleID);
            cpLog.putContent("server_id", TextUtils.isEmpty(serverID) ? "" : serverID);
            cpLog.putContent("net_type", Info.getNetworkType(ContextHolder.getInstance().get()));
            cpLog.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            // custom_content is set only for a non-empty list; a null or empty list leaves it out
            // of the record entirely.
            if (null != msgList && !msgList.isEmpty()) {

                final int MSG_MAX_SIZE = 5;
                int msgSize = msgList.size();
                // At most the first five messages are kept, keyed info1 to info5. For a list of
                // seven, info1 to info5 hold items 0 to 4 and the last two are dropped.
                for (int start = 0; msgSize > start && start < MSG_MAX_SIZE; ++start) {
                    map.put(String.format(Locale.US, "info%d", start + 1), msgList.get(start));
                }
                cpLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));

            }

            // quick sends the record through the expedited CP method, otherwise through the
            // regular one.
            if (quick) {
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(cpLog);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadCPLogInfo(cpLog);
            }

        } catch (final Exception e) {

        }
    }

    //封装上传日志数据
    public void cpReportLog(final String eventName, final String message, final HashMap<String, String> msg, final boolean quick) {
        // Passes null identities, which the full overload turns into empty strings.
        cpReportLog(eventName, null, null,null, message, msg, quick);
    }

    /**
     * 没有openid，roleId，serverId的游戏可以传 null
     */
    public void cpReportLog(final String eventName, final String openID, final String roleID, final String serverID, final String message, final HashMap<String, String> msg, final boolean quick) {

        try {

            Log cpLog = new Log();
            HashMap<String, String> map = new HashMap<>();
            cpLog.putContent("event_name", eventName);
            cpLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            // The map is used only when it is non-null and message is null or empty; otherwise
            // message is wrapped as logInfo, so message wins when both are given. For example,
            // message "x" with any map yields logInfo "x". A null map with a null message yields a
            // logInfo entry holding null.
            if (!(msg == null || !TextUtils.isEmpty(message))) {
                cpLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(msg));

            } else {
                map.put("logInfo", message);
                cpLog.putContent("custom_content", LoggerAppUtils.hashMapToJson(map));
            }
            cpLog.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            cpLog.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            cpLog.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            cpLog.putContent("open_id", TextUtils.isEmpty(openID) ? "" : openID);
            cpLog.putContent("role_id", TextUtils.isEmpty(roleID) ? "" : roleID);
            cpLog.putContent("server_id", TextUtils.isEmpty(serverID) ? "" : serverID);
            cpLog.putContent("net_type", Info.getNetworkType(ContextHolder.getInstance().get()));
            cpLog.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            if (quick) {
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(cpLog);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadCPLogInfo(cpLog);
            }
        } catch (final Exception e) {

        }
    }

    // 收集adid
    public void reportExtraId(final Context context, final String adId) {
        // A null context returns at once, before any other check runs.
        if (context == null) {
            return;
        }
        try {

            // The report is built only when LoggerAppUtils.hasReportExtraId returns true.
            final boolean isFirstLoad = LoggerAppUtils.hasReportExtraId(context);
            if (!isFirstLoad) {
                return;
            }

            Log log = new Log();

            final HashMap<String, String> logParams = new HashMap<>();
            // A null or empty adId is sent as an empty string.
            logParams.put("adid", TextUtils.isEmpty(adId) ? "" : adId);

            // Only game_id and sdk_version are copied from the extra install arguments, and each
            // only when it is present.
            Map<String, String> map = ReportSpliceParamUtil.getInstance().getExtraInstallArguments();
            if (map != null) {
                if (map.containsKey("game_id")) {
                    logParams.put("game_id", map.get("game_id"));
                }
                if (map.containsKey("sdk_version")) {
                    logParams.put("sdk_version", map.get("sdk_version"));
                }
            }

            log.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            log.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            log.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());

            log.putContent("event_name", "ad_install_extra_info");
            log.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            log.putContent("custom_content", LoggerAppUtils.hashMapToJson(logParams));
            log.putContent("open_id", "");
            log.putContent("role_id", "");
            log.putContent("server_id", "");
            log.putContent("net_type", Info.getNetworkType(context));
            log.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            // Always goes through the expedited path, since this method takes no quick flag.
            AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(log);
        } catch (final Exception e) {
            android.util.Log.e("install", " === reportExtraId e ===" + e.toString());
        }
    }

    /**
     * Gated by LoggerAppUtils.isReportNeeded. The install record is written only after the log has
     * been handed off.
     */
    public void reportInstall(Context context) {
        try {
            boolean needReport = LoggerAppUtils.isReportNeeded(context);
            if (!needReport) {
                return;
            }
            Log log = new Log();
            HashMap<String, String> logParams = new HashMap<>();
            logParams.put("event_name", "reportInstall");
            logParams.put("event_time", LoggerAppUtils.getUTCTimeStr());
            Map<String, String> map = ReportSpliceParamUtil.getInstance().getExtraInstallArguments();
            if (map != null) {
                // putAll runs after event_name and event_time are set, so matching keys in the
                // extra arguments replace them inside custom_content.
                logParams.putAll(map);
            }
            log.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            // The outer event_name is ad_install_extra_info, the same as in reportExtraId, while
            // custom_content carries reportInstall as its own event_name.
            log.putContent("event_name", "ad_install_extra_info");
            log.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            log.putContent("custom_content", LoggerAppUtils.hashMapToJson(logParams));
            log.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            log.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            log.putContent("net_type", Info.getNetworkType(context));
            log.putContent("open_id", "");
            log.putContent("role_id", "");
            log.putContent("server_id", "");
            log.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(log);
            // Written after the hand-off, so if building or handing off the log throws, no install
            // record is written.
            LoggerAppUtils.writeInstallRecord(context);
            if (LogConfigSettingHelper.getInstance().isDebug()) {
                android.util.Log.e("install", " === reportInstall   ===");
            }
        } catch (Exception e) {
            android.util.Log.e("install", " === reportInstall e ===" + e.toString());
        }
    }

}
