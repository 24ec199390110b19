/*
 * Builds two log producer clients for the same project and store, one on the regular endpoint and
 * one on the global endpoint, each with its own local cache name. Diagnostic records go through
 * one of them, chosen per call. Both clients share one callback that turns each upload result into
 * onSuccess or onFailure on the supplied interior callback. Each record carries the event, rule
 * and custom content, plus device and SDK fields read from shared helpers.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

public class AliLogerDiagnoseManager {

    /**
     * Regular client on the endpoint from ParametersHelper, cached under diagnose_cache.
     */
    private LogProducerClient logDiagnoseLogClient;
    /**
     * Client used when quick is true; it sits on the global endpoint and is cached under
     * diagnoseex_cache.
     */
    private LogProducerClient logDiagnoseClientExpedited;
    /**
     * 记录上传日志的状态
     */
    private LogProducerCallback callbackListenerForDiagnose;


    /**
     * Throws LogProducerException if a client cannot be created. Endpoints and keys are read from
     * ParametersHelper once, at construction time.
     */
    public AliLogerDiagnoseManager(Context context, final AliLogerInteriorCallBack aliLogerInteriorCallBack) throws LogProducerException {
        this.callbackListenerForDiagnose = new LogProducerCallback() {

            @Override
            public void onCall(int resultCode, String requestId, String errorMessage, int rawSize, int compressedSize) {
                // Prints every result to standard output before passing it on.
                System.out.printf("===== 6 oncall %s %s %s logBytes:%s compressedBytes:%s %n", LogProducerResult.fromInt(resultCode), requestId, errorMessage, rawSize, compressedSize);
                if (LogProducerResult.fromInt(resultCode).isLogProducerResultOk()) {
                    aliLogerInteriorCallBack.onSuccess();
                } else {
                    aliLogerInteriorCallBack.onFailure();
                }
            }
        };
        String ACCESS_KEY_ID = ParametersHelper.getIntstance().getAccessKeyId();
        String ACCESS_KEY_SECRET = ParametersHelper.getIntstance().getAccessKeySecret();
        String END_POINT = ParametersHelper.getIntstance().getEndpoint();
        String GLOBAL_ENDPOINT = ParametersHelper.getIntstance().getGlobalEndpoint();
        String PROJECT = "example-log-project";
        String LOG_STORE = "gdc";
        LogProducerConfig config = new LogProducerConfig(END_POINT, PROJECT, LOG_STORE, ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        // Applies the shared settings; the client receives the returned config, not the original
        // one.
        config = LogConfigSettingHelper.getInstance().commonConfig(context, config, "diagnose_cache");

        logDiagnoseLogClient = new LogProducerClient(config, callbackListenerForDiagnose);
        LogProducerConfig configExpedited = new LogProducerConfig(GLOBAL_ENDPOINT, PROJECT, LOG_STORE, ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        configExpedited = LogConfigSettingHelper.getInstance().commonConfig(context, configExpedited, "diagnoseex_cache");
        logDiagnoseClientExpedited = new LogProducerClient(configExpedited, callbackListenerForDiagnose);
    }

    /***
     *  收集诊断信息
     *
     * @param event
     * @param ruleId
     * @param customHashMap
     */
    public void uploadInteriorLog(final String event, final String ruleId, final String customHashMap, final boolean quick) {
        try {

            Log diagnoseLog = new Log();
            // A null or empty rule or custom content becomes an empty string, while the event name
            // is stored as given.
            String custom_content = TextUtils.isEmpty(customHashMap) ? "" : customHashMap;
            diagnoseLog.putContent("custom_content", custom_content);
            diagnoseLog.putContent("rule_id", TextUtils.isEmpty(ruleId) ? "" : ruleId);
            diagnoseLog.putContent("event_name", event);
            diagnoseLog.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            diagnoseLog.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            diagnoseLog.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());

            diagnoseLog.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            // Diagnostic records carry no player identity, so these three fields are always empty.
            diagnoseLog.putContent("open_id", "");
            diagnoseLog.putContent("role_id", "");
            diagnoseLog.putContent("server_id", "");
            diagnoseLog.putContent("net_type", Info.getNetworkType(ContextHolder.getInstance().get()));
            diagnoseLog.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            // quick selects the expedited client. Either way, the shared callback reports the
            // upload result.
            if (quick) {
                logDiagnoseClientExpedited.addLog(diagnoseLog);
            }else {
                logDiagnoseLogClient.addLog(diagnoseLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
