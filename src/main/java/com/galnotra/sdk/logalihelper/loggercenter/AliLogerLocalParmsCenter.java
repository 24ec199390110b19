/*
 * Keeps one SLS producer config and one client for each Producer kind in two EnumMaps, and routes
 * each uploaded Log to its kind. initInteriorDycClient stores the context, game id and credentials
 * and creates the kinds; the SDK error and game debug kinds are created only when both the remote
 * setting and the local switch allow. createProducer reads those stored fields, so initialization
 * has to come before any other creation call. Upload methods silently drop logs whose kind has no
 * client. Token refreshes rewrite the endpoint, project, logstore and credentials of existing
 * configs, and the shared callback asks for a new token on certain result codes.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.sls.SlsTokenService;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.sls.RefreshType;
import com.galnotra.sdk.sls.SLSCallbackInfo;

import java.util.EnumMap;
import java.util.Map;

public class AliLogerLocalParmsCenter {

    private static final String TAG = "AliLogerLocalParmsCenter";

    private static volatile AliLogerLocalParmsCenter sInstance;
    /**
     * A kind counts as live when it has a client; destroyProducer removes its client and config
     * together.
     */
    private final Map<Producer, LogProducerConfig> configs = new EnumMap<>(Producer.class);
    private final Map<Producer, LogProducerClient> clients = new EnumMap<>(Producer.class);
    private Context mContext = null;
    private String mGameId = null;
    /**
     * Holds the last non-null credentials; passing null later never clears it.
     */
    private SLSCallbackInfo mSlsCallbackInfo = null;
    /**
     * Local switches set by setLogSwitcher. They only gate future creation and do not destroy
     * clients already running.
     */
    private boolean switchSDKDebug = true;
    private boolean switchGameDebug = true;

    private AliLogerLocalParmsCenter() {
    }


    public static AliLogerLocalParmsCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerLocalParmsCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerLocalParmsCenter();
                }
            }
        }
        return sInstance;
    }

    private SLSCallbackInfo infoOrEmpty() {
        // Without stored credentials, a blank info object is used, so configs can still be built
        // and filled in later by refreshConfigToken.
        return mSlsCallbackInfo == null ? new SLSCallbackInfo() : mSlsCallbackInfo;
    }

    private String logstoreOf(Producer p, SLSCallbackInfo info) {
        switch (p) {
            case CP_LOG:
            case NEW_CP_LOG:
                // CP kinds ignore the server logstore and use the game id, e.g. game id "123"
                // gives "client-123"; SDK_LOG and NEW_SDK_LOG fall to the default case.
                return "client-" + mGameId;
            case ERROR_LOG:
                return info.getSdk_error_logstore();
            case GAME_LOG:
                return info.getLogstore_game();
            default:
                return info.getLogstore();
        }
    }

    private String projectOf(Producer p, SLSCallbackInfo info) {
        // Only GAME_LOG uses the game project; every other kind uses the shared project.
        return p == Producer.GAME_LOG ? info.getProject_game() : info.getProject();
    }

    /**
     * Reuses an existing config and makes a client only when none exists, so repeated init calls
     * never create a second client for a kind.
     */
    private void createProducer(Producer p) throws LogProducerException {
        SLSCallbackInfo info = infoOrEmpty();
        LogProducerConfig config = configs.get(p);
        if (config == null) {
            LLog.d(TAG, p + " config init");
            // New configs pick the endpoint per kind, in the same order resetConfig uses.
            boolean expedite = SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean("lilith_sdk_logstore_accelerate", true) && p.expediteOnReset;
            // Falls back to the other endpoint when the preferred one is empty; e.g. a CP kind
            // with an empty expedite endpoint uses the regular one.
            String endpoint = expedite ? info.getExpedite_endpoint() : info.getEndpoint();
            if (TextUtils.isEmpty(endpoint)) {
                endpoint = expedite ? info.getEndpoint() : info.getExpedite_endpoint();
            }
            LogProducerConfig producerConfig = new LogProducerConfig(
                    mContext,
                    endpoint,
                    projectOf(p, info),
                    logstoreOf(p, info),
                    info.getAccessKeyId(),
                    info.getAccessKeySecret(),
                    info.getSecurityToken()
            );
            config = LogConfigSettingHelper.getInstance().commonConfig(
                    mContext,
                    producerConfig,
                    p.persistFileName,
                    p.addTag);
            configs.put(p, config);
        }
        if (clients.get(p) == null) {
            LLog.d(TAG, p + " client init");
            // All clients share callbackListener, so a token error from any kind triggers the same
            // refresh.
            clients.put(p, new LogProducerClient(config, callbackListener));
        }
    }

    //初始化SDK内部上报通道
    public void initInteriorDycClient(Context context, String gameId, SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
        LLog.d(TAG, "init sls producer");
        this.mContext = context;
        this.mGameId = gameId;
        // A null info keeps any previously stored credentials instead of clearing them.
        if (slsCallbackInfo == null) {
            LLog.d(TAG, ">>> initInteriorDycClient fail slsCallbackInfo is null >>> log saved local");
        } else {
            this.mSlsCallbackInfo = slsCallbackInfo;
        }
        // The four CP and SDK kinds are created without conditions; the error and game kinds go
        // through their gates.
        createProducer(Producer.CP_LOG);
        createProducer(Producer.NEW_CP_LOG);
        createProducer(Producer.SDK_LOG);
        createProducer(Producer.NEW_SDK_LOG);
        createSdkErrorLogProducer();
        createGameDebugProducer();
    }

    public void createLogProducerClient(LogType type) throws LogProducerException {
        //sdk内部私有日志
        if (type == LogType.LOGGER_SDK_DEBUG) {
            createSdkErrorLogProducer();
        }//游戏侧提供的日志
        else if (type == LogType.LOGGER_GAME_DEBUG) {
            createGameDebugProducer();
        }//组合形式
        else if (type == LogType.LOGGER_ALL) {
            createSdkErrorLogProducer();
            createGameDebugProducer();
        }
    }

    /**
     * 主动销毁日志实例
     *
     * @param type 销毁的类型
     */
    public void destroyProducerClient(LogType type) {
        if (type == LogType.LOGGER_SDK_DEBUG) {
            destroyProducer(Producer.ERROR_LOG);
        } else if (type == LogType.LOGGER_GAME_DEBUG) {
            destroyProducer(Producer.GAME_LOG);
        } else if (type == LogType.LOGGER_ALL) {
            destroyProducer(Producer.ERROR_LOG);
            destroyProducer(Producer.GAME_LOG);
        }
    }

    /**
     * 判断日志上传实例是否存在
     */
    public boolean isLogEnable(LogType type) {
        if (type == LogType.LOGGER_SDK_DEBUG) {
            // Only the presence of a client decides the result. LOGGER_ALL needs both clients, and
            // any other type yields false.
            return clients.get(Producer.ERROR_LOG) != null;
        } else if (type == LogType.LOGGER_GAME_DEBUG) {
            return clients.get(Producer.GAME_LOG) != null;
        } else if (type == LogType.LOGGER_ALL) {
            return clients.get(Producer.ERROR_LOG) != null && clients.get(Producer.GAME_LOG) != null;
        }
        return false;
    }

    private void createSdkErrorLogProducer() throws LogProducerException {
        // Needs both a remote log level above zero and the local switch on.
        if (ParametersHelper.getInstance().getSdkErrorLogStoreEnable() && switchSDKDebug) {
            createProducer(Producer.ERROR_LOG);
        } else {
            LLog.d(TAG, "createSdkErrorLogProducer parkway switcher is close");
        }
    }


    private void createGameDebugProducer() throws LogProducerException {
        if (ParametersHelper.getInstance().getGameDebugLogStoreEnable() && switchGameDebug) {
            createProducer(Producer.GAME_LOG);
        } else {
            LLog.d(TAG, "createGameDebugProducer parkway switcher is close");
        }
    }

    private void destroyProducer(Producer p) {
        LLog.d(TAG, "destroyProducer " + p);
        LogProducerClient client = clients.get(p);
        // Entries are removed only when a client exists. Its config goes with it, so the next
        // creation builds a fresh config from the current credentials.
        if (client != null) {
            client.destroyLogProducer();
            clients.remove(p);
            configs.remove(p);
        }
    }

    public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo) {
        if (slsCallbackInfo == null) {
            LLog.d(TAG, "refreshConfigToken slsCallbackInfo is null");
            return;
        }
        this.mSlsCallbackInfo = slsCallbackInfo;
        // Endpoints and projects are updated before credentials. Kinds not yet created are not
        // touched here, but they read the stored info when createProducer later runs.
        resetConfig(slsCallbackInfo);
        for (LogProducerConfig config : configs.values()) {
            config.resetSecurityToken(
                    slsCallbackInfo.getAccessKeyId(),
                    slsCallbackInfo.getAccessKeySecret(),
                    slsCallbackInfo.getSecurityToken());
        }
    }

    /**
     * Called on its own, this changes only endpoint, project and logstore, not the stored info or
     * the credentials.
     */
    public void resetConfig(SLSCallbackInfo slsCallbackInfo) {
        if (slsCallbackInfo == null) {
            LLog.d(TAG, "resetConfig slsCallbackInfo is null");
            return;
        }
        for (Map.Entry<Producer, LogProducerConfig> entry: configs.entrySet()) {
            Producer p = entry.getKey();
            LogProducerConfig config = entry.getValue();
            String endpoint;
            // Uses the same preference as createProducer: the expedite endpoint only when the
            // bundle flag (default true) is on and the kind prefers it, which holds for CP_LOG and
            // NEW_CP_LOG.
            if (SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean("lilith_sdk_logstore_accelerate", true) && p.expediteOnReset) {
                if (TextUtils.isEmpty(slsCallbackInfo.getExpedite_endpoint())) {
                    endpoint = slsCallbackInfo.getEndpoint();
                } else {
                    endpoint = slsCallbackInfo.getExpedite_endpoint();
                }
            } else {
                // A kind that prefers the regular endpoint takes the expedite one only when the
                // regular one is empty.
                if (TextUtils.isEmpty(slsCallbackInfo.getEndpoint())) {
                    endpoint = slsCallbackInfo.getExpedite_endpoint();
                } else {
                    endpoint = slsCallbackInfo.getEndpoint();
                }
            }
            LLog.d(TAG, "resetConfig p = " + p + ", apply endpoint = " + endpoint);
            config.setEndpoint(endpoint);
            config.setProject(projectOf(p, slsCallbackInfo));
            // CP kinds keep their "client-" logstore; the other kinds take the logstore from the
            // new info.
            if (p.resetLogstore) {
                config.setLogstore(logstoreOf(p, slsCallbackInfo));
            }
        }
    }


    public void upLoadSDKInteriorLogInfo(Log log) {
        // The upload methods differ only in their target kind and, for the game log, in the
        // content key printed in the debug line.
        addLog(Producer.SDK_LOG, log, "event_name");
    }

    public void upLoadSDKLogInfo(Log log) {
        addLog(Producer.NEW_SDK_LOG, log, "event_name");
    }

    public void upLoadSDKInteriorErrorLogInfo(Log log) {
        addLog(Producer.ERROR_LOG, log, "event_name");
    }

    public void upLoadCPExpeditedLogInfo(Log log) {
        addLog(Producer.CP_LOG, log, "event_name");
    }

    public void sendClientLog(Log log) {
        addLog(Producer.NEW_CP_LOG, log, "event_name");
    }

    public void upLoadGameLogInfo(Log log) {
        addLog(Producer.GAME_LOG, log, "log_tag");
    }


    /**
     * Any other LogType value leaves both switches unchanged.
     */
    public void setLogSwitcher(LogType logType, boolean isSwitcherOn) {
        if (logType == LogType.LOGGER_SDK_DEBUG) {
            this.switchSDKDebug = isSwitcherOn;
        } else if (logType == LogType.LOGGER_GAME_DEBUG) {
            this.switchGameDebug = isSwitcherOn;
        } else if (logType == LogType.LOGGER_ALL) {
            this.switchSDKDebug = isSwitcherOn;
            this.switchGameDebug = isSwitcherOn;
        }
    }


    /**
     * This field initializer runs when the instance is constructed, before any client is made, so
     * createProducer has a callback to pass.
     */
    LogProducerCallback callbackListener = (code, requestId, errorMessage, logBytes, compressedBytes) -> {
        LLog.d(TAG, "LogProducerCallback: " + LogProducerResult.fromInt(code));
        // on these result codes, request a new sls token
        if (code == 6 || code == 11) {
            // If no token service is registered under that name, the result is only logged.
            SlsTokenService tokenService = ServiceManager.getInstance().get(SlsTokenService.class, "biz_sls");
            if (tokenService != null) {
                tokenService.requestSlsToken(RefreshType.PASSIVE_REFRESH);
            }
        }
    };

    private void addLog(Producer p, Log log, String tag) {
        // A null log or one with no content is discarded silently.
        if (log == null || log.getContent() == null) {
            return;
        }
        LogProducerClient client = clients.get(p);
        if (client == null) {
            LLog.d(TAG, p + " client null");
            return;
        }
        // The tag argument only chooses which content key appears in this debug line.
        LLog.d(TAG, "*************" + p + " addLog, " + tag + " = " + log.getContent().get(tag)
                + ", log_type = " + log.getContent().get("log_type")
                + ", custom_content = " + log.getContent().get("custom_content") + "*************");
        client.addLog(log);
    }

    /**
     * log producer types
     */
    private enum Producer {
        /**
         * Only NEW_CP_LOG and NEW_SDK_LOG skip the common tags. Only the two CP kinds prefer the
         * expedite endpoint and keep a fixed logstore on reset.
         */
        CP_LOG(
                "cp_cache",
                true,
                true,
                false
        ),
        NEW_CP_LOG(
                "cp_client_cache",
                false,
                true,
                false
        ),
        SDK_LOG(
                "ex_cache",
                true,
                false,
                true
        ),
        NEW_SDK_LOG(
                "sdk_cache",
                false,
                false,
                true
        ),
        ERROR_LOG(
                "e_cache",
                true,
                false,
                true
        ),
        GAME_LOG(
                "cp_game_cache",
                true,
                false,
                true
        );
        /**
         * persistFileName names the local .dat file and addTag decides whether common tags are
         * attached. expediteOnReset picks the preferred endpoint at creation and on reset, and
         * resetLogstore decides whether a token refresh replaces the logstore.
         */
        final String persistFileName;
        final boolean addTag, expediteOnReset, resetLogstore;

        Producer(String persistFileName, boolean addTag, boolean expediteOnReset, boolean resetLogstore) {
            this.persistFileName = persistFileName;
            this.addTag = addTag;
            this.expediteOnReset = expediteOnReset;
            this.resetLogstore = resetLogstore;
        }
    }
}
