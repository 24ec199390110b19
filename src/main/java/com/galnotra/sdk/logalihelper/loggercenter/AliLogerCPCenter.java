/*
 * Owns the Aliyun log producer client that uploads game log records, built from an endpoint,
 * project, logstore and temporary security-token credentials. loggerSecurityTokenInit must run
 * first: it records the Context, builds and tunes the LogProducerConfig, and replaces any previous
 * client held in the static logCPLogClient. refreshConfigToken later swaps the credentials on that
 * same config. upLoadCPLogInfo hands records to the client and does nothing until a client exists.
 * Access goes through a lazily created singleton, but the client lives in a static field shared by
 * every instance.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;

public class AliLogerCPCenter {

    private static volatile AliLogerCPCenter sInstance;

    private Context context;
    public static LogProducerClient logCPLogClient;
    private LogProducerConfig cpConfig;
    private LogProducerResult res;

    private LogAliProcessListener mLogProcessListener;

    public static AliLogerCPCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCPCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCPCenter();
                }
            }
        }
        return sInstance;
    }

    public AliLogerCPCenter() {

    }

    public void loggerSecurityTokenInit(Context context, SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
        // The context is stored before the null check, so a null SLSCallbackInfo still records it
        // but leaves any existing config and client untouched.
        ParametersHelper.setmContext(context.getApplicationContext());
        ContextHolder.getInstance().set(context);

        if (slsCallbackInfo == null) {
            return;
        }
        // LogConfigSettingHelper.commonConfig, given the name security_t_cache, then applies
        // shared settings, and its returned config replaces cpConfig.
        cpConfig = new LogProducerConfig(slsCallbackInfo.getEndpoint(), slsCallbackInfo.getProject(), slsCallbackInfo.getLogstore(), slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(), slsCallbackInfo.getSecurityToken());

        //设置属性
        cpConfig = LogConfigSettingHelper.getInstance().commonConfig(context, cpConfig, "security_t_cache");

        //实例化
        if (logCPLogClient != null) {
            // The old producer is destroyed before the new one is created, so repeated init calls
            // leave one client in the static field.
            logCPLogClient.destroyLogProducer();
            logCPLogClient = null;
        }
        logCPLogClient = new LogProducerClient(cpConfig, new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.printf("=====  oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            }
        });

    }

    //刷新Token
    public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo){
        if (slsCallbackInfo != null) {
            if (cpConfig != null) {
                // The credentials are reset in place on the existing config. Nothing happens if
                // loggerSecurityTokenInit has not yet built a config or if the info is null.
                cpConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(), slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
        }

    }

    //上传日志
    public void upLoadCPLogInfo(Log logCPInfo) {
        if (logCPLogClient != null) {
            // The addLog result is kept in res, overwriting the previous call's result. Only debug
            // mode inspects it, printing the record's eventName and field count on success.
            res = logCPLogClient.addLog(logCPInfo);
            if (LogConfigSettingHelper.getInstance().isDebug()){
                if (res.isLogProducerResultOk()) {
                    if (logCPInfo != null) {
                        Object eventNameObj = logCPInfo.getContent().get("eventName") ;
                        String eventName = (String) eventNameObj;
                        System.out.println("=== success === "+eventName+" size "+logCPInfo.getContent().size());
                    }
                } else {
                    System.out.printf("=== fail === ");
                }
            }
        }

    }

    //设置Listener
    public void setLogProcessListener(LogAliProcessListener logProcessListener) {
        mLogProcessListener = logProcessListener;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }

    public LogProducerConfig getCpConfig() {
        return cpConfig;
    }

}
