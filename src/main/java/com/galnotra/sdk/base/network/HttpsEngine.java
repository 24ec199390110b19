/*
 * Sends HTTP and HTTPS GET and POST requests through HttpURLConnection and reports each result
 * either to an HttpRequestListener or, for the blocking variants, as a Response. The public entry
 * points build a URL from a host, a port and a path. The host is usually the one getFinalHost
 * picks from the configured host list. They encode the parameter map with RequestParamsUtil or
 * buildJsonParam and pass it to a private worker. Each worker opens the connection, writes the
 * body, reports the elapsed time to NetworkRequestMonitor and reads the reply. On a status other
 * than 200 or 206, or on an exception, a worker with retries left calls changeHostIndex to move to
 * the next configured host and calls itself or another worker with one fewer retry. hostIndex and
 * the cached host string belong to the singleton, so a failover in one request carries over to
 * every later request, and all work, including purchase pauses, runs on the calling thread.
 */
package com.galnotra.sdk.base.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.util.LLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * The lifecycle hooks below are empty, so onCreate and onDestroy neither reset hostIndex nor clear
 * the cached host; that state lasts as long as the singleton.
 */
public class HttpsEngine implements LifeCycleInterface {

    private static final String TAG = "HttpsEngine";
    /**
     * Default timeouts in milliseconds (10 s read, 5 s connect). Workers without their own
     * timeouts use them, and so do purchase attempts at retry 20 or 0.
     */
    private static final int READ_TIMEOUT = 10 * 1000;
    private static final int CONNECTION_TIMEOUT = 5 * 1000;

    /**
     * Longer timeouts (50 s read, 8 s connect) that postHttpRequestAsyncPurchase applies to
     * attempts with retry between 1 and 19.
     */
    private static final int READ_TIMEOUT_RETRY = 5 * 10 * 1000;
    private static final int CONNECTION_TIMEOUT_RETRY = 8 * 1000;
    private static final int PURCHASE_RETRY_COUNT = 10;
    /**
     * Threshold in retrySleepAndGetUrl: a remaining purchase retry count below 10 selects the 30 s
     * pause, and 10 or more selects the 5 s pause.
     */
    private static final int PURCHASE_RETRY_FIANL_COUNT = 10;
    /**
     * Pause in milliseconds before a purchase retry while the remaining count is still 10 or more.
     */
    private static final int PURCHASE_NORMAL_RETRY_TIME = 5 * 1000;
    /**
     * Pause in milliseconds before a purchase retry once the remaining count has dropped below 10.
     */
    private static final int PURCHASE_RETRY_FINAL_TIME = 30 * 1000;
    /**
     * Last host computed by getFinalHost, held statically; it starts empty and keeps its previous
     * value whenever the host list is null or empty.
     */
    private static String getFinalHostUrl = "";

    /**
     * Position in the configured host list that getFinalHost reads. changeHostIndex only moves it
     * forward and stops at the last entry, and nothing in this class resets it, so one request's
     * failover changes the host for every later request on the singleton.
     */
    private int hostIndex = 0;
    /**
     * Starts as an EmptyRequestParamsWrapper until setRequestParamsWrapper replaces it;
     * getRequestParamsWrapper returns whatever is current.
     */
    private RequestParamsWrapper requestParamsWrapper = new EmptyRequestParamsWrapper();

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first initialized, which happens
     * on the first getInstance call, and class initialization yields a single instance even with
     * concurrent callers.
     */
    private static class SingletonHolder {
        private static final HttpsEngine INSTANCE = new HttpsEngine();
    }

    /**
     * Private so that getInstance is the only way to obtain the engine.
     */
    private HttpsEngine() {
    }

    public static HttpsEngine getInstance() {

        return SingletonHolder.INSTANCE;
    }

