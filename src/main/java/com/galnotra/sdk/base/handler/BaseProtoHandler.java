package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Base of the handlers that make the "proto" calls to the SDK server: a command id picks the path
 * (HttpsConstants.CMD_FILE_MAP), the answer is parsed by JsonResponse and handed to onReceive, and
 * the handler tells the SDK's internal observers the result with notifyObservers.
 */
public abstract class BaseProtoHandler {

    private static final String TAG = "BaseProtoHandler";

    /**
     * Code given to onReceive when a command has no path.
     */
    private static final int ERR_NO_PATH = 10021002;

    private static final List<JsonResponseListener> sResponseListeners = new CopyOnWriteArrayList<>();

    /**
     * Sees every parsed answer of a proto call (for example to react to an invalid app token).
     */
    public interface JsonResponseListener {
        void onJsonResponse(JsonResponse response);
    }

    /**
     * Result of one proto call.
     */
    public interface ProtoResultListener {
        void onProtoResult(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean bSuccess,
                           int errCode, JSONObject data);
    }

    public static void addProtoResultListener(JsonResponseListener listener) {
        if (listener != null && !sResponseListeners.contains(listener)) {
            sResponseListeners.add(listener);
        }
    }

    public static void removeProtoResultListener(JsonResponseListener listener) {
        sResponseListeners.remove(listener);
    }

    /**
     * response may be null (an answer that could not be parsed).
     */
    public static void callProtoResultListeners(JsonResponse response) {
        for (JsonResponseListener listener : sResponseListeners) {
            try {
                listener.onJsonResponse(response);
            } catch (Exception e) {
                LLog.w(TAG, "callProtoResultListeners:", e);
            }
        }
    }

    protected abstract void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra,
                                      boolean isSuccess, int errCode, JSONObject data);

    /**
     * Sends the command on the proto thread, with the common request parameters added.
     */
    protected void sendHttpsRequest(final int cmd, final Map<String, String> params, final Bundle extra) {
        runOnProtoThread(new Runnable() {
            @Override
            public void run() {
                send(cmd, params, extra, true);
            }
        });
    }

    /**
     * Sends the command from the calling thread, with the parameters exactly as given (the caller
     * has wrapped, and perhaps signed, them).
     */
    protected void sendHttpsRequestWithoutCommonParamsOnCurrentThread(int cmd, Map<String, String> params,
                                                                     Bundle extra) {
        send(cmd, params, extra, false);
    }

    private void send(int cmd, Map<String, String> params, Bundle extra, boolean withCommonParams) {
        String path = HttpsConstants.CMD_FILE_MAP.get(cmd);
        if (path == null) {
            LLog.re(TAG, "no path for cmd " + cmd);
            onReceive(cmd, params, extra, false, ERR_NO_PATH, null);
            return;
        }
        ProtoRequestListener listener = new ProtoRequestListener(cmd, params, new ProtoResultListener() {
            @Override
            public void onProtoResult(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean bSuccess,
                                      int errCode, JSONObject data) {
                onReceive(cmd, requestAttrs, extra, bSuccess, errCode, data);
            }
        });
        HttpsEngine engine = HttpsEngine.getInstance();
        if (withCommonParams) {
            engine.postHttpsRequestAsync(path, params, extra, listener);
        } else {
            engine.postHttpsRequestAsyncWithoutCommonParams(path, params, extra, listener);
        }
    }

    protected void runOnProtoThread(Runnable runnable) {
        ThreadManager.getInstance().getProtoThreadHandler().post(runnable);
    }

    protected void notifyObservers(int cmd, boolean isSuccess, int errCode, Map<String, String> params) {
        notifyObservers(cmd, isSuccess, errCode, params, null);
    }

    /**
     * The internal observers get {cmd, isSuccess, errCode, params, data}.
     */
    protected void notifyObservers(int cmd, boolean isSuccess, int errCode, Map<String, String> params,
                                   JSONObject data) {
        Observables.getInternal().notifyCmd(cmd, isSuccess, errCode, params, data);
    }

    /**
     * Turns the HTTP answer of one command into a ProtoResultListener call: the body is parsed by
     * JsonResponse (the form follows the command's path), every JsonResponseListener sees it, and a
     * failed transfer passes the engine's code on.
     */
    public static class ProtoRequestListener implements HttpsEngine.HttpRequestListener {

        private final int mCmd;
        private final Map<String, String> mAttrs;
        private final ProtoResultListener mListener;

        public ProtoRequestListener(int cmd, Map<String, String> attrs, ProtoResultListener listener) {
            mCmd = cmd;
            mAttrs = attrs;
            mListener = listener;
        }

        @Override
        public void onSuccess(int responseCode, String pResponseMsg, Bundle pExtra) {
            String path = HttpsConstants.CMD_FILE_MAP.get(mCmd);
            JsonResponse response = JsonResponse.parseData(path == null ? "" : path, pResponseMsg);
            callProtoResultListeners(response);
            if (mListener == null) {
                return;
            }
            if (response == null) {
                mListener.onProtoResult(mCmd, mAttrs, pExtra, false, 10021001, null);
            } else {
                mListener.onProtoResult(mCmd, mAttrs, pExtra, response.isSuccess(), response.getErrCode(),
                    response.getData());
            }
        }

        @Override
        public void onFail(int responseCode, Exception e, Bundle pExtra) {
            if (mListener != null) {
                mListener.onProtoResult(mCmd, mAttrs, pExtra, false, responseCode, null);
            }
        }
    }
}
