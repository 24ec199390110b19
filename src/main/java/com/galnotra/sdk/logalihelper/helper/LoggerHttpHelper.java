/*
 * Drives the logging SDK's HTTP calls: one reports an event with encoded game and device data, and
 * the others send a Bearer-token request used for init and for token refresh. It is a lazily
 * created singleton that reuses the inherited Volley helpers and turns their raw JSON answers into
 * a plain success or failure on an InitCallbackListener. Init and refresh first reset
 * ThreadPoolExecutorHelper's destroyed flag and then run on its short-task pool. Both go through
 * the private six-argument loggerCPInit, which also stores the Context in ContextHolder.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.logalihelper.base.LoggerHttpHelperBase;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.logInterface.InitCallbackListener;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.LoggerExtendParmsEncode;

import java.util.HashMap;

import org.json.JSONObject;

public class LoggerHttpHelper extends LoggerHttpHelperBase {

    private static LoggerHttpHelper loggerHttpHelperInstance;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check inside the lock stops two threads from both constructing it.
     */
    public static LoggerHttpHelper getInstance() {
        if (loggerHttpHelperInstance == null) {
            synchronized (LoggerHttpHelper.class) {
                if (loggerHttpHelperInstance == null) {
                    loggerHttpHelperInstance = new LoggerHttpHelper();
                }
            }
        }
        return loggerHttpHelperInstance;
    }


    public void reportUnSecurityToken(final Context context, String host, String mGameID, Integer mPlayerLevel, String serverID, String eventName,final InitCallbackListener initCallback) {
        //初始化基础参数
        ParametersHelper.getIntstance().setmGameID(mGameID);
        // The player level is stored as the version string, so level 12 is saved as "12". A null
        // Integer goes through String.valueOf(Object) and is stored as "null".
        ParametersHelper.getIntstance().setVersion(String.valueOf(mPlayerLevel));
        String extendParms = LoggerExtendParmsEncode.getDataInfo(context,mGameID,mPlayerLevel,serverID);

        if (LogConfigSettingHelper.getInstance().isDebug()) {
            System.out.println("=== eventName === "+eventName);
        }
        // The request body becomes {"type": eventName, "data": extendParms} and is sent without an
        // Authorization header.
        HashMap hashMap = new HashMap();
        hashMap.put("type",eventName);
        hashMap.put("data",extendParms);

        LoggerHttpHelper.this.JsonObjectRequest(context,host,hashMap, new HttpCallbackListener() {
            @Override
            public void initSuccess(JSONObject response) {
                try {
                    // optString returns an empty string when the key is missing. A response with
                    // no error field, or an empty one, therefore counts as success, and any
                    // non-empty error value counts as failure.
                    Object errorObj = response.optString("error");
                    if (TextUtils.isEmpty((String) errorObj)) {
                        if (initCallback != null) {
                            initCallback.initSuccess();
                        }
                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== reportUnSecurityToken success ===");
                        }
                    }else{
                        if (initCallback != null) {
                            initCallback.initFail();
                        }
                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== reportUnSecurityToken fail ===");
                        }
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void initFail() {
                // Network and Volley errors reach the caller as the same initFail used for a
                // server-reported error.
                if (initCallback != null) {
                    initCallback.initFail();
                }
            }
        });
    }


    /**
     * 初始化
     * @param context
     * @param host
     * @param publicToken
     * @param initCallback
     */
    public void loggerCPInit(final Context context, String host, String publicToken, final InitCallbackListener initCallback) {

        // Clearing the destroyed flag first means that tasks rejected by a busy pool fall back to
        // the backup thread instead of being dropped.
        ThreadPoolExecutorHelper.getInstance().onCreate();
        ThreadPoolExecutorHelper.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs the request off the calling thread with isInit true and isRefreshToken
                // false. The Volley listeners then report back on the main thread, where Volley's
                // default delivery posts them.
                loggerCPInit(context,host,publicToken,true,false,initCallback);
            }
        });

    }

    /**
     * 刷新Token
     * @param context
     * @param host
     * @param publicToken
     */
    public void loggerCPRefreshToken(final Context context,String host, String publicToken) {
        ThreadPoolExecutorHelper.getInstance().onCreate();
        ThreadPoolExecutorHelper.getInstance().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Refresh passes a null callback, so its outcome shows only as debug output on
                // failure.
                loggerCPInit(context,host,publicToken,false,true,null);
            }
        });
    }

    /**
     *
     * @param context
     * @param host
     * @param publicToken
     * @param isInit 第一次初始化标签
     * @param isRefreshToken 后续调用时,刷新Token标签
     * @param initCallback 回调
     */
    private void loggerCPInit(final Context context, String host, String publicToken, final boolean isInit, final boolean isRefreshToken, final InitCallbackListener initCallback) {
        // Stores the Context in ContextHolder before the request is sent, on the pool thread that
        // runs this method.
        ContextHolder.getInstance().set(context);
        LoggerHttpHelper.this.JsonObjectHeaderRequest(context, host, publicToken, new HttpCallbackListener() {
            @Override
            public void initSuccess(JSONObject response) {
                try {

                    // Success depends only on the presence of a data key; a response without one
                    // is reported through initFail.
                    if (response.has("data")){

                        response.optString("data");
                        if (initCallback != null) {
                            initCallback.initSuccess();
                        }

                    } else {
                        if (initCallback != null) {
                            initCallback.initFail();
                        }

                        if (LogConfigSettingHelper.getInstance().isDebug()) {
                            System.out.println("=== init fail === ");
                        }
                    }

                } catch (Exception e) {
                    // A failure thrown inside the caller's initSuccess or initFail is printed here
                    // and not passed on to Volley.
                    e.printStackTrace();
                }

            }

            @Override
            public void initFail() {

                if (initCallback != null) {
                    initCallback.initFail();
                }

                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.println("=== init fail === ");
                }

            }
        });
    }


}