    /**
     * Writes str through a buffered writer using the platform default charset (UTF-8 on Android).
     * A null or empty str writes nothing and leaves os open. Write errors are logged and
     * swallowed, so the request still goes on to read a response.
     */
    private void writeStringToStream(String str, OutputStream os) {

        if (!TextUtils.isEmpty(str) && null != os) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

            try {
                writer.write(str);
                writer.flush();
            } catch (Exception e) {
                LLog.w(TAG, "writeStringToStream:", e);
            } finally {
                try {
                    // Closing the writer also closes the connection's output stream, which ends
                    // the request body before the response code is read.
                    writer.close();
                } catch (Exception e) {
                    LLog.w(TAG, "writeStringToStream:", e);
                }
            }
        }
    }

    /**
     * Same as writeStringToStream, but it wraps os in a GZIPOutputStream, so the bytes on the wire
     * are the compressed form of str.
     */
    private void writeStringToStreamWithGzip(String str, OutputStream os) {

        if (!TextUtils.isEmpty(str) && null != os) {
            BufferedWriter writer = null;

            try {
                // The writer is built inside try so that an IOException from the GZIPOutputStream
                // constructor, which writes the header at once, is logged like a write error;
                // writer then stays null and nothing is closed.
                writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
                writer.write(str);
                writer.flush();
            } catch (Exception e) {
                LLog.w(TAG, "writeStringToStreamWithGzip:", e);
            } finally {
                if (null != writer) {
                    try {
                        // Close is required: flush alone leaves the deflater unfinished, and only
                        // close writes the final compressed block and the GZIP trailer.
                        writer.close();
                    } catch (Exception e) {
                        LLog.w(TAG, "writeStringToStreamWithGzip:", e);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole body as text in the default charset. readLine drops line terminators, so a
     * body of a\nb comes back as ab. A null stream or a read error returns null, so a listener's
     * onSuccess can receive a null body.
     */
    private String handleInputStream(InputStream is) {

        if (null == is) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while (null != (line = reader.readLine())) {
                builder.append(line);
            }
        } catch (Exception e) {
            LLog.re(TAG, "handleInputStream:", e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                LLog.w(TAG, "handleInputStream:", e);
            }
        }
        return builder.toString();
    }

    /**
     * POST worker with caller-chosen timeouts, used by the ten-argument postHttpsRequestAsync.
     * Only the first attempt uses connectionTimeout and readTimeout; a retry goes to the
     * six-argument overload, which applies the default timeouts. It runs on the calling thread and
     * calls the listener before returning.
     */
    private boolean postHttpRequestAsync(URL url, String requestParams, Bundle pExtra,
                                         HttpRequestListener listener, int retry, int connectionTimeout,
                                         int readTimeout, boolean gzipFlag) throws MalformedURLException {
        // A null URL or a negative retry returns false without any listener callback, so a caller
        // that relies only on the listener hears nothing in that case.
        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(true);
            // getOutputStream opens the connection implicitly, so the request body is sent first
            // and the later connect call is ignored.
            OutputStream os = connection.getOutputStream();
            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            // The elapsed time covers connecting, writing the body and waiting for the status
            // line, and it is reported for each attempt that received a status.
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            // Only 200 and 206 count as success; every other status, including the other 2xx
            // codes, goes to the retry or failure branch.
            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != 206 /* part content */)) {
                if (retry > 0) {
                    changeHostIndex(connection);
                    // changeHostIndex steps to the next host, and the URL is rebuilt with the same
                    // protocol, port and file but with the host that getFinalHost now returns.
                    return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), requestParams, pExtra, listener, retry -
                                                    1, gzipFlag);
                } else {
                    // The failure is logged and reported only when no retries remain, so failed
                    // statuses along the way reach no callback.
                    onHttpRequestFailed(url, responseCode);
                    if (null != listener) {
                        listener.onFail(responseCode, null, pExtra);
                    }
                    return false;
                }
            } else {

                if (null != listener) {
                    listener.onSuccess(responseCode,
                        handleInputStream(connection.getInputStream()), pExtra);
                }
                return true;
            }

        } catch (Exception e) {
            // Every exception from opening, writing or reading lands here and is retried like a
            // bad status, including a timeout or a runtime exception thrown by the listener's own
            // onSuccess.
            LLog.re(TAG, "postHttpRequestAsync : url = " + url + ", exception = " + e);
            if (retry > 0) {
                changeHostIndex(connection);
                return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(), url.getPort(),
                    url.getFile()), requestParams, pExtra, listener, retry - 1, gzipFlag);
            } else {
                if (null != listener) {
                    // In the retrying workers, an exception on the last attempt is reported as
                    // 30990001 with the exception attached.
                    listener.onFail(30990001, e, pExtra);
                }
                return false;
            }
        } finally {
            // disconnect runs on every exit path, including after a recursive retry has already
            // returned, so each attempt releases its own connection.
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds an https URL and encodes the map with
     * RequestParamsUtil.buildRequestParams(requestParams, isWithCommParam). It sends the body
     * uncompressed with the caller's retry count and timeouts. An empty host or path returns false
     * with no callback.
     */
    private boolean postHttpsRequestAsync(String host, int port, String path,
                                          Map<String, String> requestParams, Bundle pExtra,
                                          HttpRequestListener listener, int retry,
                                          int connectionTimeout, int readTimeout, boolean isWithCommParam) {

        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                result = postHttpRequestAsync(url, RequestParamsUtil.buildRequestParams(
                    requestParams, isWithCommParam), pExtra, listener, retry, connectionTimeout,
                    readTimeout, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsync:", e);
                if (null != listener) {
                    // This wrapper reports a URL-building or parameter-building exception with
                    // code -1, while the other wrappers use 30990001.
                    listener.onFail(-1, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Main POST worker with the default timeouts, and the retry target of several other workers.
     * Example with a three-host list, hostIndex 0 and retry 3: the attempts go to hosts 0, 1, 2
     * and then 2 again, because changeHostIndex cannot pass the last index. Only the fourth
     * failure calls onFail.
     */
    private boolean postHttpRequestAsync(URL url, String requestParams, Bundle pExtra,
                                         HttpRequestListener listener, int retry, boolean gzipFlag)
        throws MalformedURLException {
        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != 206 /* part content */)) {
                if (retry > 0) {
                    changeHostIndex(connection);
                    return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), requestParams, pExtra, listener, retry -
                                                    1, gzipFlag);
                } else {
                    onHttpRequestFailed(url, responseCode);
                    if (null != listener) {
                        listener.onFail(responseCode, null, pExtra);
                    }
                    return false;
                }
            } else {

                if (null != listener) {
                    listener.onSuccess(responseCode,
                        handleInputStream(connection.getInputStream()), pExtra);
                }
                return true;
            }

        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestAsync : url = " + url + ", exception = " + e);
            if (retry > 0) {
                changeHostIndex(connection);
                return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(), url.getPort(),
                    url.getFile()), requestParams, pExtra, listener, retry - 1, gzipFlag);
            } else {
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
                return false;
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Single-attempt POST worker: a bad status or an exception is never retried and the host index
     * never changes. The retry argument is only checked for being negative.
     */
    private boolean postHttpRequestAsyncNoRetry(URL url, String requestParams, Bundle pExtra,
                                                HttpRequestListener listener, int retry, boolean gzipFlag)
        throws MalformedURLException {
        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            // A completed request counts as handled, whatever the response code
            if (((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == 206 /* part content */))
                && null != listener) {
                listener.onSuccess(responseCode,
                    handleInputStream(connection.getInputStream()), pExtra);
            }
            // true is returned for any status received, so a status other than 200 or 206 produces
            // no callback at all; only an exception reaches the false return below.
            return true;

        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestAsync : url = " + url + ", exception = " + e);
            if (null != listener) {
                // Exceptions here report 30990003 rather than the 30990001 of the retrying
                // workers, which lets a listener tell this path apart by code.
                listener.onFail(30990003, e, pExtra);
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }

        return false;
    }

    /**
     * JSON POST worker with the same flow as the default-timeout worker. It marks the body as
     * application/json, and each retry calls this method again, so the Content-Type header is kept
     * on every attempt.
     */
    private boolean postHttpJsonRequestAsync(URL url, String requestParams, Bundle pExtra,
                                             HttpRequestListener listener, int retry, boolean gzipFlag)
        throws MalformedURLException {
        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != 206 /* part content */)) {
                if (retry > 0) {
                    changeHostIndex(connection);
                    return postHttpJsonRequestAsync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), requestParams, pExtra, listener, retry -
                                                        1, gzipFlag);
                } else {
                    onHttpRequestFailed(url, responseCode);
                    if (null != listener) {
                        listener.onFail(responseCode, null, pExtra);
                    }
                    return false;
                }
            } else {

                if (null != listener) {
                    listener.onSuccess(responseCode,
                        handleInputStream(connection.getInputStream()), pExtra);
                }
                return true;
            }

        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestAsync : url = " + url + ", exception = " + e);
            if (retry > 0) {
                changeHostIndex(connection);
                return postHttpJsonRequestAsync(new URL(url.getProtocol(), getFinalHost(), url.getPort(),
                    url.getFile()), requestParams, pExtra, listener, retry - 1, gzipFlag);
            } else {
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
                return false;
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Purchase POST worker, started by postHttpsRequestAsyncPurchase with retry 20, which allows
     * up to 21 attempts. Exceptions stay on this path and pause between attempts through
     * retrySleepAndGetUrl.
     */
    private boolean postHttpRequestAsyncPurchase(URL url, String requestParams, Bundle pExtra,
                                                 HttpRequestListener listener, int retry, boolean gzipFlag)
        throws MalformedURLException {
        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            // first attempt and last attempt use the normal timeouts, retries in between use longer ones
            if (retry <= 0 || retry == 20) {
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
            } else {
                connection.setConnectTimeout(CONNECTION_TIMEOUT_RETRY);
                connection.setReadTimeout(READ_TIMEOUT_RETRY);
            }
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != 206 /* part content */)) {
                if (retry > 0) {
                    changeHostIndex(connection);
                    // A bad status leaves the purchase path here: the remaining retries run in the
                    // default-timeout worker, so they get neither pauses nor the longer retry
                    // timeouts.
                    return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), requestParams, pExtra, listener, retry -
                                                    1, gzipFlag);
                } else {
                    onHttpRequestFailed(url, responseCode);
                    if (null != listener) {
                        listener.onFail(responseCode, null, pExtra);
                    }
                    return false;
                }
            } else {

                if (null != listener) {
                    listener.onSuccess(responseCode,
                        handleInputStream(connection.getInputStream()), pExtra);
                }
                return true;
            }

        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestAsyncPurchase: "  +"url = " + url + ", exception = " + e);
            // Each exception is logged with the full request body before the retry decision, using
            // status 0 because no status was received.
            onHttpRequestFailed(url, 0, requestParams);
            if (retry > 0) {
                // At retry 20, the first attempt, the listener gets an early onFail while retries
                // go on, so it may later also get onSuccess or a second onFail for the same
                // purchase.
                if (retry == 20) {
                    if (null != listener) {
                        listener.onFail(30990001, e, pExtra);
                    }
                }

                // Blocks the calling thread for the pause, then retries against the next host with
                // one fewer retry. Worst case from 20: 11 pauses of 5 s (retry 20 down to 10) and
                // 9 pauses of 30 s (retry 9 down to 1), 325 s of sleep in all, plus the timeouts
                // of 21 attempts.
                return postHttpRequestAsyncPurchase(retrySleepAndGetUrl(retry, url),
                    requestParams, pExtra, listener, retry - 1, gzipFlag);
            } else {
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
                return false;
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sleeps, advances the host index and returns the URL rebuilt for the new host. Example: retry
     * 12 sleeps 5 s and retry 9 sleeps 30 s.
     */
    private URL retrySleepAndGetUrl(int retry, URL url) throws MalformedURLException {
        try {
            if (retry < PURCHASE_RETRY_FIANL_COUNT) {
                Thread.sleep(PURCHASE_RETRY_FINAL_TIME);
            } else {
                Thread.sleep(PURCHASE_NORMAL_RETRY_TIME);
            }
        } catch (Exception e) {
            // An interrupted or failed sleep is only printed; the host still advances and the
            // retry goes ahead at once.
            e.printStackTrace();
        }
        // null is passed because the failed attempt's own finally block disconnects its
        // connection.
        changeHostIndex(null);
        return new URL(url.getProtocol(), getFinalHost(), url.getPort(),
            url.getFile());
    }

    /**
     * POST worker that gives the first attempt two-second connect and read timeouts; a retry moves
     * to the six-argument default-timeout overload. Its only caller passes retry 0, so exactly one
     * attempt is made from there.
     */
    private boolean postHttpRequestAsync(URL url, String requestParams, Bundle pExtra,
                                         HttpRequestListener listener, int retry, boolean gzipFlag, boolean isRegister)
        throws MalformedURLException {
        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);

            connection.setReadTimeout(2 * 1000);
            connection.setConnectTimeout(2 * 1000);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != 206 /* part content */)) {
                if (retry > 0) {
                    changeHostIndex(connection);
                    return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), requestParams, pExtra, listener, retry -
                                                    1, gzipFlag);
                } else {
                    onHttpRequestFailed(url, responseCode);
                    if (null != listener) {
                        listener.onFail(responseCode, null, pExtra);
                    }
                    return false;
                }
            } else {

                if (null != listener) {
                    listener.onSuccess(responseCode,
                        handleInputStream(connection.getInputStream()), pExtra);
                }
                return true;
            }

        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestAsync : url = " + url + ", exception = " + e);
            if (retry > 0) {
                changeHostIndex(connection);
                return postHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(), url.getPort(),
                    url.getFile()), requestParams, pExtra, listener, retry - 1, gzipFlag);
            } else {
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
                return false;
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Blocking POST that returns a Response instead of calling a listener. A null URL or negative
     * retry gives null. 200 or 206 gives Response(status, body, pExtra, null). A bad status with
     * no retry left gives Response(-2, null, null, null), and an exception with no retry left
     * gives Response(30990001, null, null, e).
     */
    private Response postHttpRequestSync(URL url, String requestParams, Bundle pExtra, int retry,
                                         boolean gzipFlag) throws MalformedURLException {
        if (null == url || retry < 0) {
            return null;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();
        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();

            if (!gzipFlag) {
                writeStringToStream(requestParams, os);
            } else {
                writeStringToStreamWithGzip(requestParams, os);
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            if ((responseCode != 200) && (responseCode != 206 /* part content */)) {
                // Unlike the async POST workers, this worker logs every bad status, including the
                // ones that are retried.
                onHttpRequestFailed(url, responseCode);
                if (retry > 0) {
                    changeHostIndex(connection);
                    return postHttpRequestSync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), requestParams, pExtra, retry -
                                                    1, gzipFlag);
                } else {
                    // pExtra is not carried into a failure Response; only the success branch keeps
                    // it.
                    return new Response(-2, null, null, null);
                }
            } else {
                return new Response(responseCode, handleInputStream(connection.getInputStream()), pExtra, null);
            }
        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestSync:", e);
            if (retry > 0) {
                changeHostIndex(connection);
                return postHttpRequestSync(new URL(url.getProtocol(), getFinalHost(), url.getPort(),
                    url.getFile()), requestParams, pExtra, retry - 1, gzipFlag);
            } else {
                return new Response(30990001, null, null, e);
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }

    }

    /**
     * GET worker: no body is written, so the parameters must already be in the URL's query. A bad
     * status is logged on every attempt and retried on the next host; only the final one reaches
     * onFail.
     */
    private boolean getHttpRequestAsync(URL url, Bundle pExtra,
                                        HttpRequestListener listener, int retry) throws MalformedURLException {

        if (null == url || retry < 0) {
            return false;
        }

        HttpURLConnection connection = null;
        long now = System.currentTimeMillis();

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            int responseCode = connection.getResponseCode();
            NetworkRequestMonitor.sendNetworkMonitorLog(System.currentTimeMillis() - now, url
                .toString());

            if ((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != 206 /* part content */)) {
                onHttpRequestFailed(url, responseCode);
                if (retry > 0) {
                    changeHostIndex(connection);
                    return getHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(),
                        url.getPort(), url.getFile()), pExtra, listener, retry - 1);
                } else {
                    if (null != listener) {
                        listener.onFail(responseCode, null, pExtra);
                    }
                    return false;
                }
            } else {

                if (null != listener) {
                    listener.onSuccess(responseCode,
                        handleInputStream(connection.getInputStream()), pExtra);
                }
                return true;
            }

        } catch (Exception e) {
            LLog.re(TAG, "postHttpRequestAsync : url = " + url + ", exception = " + e);
            // This onFail fires on every exception that a retry follows, so a listener
            // can receive more than one callback for one request.
            if (null != listener && retry > 0) {
                listener.onFail(30990001, e, pExtra);
            }

            if (retry > 0) {
                changeHostIndex(connection);
                return getHttpRequestAsync(new URL(url.getProtocol(), getFinalHost(), url.getPort(),
                    url.getFile()), pExtra, listener, retry - 1);
            } else {
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
                return false;
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    /**
     * Form POST with one retry per configured host: maxRetry equals the host list size, so a list
     * of 3 allows 4 attempts. A null host list throws inside the try and is reported as 30990001.
     */
    private boolean postHttpsRequestAsync(String host, int port, String path,
                                          Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {

        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                int maxRetry = getHostList().size();
                result = postHttpRequestAsync(url, RequestParamsUtil.buildRequestParams(requestParams), pExtra, listener, maxRetry, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Single-attempt form POST; as in postHttpRequestAsyncNoRetry, a bad status returns true with
     * no callback.
     */
    private boolean postHttpsRequestAsyncNoRetry(String host, int port, String path,
                                                 Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {

        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                result = postHttpRequestAsyncNoRetry(url, RequestParamsUtil.buildRequestParams(requestParams), pExtra, listener, 0, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * JSON POST with one retry per configured host, and buildJsonParam turns the map into the
     * body. A null map throws inside buildJsonParam and is reported through onFail here.
     */
    private boolean postHttpsJsonRequestAsync(String host, int port, String path,
                                              Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {
        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                int maxRetry = getHostList().size();
                result = postHttpJsonRequestAsync(url, buildJsonParam(requestParams), pExtra, listener, maxRetry, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * JSON POST with retry 0: one attempt only, and the host index does not change even when it
     * fails.
     */
    private boolean postHttpsJsonUrlRequestAsync(String host, int port, String path,
                                                 Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {
        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                result = postHttpJsonRequestAsync(url, buildJsonParam(requestParams), pExtra, listener, 0, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Turns the map into a JSON object string. Values of the listed keys that are non-empty and
     * digits only become JSON numbers, and every other value stays a string. Example:
     * total_fee=100 and order_id=123 give total_fee as the number 100 and order_id as the string
     * "123", because order_id is not listed.
     */
    public String buildJsonParam(Map<String, String> requestParams) {
        List<String> longValues = new ArrayList<>(Arrays.asList("plat_type", "pay_type", "total_fee", "game_id", "app_id", "app_uid", "quantity", "unit_price", "exponent"));
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            try {
                if (null == entry) continue;
                // isDigitsOnly rejects a minus sign or a decimal point, so -5 or 1.5 stays a
                // string even for a listed key.
                if (!TextUtils.isEmpty(entry.getValue()) && TextUtils.isDigitsOnly(entry.getValue()) && longValues.contains(entry.getKey())) {
                    // A digits-only value too large for a long throws NumberFormatException; the
                    // catch below prints it and leaves that entry out of the JSON.
                    json.put(entry.getKey(), Long.parseLong(entry.getValue()));
                } else {
                    // put with a null value removes the key in org.json, so null entries are
                    // missing from the output; a null key throws and is skipped by the catch.
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }


    /**
     * Purchase POST wrapper: it always starts at retry 20 and passes a null pExtra, so every
     * callback for a purchase receives null extras.
     */
    private boolean postHttpsRequestAsyncPurchase(String host, int port, String path,
                                                  Map<String, String> requestParams, HttpRequestListener listener) {
        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                result = postHttpRequestAsyncPurchase(url, RequestParamsUtil.buildRequestParams(
                    requestParams), null, listener, 20, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsyncPurchase:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, null);
                }
            }
        }

        return result;

    }

    /**
     * Public https POST of a body string that is already built: requestParams is sent unchanged in
     * a single attempt.
     */
    public boolean postHttpsRequestAsync(String host, int port, String path,
                                         String requestParams, Bundle pExtra, HttpRequestListener listener) {
        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                result = postHttpRequestAsync(url, requestParams, pExtra, listener, 0, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Plain http form POST in a single attempt; the scheme is fixed to http whatever the port is.
     */
    private boolean postHttpRequestAsync(String host, int port, String path,
                                         Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {

        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("http", host, port, path);
                result = postHttpRequestAsync(url, RequestParamsUtil.buildRequestParams(requestParams), pExtra, listener, 0, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Plain http form POST sent to the two-second-timeout worker with retry 0.
     */
    private boolean postHttpRequestAsync(String host, int port, String path,
                                         Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener, boolean isRegister) {

        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("http", host, port, path);
                result = postHttpRequestAsync(url, RequestParamsUtil.buildRequestParams(requestParams), pExtra, listener, 0, false, isRegister);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Public plain http POST of a body string that is already built, in a single attempt with the
     * default timeouts.
     */
    public boolean postHttpRequestAsync(String host, int port, String path,
                                        String requestParams, Bundle pExtra, HttpRequestListener listener) {
        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("http", host, port, path);
                result = postHttpRequestAsync(url, requestParams, pExtra, listener, 0, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpRequestAsync:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * Builds the https URL and runs the blocking POST. It returns null for an empty host or path,
     * or when building the URL or parameters throws, so callers must check for null before reading
     * the Response.
     */
    private Response postHttpsRequestSync(String host, int port, String path,
                                          Map<String, String> requestParams, Bundle pExtra, int maxRetry) {
        Response result = null;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);

                result = postHttpRequestSync(url,
                    RequestParamsUtil.buildRequestParams(requestParams), pExtra, maxRetry, false);
            } catch (Exception e) {
                LLog.w(TAG, "postHttpsRequestSync:", e);
            }
        }

        return result;
    }

    /**
     * Single-attempt https GET.
     */
    public boolean getHttpsRequestAsync(String host, int port, String path,
                                        Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {
        return getHttpsRequestAsync(host, port, path, requestParams, pExtra, listener, 0);
    }

    /**
     * Appends the encoded parameters as a query string and runs the GET worker with the given
     * retry count. Example: path /q with a built string s becomes /q?s, and an empty string leaves
     * /q. A negative retry returns false without a callback.
     */
    public boolean getHttpsRequestAsync(String host, int port, String path,
                                        Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener, int retry) {


        boolean result = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path) || retry < 0) {
            return result;
        }

        String paramsString = RequestParamsUtil.buildRequestParams(requestParams);
        String suffix = path;
        if (!TextUtils.isEmpty(paramsString)) {
            suffix = suffix + "?" + paramsString;
        }

        try {
            URL url = new URL("https", host, port, suffix);

            result = getHttpRequestAsync(url, pExtra, listener, retry);
        } catch (Exception e) {
            LLog.re(TAG, "getHttpsRequestAsync:", e);
            if (null != listener) {
                listener.onFail(30990001, e, pExtra);
            }
        }
        return result;
    }

    /**
     * https GET of path exactly as given, with no query string added, in a single attempt that
     * reports failures to the listener.
     */
    public boolean getHttpsRequestAsyncWithNoParams(String host, int port, String path,
                                                    Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {


        boolean result = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            return result;
        }

        String suffix = path;
        try {
            URL url = new URL("https", host, port, suffix);
            int maxRetry = 0;
            result = getHttpRequestAsync(url, pExtra, listener, maxRetry);
        } catch (MalformedURLException e) {
            LLog.re(TAG, "getHttpRequestAsync:", e);
            if (null != listener) {
                listener.onFail(30990001, e, pExtra);
            }
        }
        return result;
    }

    /**
     * Plain http GET with a query string in a single attempt; unlike the https variant, it takes
     * no retry argument.
     */
    public boolean getHttpRequestAsync(String host, int port, String path,
                                       Map<String, String> requestParams, Bundle pExtra, HttpRequestListener listener) {

        boolean result = false;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(path)) {
            return result;
        }

        String paramsString = RequestParamsUtil.buildRequestParams(requestParams);
        String suffix = path;
        if (!TextUtils.isEmpty(paramsString)) {
            suffix = suffix + "?" + paramsString;
        }
        try {
            URL url = new URL("http", host, port, suffix);
            result = getHttpRequestAsync(url, pExtra, listener, 0);
        } catch (MalformedURLException e) {
            LLog.re(TAG, "getHttpRequestAsync:", e);
            if (null != listener) {
                listener.onFail(30990001, e, pExtra);
            }
        }
        return result;
    }

    public boolean postHttpsRequestAsync(String host, int port, String path,
                                         Map<String, String> requestParams, HttpRequestListener listener) {
        return postHttpsRequestAsync(host, port, path, requestParams, null, listener);
    }

    public boolean postHttpsRequestAsyncNoRetry(String host, int port, String path,
                                                Map<String, String> requestParams, HttpRequestListener listener) {
        return postHttpsRequestAsyncNoRetry(host, port, path, requestParams, null, listener);
    }

    /**
     * Blocking https POST in a single attempt with null extras.
     */
    public Response postHttpsRequestSync(String host, int port, String path,
                                         Map<String, String> requestParams) {
        return postHttpsRequestSync(host, port, path, requestParams, null, 0);
    }

    /**
     * Sends to the host that getFinalHost returns now, so the target follows any earlier failover
     * recorded in hostIndex.
     */
    public boolean postHttpsRequestAsync(String path, Map<String, String> requestParams,
                                         Bundle pExtra, HttpRequestListener listener) {
        return postHttpsRequestAsync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams, pExtra,
            listener);
    }

    /**
     * Retries once per configured host, like the host-list form POST, but builds the body with
     * buildRequestParams(requestParams, false).
     */
    public boolean postHttpsRequestAsyncWithoutCommonParams(String path, Map<String, String> requestParams,
                                                            Bundle pExtra, HttpRequestListener listener) {

        String host = getFinalHost();
        // host and port are read once, before the first attempt; the retries pick new hosts
        // through getFinalHost inside the worker.
        int port = ServerConstants.getPort();
        boolean result = false;

        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            try {
                URL url = new URL("https", host, port, path);
                int maxRetry = getHostList().size();
                result = postHttpRequestAsync(url, RequestParamsUtil.buildRequestParams(requestParams, false), pExtra, listener, maxRetry, false);
            } catch (Exception e) {
                LLog.re(TAG, "postHttpsRequestAsyncWithoutCommonParams:", e);
                if (null != listener) {
                    listener.onFail(30990001, e, pExtra);
                }
            }
        }

        return result;
    }

    /**
     * JSON POST to the current host with one retry per configured host.
     */
    public boolean postHttpsJsonRequestAsync(String path, Map<String, String> requestParams,
                                             Bundle pExtra, HttpRequestListener listener) {
        return postHttpsJsonRequestAsync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams, pExtra,
            listener);
    }

    /**
     * JSON POST to the current host in a single attempt.
     */
    public boolean postHttpsJsonUrlRequestAsync(String path, Map<String, String> requestParams,
                                                Bundle pExtra, HttpRequestListener listener) {
        return postHttpsJsonUrlRequestAsync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams, pExtra,
            listener);
    }

    /**
     * Form POST to the current host with a caller-chosen retry count, first-attempt timeouts and
     * parameter mode.
     */
    public boolean postHttpsRequestAsync(String path, Map<String, String> requestParams,
                                         Bundle pExtra, HttpRequestListener listener, int retry, int connectionTimeout,
                                         int readTimeout, boolean isWithCommParam) {
        return postHttpsRequestAsync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams, pExtra,
            listener, retry, connectionTimeout, readTimeout, isWithCommParam);
    }

    /**
     * Purchase POST to the current host, following the 20-retry schedule with pauses.
     */
    public boolean postHttpsRequestAsyncPurchase(String path, Map<String, String> requestParams,
                                                 HttpRequestListener listener) {
        return postHttpsRequestAsyncPurchase(getFinalHost(),
            ServerConstants.getPort(), path, requestParams, listener);
    }

    /**
     * Blocking POST to the current host in a single attempt; a successful Response keeps pExtra.
     */
    public Response postHttpsRequestSync(String path, Map<String, String> requestParams,
                                         Bundle pExtra) {
        return postHttpsRequestSync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams, pExtra, 0);
    }

    /**
     * Form POST to the current host with null extras and one retry per configured host.
     */
    public boolean postHttpsRequestAsync(String path, Map<String, String> requestParams,
                                         HttpRequestListener listener) {
        return postHttpsRequestAsync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams,
            listener);
    }

    /**
     * Blocking POST to the current host in a single attempt with null extras.
     */
    public Response postHttpsRequestSync(String path, Map<String, String> requestParams) {
        return postHttpsRequestSync(getFinalHost(),
            ServerConstants.getPort(), path, requestParams);
    }

    /**
     * Logs a failed status with the result of NetworkUtil.queryIPAddress for the URL; a null URL
     * logs nothing.
     */
    private void onHttpRequestFailed(URL url, int responseCode) {
        if (null != url) {
            String ip = NetworkUtil.queryIPAddress(url);
            LLog.re(TAG, "onHttpRequestFailed: url = " + url + ",response = " + responseCode +
                ", ip = " + ip);
        }
    }

    /**
     * Variant used by the purchase exception path, which adds the request body to the log line.
     */
    private void onHttpRequestFailed(URL url, int responseCode, String requestParams) {
        if (null != url) {
            String ip = NetworkUtil.queryIPAddress(url);
            LLog.re(TAG, "onHttpRequestFailed: url = " + url + ",response = " + responseCode +
                ", ip = " + ip + ", body = " + requestParams);
        }
    }

    /**
     * Reads the list from SDKConfig on every call, so getFinalHost and changeHostIndex see changes
     * to the configured hosts at once. The list may be null: getFinalHost checks for that, and the
     * wrappers that call size() on it report the resulting exception through onFail.
     */
    public List<String> getHostList() {
        return SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
    }

    /**
     * Resolves the host at hostIndex and caches it in the static getFinalHostUrl. The scheme
     * prefix, and any port or path after the host, are stripped because the result is passed as
     * the host argument of new URL(protocol, host, port, file); ServerConstants gives the port.
     * hostIndex must be a valid index into the current list. With a null or
     * empty list, the previously cached value is returned unchanged.
     */
    public String getFinalHost() {
        if (getHostList() != null && getHostList().size() > 0) {
            getFinalHostUrl = getHostList().get(hostIndex).replaceAll("https://", "").replaceAll("http://", "")
                .replaceFirst("[:/].*$", "");
            LLog.d(TAG, "FinalHost  = " + getFinalHostUrl);
        } else {
            // Falls through to return the older cached value, which is empty if no earlier call
            // succeeded.
            LLog.re(TAG, "=== error getFinalHost List is null ===");
        }
        return getFinalHostUrl;
    }

    /**
     * Returns the last cached host without consulting the list or hostIndex; it stays empty until
     * getFinalHost has succeeded once.
     */
    public static String getFinalHostUrl() {
        LLog.d(TAG, "=== getFinalHostUrl " + getFinalHostUrl);
        return getFinalHostUrl;
    }

    /**
     * Disconnects the failed connection, if one is given, and advances hostIndex under the
     * instance lock. The worker's finally block disconnects the same connection again.
     */
    public synchronized void changeHostIndex(HttpURLConnection connection) {
        if (null != connection) {
            connection.disconnect();
        }
        List<String> list = getHostList();
        // Example with three hosts: index 0 becomes 1, 1 becomes 2, and 2 stays 2, so repeated
        // failures keep retrying the last host.
        if (hostIndex < list.size() - 1) {
            hostIndex++;
        }
    }

    public RequestParamsWrapper getRequestParamsWrapper() {
        return requestParamsWrapper;
    }

    /**
     * No setup or teardown: each worker opens and disconnects its own connection, and the host
     * state is left untouched.
     */
    @Override public void onCreate() {

    }

    @Override public void onDestroy() {
    }

    /**
     * Replaces the wrapper for every user of the singleton; the value is stored as given, with no
     * null check.
     */
    public void setRequestParamsWrapper(
        RequestParamsWrapper requestParamsWrapper) {
        this.requestParamsWrapper = requestParamsWrapper;
    }

    /**
     * Mutable result of the blocking POST. responseCode is either an HTTP status or one of the
     * fixed failure codes -2 and 30990001 that postHttpRequestSync sets; responseMsg and extra are
     * null except on success.
     */
    public static final class Response {

        private int responseCode;
        private Bundle extra;
        private String responseMsg;
        private Exception exception;

        /**
         * Stores the four values as given; e is set only when an exception ended the last attempt.
         */
        public Response(int responseCode, String responseMsg, Bundle extra, Exception e) {
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
            this.extra = extra;
            exception = e;
        }

        public Exception getException() {
            return exception;
        }

        public Bundle getExtra() {
            return extra;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }

        /**
         * Uses the same 200/206 rule as the workers, so the failure codes -2 and 30990001 always
         * give false.
         */
        public boolean isSuccess() {
            return responseCode == HttpURLConnection.HTTP_OK || responseCode == 206 /* part content */;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public void setExtra(Bundle extra) {
            this.extra = extra;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public void setResponseMsg(String responseMsg) {
            this.responseMsg = responseMsg;
        }

    }

    /**
     * Callback pair used by the async workers. Every call happens on the thread that started the
     * request, before the request method returns.
     */
    public interface HttpRequestListener {

        /**
         * pResponseMsg is the body with its line breaks removed, or null if reading it failed;
         * responseCode is 200 or 206.
         */
        void onSuccess(int responseCode, String pResponseMsg, Bundle pExtra);

        /**
         * responseCode is either the final HTTP status with e null, or a fixed code (30990001,
         * 30990003 or -1) with the exception that ended the request.
         */
        void onFail(int responseCode, Exception e, Bundle pExtra);
    }
}
