package com.galnotra.sdk.base.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * Passes a request's result on unchanged; a failed request is first reported with the HTTP proxy
 * the device is set to use, if any, so that failures behind a proxy can be told apart.
 */
public class ProxyCheckRequestListener implements HttpsEngine.HttpRequestListener {
    private static final String TAG = "ProxyCheckRequestListener";

    private final HttpsEngine.HttpRequestListener mListener;
    private final int mPort;
    private final String mPath;
    private final Map<String, String> mParams;

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener listener, int port, String path,
                                     Map<String, String> params) {
        mListener = listener;
        mPort = port;
        mPath = path;
        mParams = params;
    }

    @Override
    public void onSuccess(int responseCode, String pResponseMsg, Bundle pExtra) {
        if (mListener != null) {
            mListener.onSuccess(responseCode, pResponseMsg, pExtra);
        }
    }

    @Override
    public void onFail(int responseCode, Exception e, Bundle pExtra) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            LLog.reportTraceLog(TAG, "request failed behind proxy " + proxyHost + ":" + System.getProperty("http.proxyPort")
                    + ", port=" + mPort + ", path=" + mPath + ", params=" + mParams + ", code=" + responseCode);
        }
        if (mListener != null) {
            mListener.onFail(responseCode, e, pExtra);
        }
    }
}
