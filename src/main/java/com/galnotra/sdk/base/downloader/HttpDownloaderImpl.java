/*
 * Performs the HTTP side of a downloader over HttpURLConnection: a HEAD request for a remote
 * file's length, a ranged GET that fills a caller's byte array, and a lookup that asks a CDN check
 * server for a file's URL and MD5. init must run first, because it stores the weak Context
 * reference that every network check reads and builds the SSL context and hostname verifier set on
 * each HTTPS connection. Without it, each transfer call returns -2 from that check. Outcomes
 * travel in Result objects: errCode 0 for success, -2 for network or server failures, 3 for bad
 * arguments and 22 when the only network is mobile and mobile use is not allowed. The CDN lookup
 * falls back to resolving the check host through an HTTPDNS query and retrying the same POST
 * against each IP it returns.
 */
package com.galnotra.sdk.base.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HttpDownloaderImpl implements HttpDownloader {

    private static final String TAG = "HttpDownloaderImpl";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String CDN_CHECK_URL = "download.cdn.example";
    private static final String FILE_REQUEST_CDN_CHECK = "/cdn/download";
    private static final int CDN_CHECK_PORT = 8086;
    /**
     * Fills the first %s of the HTTPDNS URL format; the check host fills the second.
     */
    private static final String HTTP_DNS_ACCOUNT_ID = "HTTPDNS_ACCOUNT_ID";
    private static final String HTTP_DNS_URL = "http://203.107.1.1/%s/d?host=%s";

    /**
     * The CDN check server and the HTTPDNS address: the system properties downloader.cdn_check_host,
     * downloader.cdn_check_port and downloader.httpdns_url (a format like HTTP_DNS_URL) replace them,
     * so that a run or a test can name servers on its own machine; without them, the addresses above.
     */
    private static String cdnCheckHost() {
        return System.getProperty("downloader.cdn_check_host", CDN_CHECK_URL);
    }

    /**
     * Integer.getInteger also falls back to the default when the property is set but is not a
     * parsable integer.
     */
    private static int cdnCheckPort() {
        return Integer.getInteger("downloader.cdn_check_port", CDN_CHECK_PORT);
    }

    /**
     * Both values are passed unchanged to each connection this class opens, so they are in
     * milliseconds, and zero means no time limit.
     */
    private int mConnectTimeout;
    private int mReadTimeout;

    /**
     * The weak reference does not keep the Context alive. Once it is cleared,
     * checkNetworkInfoByWait returns -2 and so does every transfer.
     */
    private WeakReference<Context> mContextRef = null;
    private SSLContext mSSLContext = null;
    private HostnameVerifier mHostnameVerifier = null;

    HttpDownloaderImpl(int connectTimeout, int readTimeout) {
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    @Override
    public Result getRemoteFileLength(URL url, int retryCount, DownloadTask.Config config) {
        return getRemoteFileLengthImpl(url, retryCount, config, null);
    }

    /**
     * Retries by recursion. Each attempt that ends in an IOException, or in a missing or
     * non-positive length, calls itself with retryCount minus one and its own failure as
     * prevResult. A negative count ends the chain and returns that last failure. Example:
     * retryCount 2 allows three HEAD requests (counts 2, 1 and 0), and the call with -1 returns
     * the third failure. Status codes other than 200 and 206 are returned at once, without a
     * retry. The network check runs again on every level without waiting.
     */
    private Result getRemoteFileLengthImpl(
            URL sourceUrl, int retryCount, DownloadTask.Config config, Result prevResult) {
        HttpURLConnection connection = null;
        long fileLen = 0;
        Result networkCheck = checkNetworkInfoByWait(false,
                config != null && config.isAllowUseMobile());
        if (!networkCheck.isSuccess()) {
            return networkCheck;
        }
        Result retval = new Result();
        // The argument checks run only after the network check passes. With no usable network, a
        // null or non-HTTP URL therefore comes back as that network failure instead of throwing.
        if (sourceUrl == null) {
            throw new IllegalArgumentException("Url malformed");
        } else {
            final String protocol = sourceUrl.getProtocol();
            if (!protocol.equals("http") && !protocol.equals("https")) {
                throw new IllegalArgumentException("Url's protocol is not http or https");
            }
        }
        if (retryCount >= 0) {
            try {
                connection = (HttpURLConnection) sourceUrl.openConnection();
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                    httpsURLConnection.setSSLSocketFactory(mSSLContext.getSocketFactory());
                    httpsURLConnection.setHostnameVerifier(mHostnameVerifier);
                }
                // HEAD fetches only headers. Asking for identity encoding keeps the server from
                // compressing, so Content-Length counts the file's own bytes.
                connection.setRequestMethod("HEAD");
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setConnectTimeout(mConnectTimeout);
                connection.setReadTimeout(mReadTimeout);
                final int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK
                        && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    retval.errCode = -2;
                    retval.errMsg = "Http response error: code = "
                            + responseCode + getDiagnoseString(sourceUrl);
                    LOGRE(retval.errMsg);
                } else {
                    try {
                        // A missing header passes null to parseLong, which throws
                        // NumberFormatException. That sets the length to -1 and takes the retry
                        // path below.
                        fileLen = Long.parseLong(connection.getHeaderField("Content-Length"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        fileLen = -1;
                    }
                    if (fileLen <= 0) {
                        onHttpRequestFailed(sourceUrl, -2);
                        retval.errCode = -2;
                        retval.errMsg = "Http reponse length error: length = "
                                + fileLen + getDiagnoseString(sourceUrl);
                        LOGRE(retval.errMsg);
                        retval = getRemoteFileLengthImpl(
                                sourceUrl, --retryCount, config, retval);
                    } else {
                        retval.errCode = 0;
                        // On success the length is stored under the key "length" in params; errMsg
                        // stays unset.
                        retval.params.putLong("length", fileLen);
                    }
                }
            } catch (IOException e) {
                LOGRE("warning: request to url %s, error = %s", sourceUrl.getHost(), e.getMessage());
                retval.errCode = -2;
                retval.errMsg = "IO problem: " + e.getMessage() + getDiagnoseString(sourceUrl);
                retval = getRemoteFileLengthImpl(sourceUrl, --retryCount, config, retval);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            // prevResult is null only when the first call was made with a negative retryCount, so
            // no attempt was ever made.
            if (prevResult == null) {
                retval.errCode = -2;
                retval.errMsg = "get file length over retry";
            } else {
                retval = prevResult;
            }
        }
        return retval;
    }

    /**
     * Fetches the inclusive byte range range_start..range_end into buffer from offset 0 in a
     * single attempt, with no retry. Unlike the length query, it waits once for the network to
     * come up.
     */
    @Override
    public Result downloadRemoteToBuffer(
            URL sourceUrl, long range_start, long range_end, byte[] buffer,
            DownloadTask.Config config, BufferDownloadCallback callback) {
        HttpURLConnection urlConnection = null;
        Result networkCheck = checkNetworkInfoByWait(true,
                config != null && config.isAllowUseMobile());
        if (!networkCheck.isSuccess()) {
            return networkCheck;
        }
        Result retval = new Result();
        // The buffer must hold the whole inclusive range. For example, bytes 0-1023 need at least
        // 1024 bytes; a shorter buffer, a null argument or a non-HTTP protocol returns 3 without
        // any request.
        if (sourceUrl == null
                || buffer == null
                || (buffer.length < range_end - range_start + 1)) {
            retval.errCode = 3;
            return retval;
        } else {
            String protocol = sourceUrl.getProtocol();
            if (!protocol.equals("http") && !protocol.equals("https")) {
                retval.errCode = 3;
                return retval;
            }
        }
        try {
            urlConnection = (HttpURLConnection) sourceUrl.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(mHostnameVerifier);
            }
            urlConnection.setRequestMethod(METHOD_GET);
            urlConnection.setConnectTimeout(mConnectTimeout);
            urlConnection.setReadTimeout(mReadTimeout);
            // The Range header is inclusive at both ends, which matches the length computed above.
            urlConnection.setRequestProperty("Range",
                    "bytes=" + range_start + "-" + range_end);
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                retval.errCode = -2;
                retval.errMsg = "Http response error: code = "
                        + responseCode + getDiagnoseString(sourceUrl);
                LOGRE(retval.errMsg);
            } else {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(urlConnection.getInputStream());
                    final byte[] mBuf = new byte[1024];
                    int mBytesCurSum = 0;
                    while (true) {
                        // Reads in chunks of at most 1 KB. A chunk that would run past the end of
                        // buffer is not copied even in part. Example: with a 1500-byte buffer and
                        // two full 1024-byte reads, the loop stops after the first read with 1024
                        // bytes stored.
                        int size = bis.read(mBuf, 0, 1024);
                        // stop at end of stream or when the target buffer would overflow
                        if (size < 0 || (mBytesCurSum + size > buffer.length)) {
                            break;
                        }
                        System.arraycopy(mBuf, 0, buffer, mBytesCurSum, size);
                        if (callback != null) {
                            // The callback receives the start and end offsets, within buffer, of
                            // the chunk just copied, before the running total moves past it.
                            callback.onWritingToBuffer(mBytesCurSum, mBytesCurSum + size);
                        }
                        mBytesCurSum += size;
                    }
                    // Success needs at least the range's length and either a 206 reply or a range
                    // that starts at 0. A 200 reply carries the file from byte 0. That matches a
                    // request starting at 0, but not, say, bytes 100-199, which is reported as a
                    // range error even when 100 bytes arrived. With a 200 reply to a range
                    // starting at 0, the extra bytes are cut off at the buffer's end, and the
                    // check still passes.
                    if (mBytesCurSum >= range_end - range_start + 1
                            && (responseCode == HttpURLConnection.HTTP_PARTIAL || range_start == 0)) {
                        retval.errCode = 0;
                    } else {
                        retval.errCode = -2;
                        retval.errMsg = "Http range error: code = " + responseCode
                                + ", bytes = " + mBytesCurSum + getDiagnoseString(sourceUrl);
                        LOGRE(retval.errMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    retval.errCode = -2;
                    retval.errMsg = "IO problem: " + e.getMessage() + getDiagnoseString(sourceUrl);
                    LOGRE(retval.errMsg);
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            retval.errCode = -2;
            retval.errMsg = "IO problem: " + e.getMessage() + getDiagnoseString(sourceUrl);
            LOGRE(retval.errMsg);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return retval;
    }

    @Override
    public Result getAvailableCdn(String file_request, int retryCount) {
        Result networkCheck = checkNetworkInfoByWait(false, true);
        if (!networkCheck.isSuccess()) {
            return networkCheck;
        }
        Result retval = new Result();

        if (file_request == null
                || file_request.length() <= 0
                || retryCount < 0) {
            retval.errCode = 3;
            return retval;
        }

        // Builds a form-encoded POST body such as file=a%2Fb&retry=2&pack_name=…. The package name
        // is added only while the Context is still alive.
        StringBuilder requestHeader = new StringBuilder();
        requestHeader.append("file=").append(URLEncoder.encode(file_request))
                .append("&retry=").append(retryCount);
        if (mContextRef == null) {
            retval.errCode = -2;
            return retval;
        }
        if (mContextRef != null) {
            Context context = mContextRef.get();
            if (context != null) {
                requestHeader.append("&pack_name=").append(URLEncoder.encode(context.getPackageName()));
            }
        }
        String requestUrl = requestHeader.toString();
        Result httpRequest = new Result();
        try {
            // Posts to the check host, on the configured port and path, over plain HTTP.
            httpRequest = sendHttpRequestSync(
                    METHOD_POST,
                    new URL("http", cdnCheckHost(), cdnCheckPort(), FILE_REQUEST_CDN_CHECK),
                    requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            httpRequest.errCode = 3;
            httpRequest.errMsg = "url malformed";
        }
        // A body that parses, whether it holds an error, a URL with an MD5 or neither, is returned
        // as it stands. An empty or non-JSON body falls through to the HTTPDNS path, as does a -2
        // failure. Any other failure code, such as 3 for a bad URL, is returned at once.
        if (httpRequest.isSuccess()) {
            String response = httpRequest.params.getString("response");
            retval = parseFromResponse(response);
            if (retval != null) {
                return retval;
            }
        } else if (httpRequest.errCode != -2) {
            // 请求格式错误, 无需再次尝试
            return httpRequest;
        }

        // 请求DNS IP地址列表
        httpRequest = new Result();
        try {
            // Asks HTTPDNS for the check host's addresses. The URL format may be replaced through
            // the downloader.httpdns_url system property.
            httpRequest = sendHttpRequestSync(
                    METHOD_GET,
                    new URL(String.format(System.getProperty("downloader.httpdns_url", HTTP_DNS_URL), HTTP_DNS_ACCOUNT_ID, cdnCheckHost())),
                    null);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            httpRequest.errCode = 3;
        }
        // Only a -2 failure returns here. Other codes go on to the parsing below and end as -2 if
        // no IP is found.
        if (httpRequest.errCode == -2) {
            return httpRequest;
        }
        // Expects a JSON object whose "ips" array lists address strings. Empty entries are
        // skipped. Invalid JSON throws in the JSONObject constructor before anything is added, so
        // the list stays empty.
        List<String> ipList = new ArrayList<>();
        try {
            String jsonString = httpRequest.params.getString("response");
            if (jsonString != null && jsonString.length() > 0) {
                JSONObject obj = new JSONObject(jsonString);
                if (obj.has("ips")) {
                    JSONArray ips = obj.optJSONArray("ips");
                    if (ips != null && ips.length() > 0) {
                        for (int i = 0; i < ips.length(); ++i) {
                            String ip = ips.optString(i);
                            if (ip != null && ip.length() > 0) {
                                ipList.add(ip);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ipList.isEmpty()) {
            httpRequest.errCode = -2;
            return httpRequest;
        }

        // Tries the IPs in the order the server sent them, with the same port, path and body. The
        // first reply that succeeds and parses is returned. Failed requests and unparsable bodies
        // move on to the next IP.
        for (String ip : ipList) {
            httpRequest = new Result();
            try {
                httpRequest = sendHttpRequestSync(
                        METHOD_POST,
                        new URL("http", ip, cdnCheckPort(), FILE_REQUEST_CDN_CHECK),
                        requestUrl
                );
                if (httpRequest.isSuccess()) {
                    String response = httpRequest.params.getString("response");
                    retval = parseFromResponse(response);
                    if (retval != null) {
                        return retval;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        retval = new Result();
        retval.errCode = -2;
        retval.errMsg = "ip not found";
        return retval;
    }

    /**
     * Returns null only for an empty or non-JSON body, and the caller treats that as "try
     * elsewhere". An "error" member yields errCode -1, or the error object's code, and its message
     * if present. Otherwise, errCode 0 is set only when both url and md5 are non-empty strings. In
     * any other case the Result keeps its initial errCode and empty params.
     */
    private Result parseFromResponse(String response) {
        if (response == null || response.length() <= 0) {
            return null;
        }
        Result result = new Result();
        try {
            JSONObject resObj = new JSONObject(response);
            // check if error occured
            if (resObj.has("error")) {
                result.errCode = -1;
                result.errMsg = null;
                JSONObject errorObj = resObj.optJSONObject("error");
                if (errorObj != null && errorObj.has("code")) {
                    result.errCode = errorObj.optInt("code");
                }
                if (errorObj != null && errorObj.has("message")) {
                    result.errMsg = errorObj.optString("message");
                }
                return result;
            }
            String fileUrl = null;
            String md5 = null;
            if (resObj.has("url")) {
                fileUrl = resObj.optString("url");
            }
            if (resObj.has("md5")) {
                md5 = resObj.optString("md5");
            }
            if (fileUrl != null && fileUrl.length() > 0
                    && md5 != null && md5.length() > 0) {
                result.errCode = 0;
                result.params.putString("url", fileUrl);
                result.params.putString("md5", md5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * With no Context, or once the weak reference has been cleared, the result is -2 before the
     * system is queried.
     */
    private Result checkNetworkInfoByWait(boolean wait, boolean allowUseMobile) {
        Result result = new Result();
        if (mContextRef == null) {
            result.errCode = -2;
            return result;
        }

        Context context = mContextRef.get();
        if (context == null) {
            result.errCode = -2;
            return result;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // With wait set, sleeps 1.5 seconds once and checks again without waiting, so the longest
        // delay is a single sleep. An interrupt restores the thread's interrupt flag and returns
        // -2 instead of checking again.
        if (active == null || !active.isConnected()) {
            if (wait) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    result.errCode = -2;
                    result.errMsg = "network wait interrupted";
                    return result;
                }
                return checkNetworkInfoByWait(false, allowUseMobile);
            }
            result.errCode = -2;
            result.errMsg = "network is not connected";
            return result;
        }

        // Only the mobile connection types listed here are refused, and only when allowUseMobile
        // is false. For example, Wi-Fi with allowUseMobile false still returns 0, while a mobile
        // connection returns 22.
        if (!allowUseMobile && (active.getType() == ConnectivityManager.TYPE_MOBILE
                || active.getType() == ConnectivityManager.TYPE_MOBILE_DUN
                || active.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
                || active.getType() == ConnectivityManager.TYPE_MOBILE_MMS
                || active.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)) {
            result.errCode = 22;
            result.errMsg = "download not allowed in mobile";
        } else {
            result.errCode = 0;
        }

        return result;
    }

    /**
     * Writes the body in the platform default charset and then closes the writer, which also
     * closes the connection's output stream. A null or empty body writes nothing and leaves that
     * stream open. Write errors are only printed, so the request still proceeds.
     */
    private void writeStringToStream(String requestBody, OutputStream outputStream) {
        if (requestBody == null || outputStream == null || requestBody.length() <= 0) {
            return;
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
        try {
            writer.write(requestBody);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the lines without their line breaks. That is harmless for the JSON replies parsed
     * here, but changes any multi-line text. An IOException while reading returns null, while a
     * null stream returns null at once.
     */
    private String handleInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder dataBuilder = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                dataBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String response = dataBuilder.toString();

        return response;
    }

    /**
     * Performs one request with no retry. Only GET and POST are accepted, and anything else, or a
     * null URL, returns 3. Codes 200 and 206 store the body text under "response" with errCode 0.
     * Any other code, or an IOException, returns -2, which is the code getAvailableCdn treats as
     * worth a fallback.
     */
    private Result sendHttpRequestSync(String method, URL sourceUrl, String requestBody) {
        HttpURLConnection connection = null;

        Result result = new Result();

        if (sourceUrl == null || (!METHOD_GET.equals(method) && !METHOD_POST.equals(method))) {
            result.errCode = 3;
            return result;
        }

        final boolean isPost = METHOD_POST.equals(method);
        try {
            connection = (HttpURLConnection) sourceUrl.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(mSSLContext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
            }
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);
            // Output must be enabled before getOutputStream is called. Obtaining that stream for a
            // POST already connects, so the explicit connect() that follows matters only for GET.
            connection.setDoOutput(isPost);
            if (isPost) {
                writeStringToStream(requestBody, connection.getOutputStream());
            }
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK
                    && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                onHttpRequestFailed(sourceUrl, responseCode);
                result.errCode = -2;
                result.errMsg = "Http response error: code = "
                        + responseCode + getDiagnoseString(sourceUrl);
            } else {
                result.errCode = 0;
                result.params.putString("response", handleInputStream(connection.getInputStream()));
            }
        } catch (IOException e) {
            LOGRE("warning: request to url %s, error = %s", sourceUrl.getHost(), e.getMessage());
            result.errCode = -2;
            result.errMsg = "Http request IO problem: " + e.getMessage() + getDiagnoseString(sourceUrl);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Logs the protocol, status code and diagnostic host and IP; a null URL logs nothing.
     */
    private void onHttpRequestFailed(URL sourceUrl, int responseCode) {
        if (sourceUrl == null) {
            return;
        }
        LOGRE(sourceUrl.getProtocol() + " request failed, responseCode = "
                + responseCode + getDiagnoseString(sourceUrl));
    }

    /**
     * Each call resolves the host through DNS, which blocks, so every error message built with it
     * costs a lookup. An unresolvable host shows as "ip:null".
     */
    private String getDiagnoseString(URL sourceUrl) {
        if (sourceUrl == null) {
            return null;
        }
        return "[host:" + sourceUrl.getHost() + ",ip:" + queryIPAddr(sourceUrl) + "]";
    }

    /**
     * Returns the first address InetAddress resolves for the host, or null when resolution fails
     * with UnknownHostException.
     */
    private String queryIPAddr(URL sourceUrl) {
        if (sourceUrl != null) {
            final String host = sourceUrl.getHost();
            try {
                InetAddress address = InetAddress.getByName(host);
                return address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context should not be null");
        }
        mContextRef = new WeakReference<>(context);
        try {
            mHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // Passing null to every argument of init gives the TLS context the default key
            // managers, trust managers and random source. A missing TLS provider or a key
            // management failure is rethrown unchecked.
            mSSLContext = SSLContext.getInstance("TLS");
            mSSLContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void uninit() {
        // do nothing currently
    }

    /**
     * With no arguments, the text is logged as is, not used as a format. This keeps messages
     * holding a '%', such as one from a URL, from being misread by String.format.
     */
    private static void LOGRE(String format, Object... args) {
        Logger.re(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
