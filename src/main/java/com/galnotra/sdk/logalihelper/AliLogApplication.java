/*
 * Acts as a process-wide entry point for client logging. It adds log_type and event_time to the
 * caller's fields and passes the record to AliLogerLocalParmsCenter. It also turns a report type
 * on or off by creating or destroying its producer client, and exposes the tag and common
 * parameter maps. The two parameter getters return empty maps until loggerSDKInit has been called,
 * and pretest validation runs only after setSDKContext has supplied a context.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;
import com.galnotra.sdk.track.sls.SlsPretestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AliLogApplication {
    /**
     * Gates only the two parameter getters; loggerSDKInit sets it and nothing here clears it, so
     * it stays true for the rest of the process.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    private static AliLogApplication sInstance = null;
    /**
     * Set by the module loader; the pretest needs it to show its result.
     */
    private volatile SDKContext sdkContext;

    private AliLogApplication() {
    }

    public static AliLogApplication getInstance() {
        if (sInstance == null) {
            synchronized (AliLogApplication.class) {
                if (sInstance == null) {
                    sInstance = new AliLogApplication();
                }
            }
        }
        return sInstance;
    }

    public void loggerSDKInit() {
        isInit.set(true);
    }

    public void setSDKContext(SDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Sends one client log: the given fields plus log_type, and event_time (the call time) unless
     * the fields carry their own. In pretest mode the same record is checked first; the log is
     * sent whatever the check says.
     */
    public void sendClientLog(String logType, HashMap<String, String> params, boolean isPretest, String eventTime) {
        // Copying leaves the caller's map untouched by the two added keys; a null params map makes
        // this copy constructor throw.
        HashMap<String, String> data = new HashMap<>(params);
        // Written unconditionally, so any log_type already in params is replaced by the argument.
        data.put("log_type", logType);
        // The caller's value wins: if params carry event_time=A and eventTime is B, A is sent;
        // without that key, B is sent.
        if (!data.containsKey("event_time")) {
            data.put("event_time", eventTime);
        }
        // Validation needs the context, so a pretest request made before setSDKContext skips the
        // check and is only sent.
        if (isPretest && sdkContext != null) {
            SlsPretestManager.INSTANCE.validate(sdkContext, logType, data);
        }
        Log log = new Log();
        log.putContents(data);
        AliLogerLocalParmsCenter.getInstance().sendClientLog(log);
    }

    /**
     * The switch is stored first, then the producer client for that type is created or destroyed.
     * Exceptions are logged and not rethrown, so the switch can end up changed while the client
     * step did not complete.
     */
    public void enableLogReport(LogType type, boolean enable) {
        try {
            AliLogerLocalParmsCenter.getInstance().setLogSwitcher(type, enable);
            if (enable) {
                AliLogerLocalParmsCenter.getInstance().createLogProducerClient(type);
            } else {
                AliLogerLocalParmsCenter.getInstance().destroyProducerClient(type);
            }
        } catch (Exception e) {
            LLog.e("AliLogApplication", "enableLogReport error", e);
        }
    }


    public boolean isLogEnable(LogType type) {
        return AliLogerLocalParmsCenter.getInstance().isLogEnable(type);
    }

    public Map<String, String> getSLSTagParams(Context context) {
        // Before loggerSDKInit this returns a new empty map each time, never null.
        if (!isInit.get()) {
            return new HashMap<>();
        }
        return ReportSpliceParamUtil.getInstance().logBaseParam(context);
    }

    public Map<String, String> getSLSCommonParam() {
        if (!isInit.get()) {
            return new HashMap<>();
        }
        return ReportSpliceParamUtil.getInstance().getCommonBody();
    }
}
