/*
 * Runs one HTTP or HTTPS request per instance and hands the outcome to native code through
 * jniCallLuaCallback, queued on the Unity thread. The constructor opens the connection and applies
 * stored cookies, and the setters configure it. start then either posts a file download to
 * DownloadManager or runs start_general, which connects, writes the body, reads the reply on a new
 * thread and reports it. A timer task, restarted during the request, races that thread to report,
 * and markFinished with the isTimeout and isFinished flags lets at most one of them do so. init
 * must run before any instance is built, and static helpers choose HTTPS host checking and the
 * default TLS trust manager.
 */
package com.vellavia.engine;

import android.os.Bundle;
import android.util.Log;

import com.galnotra.sdk.base.downloader.DownloadManager;
import com.galnotra.sdk.base.downloader.DownloadTask;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ExtHttpConnection
{
    private static final String TAG = "ExtHttpConnection";
    public String connectionName = "";
    private HttpURLConnection mConnection;
    private String localPath;
    /**
     * Set when the reading thread claims the report in markFinished or cancelTimeOut(true) runs. A
     * timeout sets only isTimeout, so this stays false after a timeout and on the download path.
     */
    private volatile boolean isFinished = false;
    private String m_url;
    private String m_body = ""; //POST 请求体
    /**
     * Delay before the timer task reports a timeout. Each call to startTimoutTimer counts it from
     * zero again, and a value of 0 or less disables the timer.
     */
    private int timeoutMillisecs = 15000;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Written only by the timer task, inside the lock that markFinished also takes, and polled by
     * the read loop so it can stop early.
     */
    private volatile boolean isTimeout = false;
    /**
     * Filled by getResponseCode. It stays 0 if the request fails before a response arrives, and
     * that 0 is what the error callback reports.
     */
    private int m_statusCode = 0;
    /**
     * Shared by every instance. init creates it and purge clears it, so an instance built outside
     * that window fails in setCookies.
     */
    private static HttpCookieManager cookieManager;

    public static void init() {
        cookieManager = new HttpCookieManager();
        initJNI();
    }
    public static void clearDownloadTask () {
        DownloadManager.getInstance().clearDownloadTasks();
    }

    private static String formatUrl(String url)
    {
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("market://"))
        {
            return String.format("https://%s", url);
        }
        return url;
    }

    /**
     * Opens the connection but does not connect. HTTPS URLs matched by needVerifyHost keep the
     * connection's default hostname verifier, and all others get DO_NOT_VERIFY. If the URL is bad
     * or the open fails, the callback runs directly on the calling thread with 200 and the
     * message. mConnection then stays null, so the instance must not be used further.
     */
    public ExtHttpConnection(String url, String name) {
        url = formatUrl(url);
        this.m_url = url;
        Log.d(TAG, url);
        URL realURL = null;
        try {

            realURL = new URL(url);
            String protoType = realURL.getProtocol();

            if (protoType.toUpperCase().equals("HTTPS")) {
                HttpsURLConnection con = (HttpsURLConnection) realURL.openConnection();
                if (!needVerifyHost(url)) {
                    con.setHostnameVerifier(DO_NOT_VERIFY);
                }
                mConnection = con;
            }
            else {
                mConnection = (HttpURLConnection) realURL.openConnection();
            }

            mConnection.setUseCaches(false);
            // 在连接之前，加入cookie用于请求登录状态
            cookieManager.setCookies(mConnection);

            // Asks the server to close the socket after this single request instead of keeping it
            // alive for reuse.
            mConnection.setRequestProperty("Connection","close");

            this.connectionName = name;
        }
        catch (MalformedURLException e)
        {
            jniCallLuaCallback(200,"",e.getMessage());
        }
        catch (IOException e)
        {
            jniCallLuaCallback(200,"",e.getMessage());
        }
    }

    public void setHeaderValue(String key, String value)
    {
        mConnection.setRequestProperty(key, value);
    }

    /**
     * An unsupported method name only prints the exception and leaves the earlier method in place.
     */
    public void setRequestMethod(String method)
    {
        try
        {
            mConnection.setRequestMethod(method.toUpperCase());
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Call setRequestMethod("POST") before this, because the method is read here and output is
     * enabled only for POST. For any other method the body is stored but not written unless output
     * has been enabled.
     */
    public void setBody(String body)
    {
        Log.i("setBody", body);
        m_body = body;
        String method = mConnection.getRequestMethod();
        if (method.equals("POST"))
        {
            mConnection.setDoOutput(true);
            // Fixed-length streaming declares the body's byte count, for example 3 for "a=1", so
            // the bytes written later must match it.
            mConnection.setFixedLengthStreamingMode(m_body.getBytes().length);
        }
    }

    /**
     * Selects the download path in start when it is longer than two characters. The file is saved
     * under AndroidUtils.GetDocPath() + "/" + localPath.
     */
    public void setFilename(String localPath)
    {
        this.localPath = localPath;
    }

    /**
     * Only the download path in start reads m_url. start_general uses the connection opened in the
     * constructor, so changing the URL here does not redirect that request.
     */
    public void setUrl(String filePath)
    {
        m_url = filePath;
    }
    public void start(){

        // For example, "ab" has length 2 and goes through start_general, while "a.zip" is
        // downloaded.
        if (localPath != null && localPath.length() > 2) {
            DownloadTask.Listener listener = new DownloadTask.Listener() {

                @Override
                public void onDownloadStart(String url, String filePath, long fileSize, double speed) {

                }

                @Override
                public void onDownloadProgress(String url, String filePath, long fileSize, double progress, double speed) {
                    int downingSize = (int) (fileSize * progress);
                    Log.d(TAG,"file downing size:" + downingSize);
                    CallLuaProgressCallback(downingSize);
                }

                @Override
                public void onDownloadSuccess(String url, String localPath, long localSize, Bundle extraInfo) {
                    Log.d(TAG,"file succes1111s:" + url + "  localPath:"+localPath);
                    Log.d(TAG,"file success:" + AndroidUtils.GetDocPath() + ExtHttpConnection.this.localPath);
                    // Reports the relative path given to setFilename, not the absolute localPath
                    // that this callback receives.
                    CallLuaCallback(200,ExtHttpConnection.this.localPath,"");
                }

                @Override
                public void onDownloadFail(String url, String filePath, long localSize, double progress, int code, String msg) {
                    Log.d(TAG,"file failed:" + filePath + "_" + msg);
                    // The downloader's failure code becomes the status passed to the callback.
                    CallLuaCallback(code, filePath,"error:"+msg);
                }
            };
            // Mobile data is allowed for the download. Progress and results arrive only through
            // the listener above, and this path uses no timeout timer.
            DownloadTask downloadTask = new DownloadTask.Builder().
                    setURL(m_url).
                    setTargetFile(AndroidUtils.GetDocPath() + "/" + localPath).
                    setListener(listener).
                    applyConfig(new DownloadTask.Config()
                            .setAllowUseMobile(true)
                    ).build();

            DownloadManager.getInstance().postDownloadTask(downloadTask);
        }else {
            this.start_general();
        }
    }

    /**
     * The timer is started before the thread, so a stall in connect is covered. Each later restart
     * gives the next phase a fresh timeoutMillisecs.
     */
    public void start_general()
    {
        // Start lengthy operation in a background thread
        startTimoutTimer();
        new Thread(connectionName) {
            public void run() {

                try {
                    mConnection.connect();

                    // The body is sent only when setBody enabled output for POST and the body is
                    // non-empty. Closing the writer flushes it before the response is read.
                    if (mConnection.getDoOutput()
                            && (m_body.length()) > 0) {
                        BufferedWriter dataOut = null;

                        OutputStream out = mConnection.getOutputStream();
                        dataOut = new BufferedWriter(
                                new OutputStreamWriter(out, "UTF-8"));
                        dataOut.write(m_body);

                        dataOut.close();

                    }

                    // getcontentlength调用会阻塞
                    long currentTime = System.currentTimeMillis();
                    // Gives the wait for the response the full timeout once the upload is done.
                    // This is skipped if the timer task has already fired.
                    if (!isTimeout) {
                        startTimoutTimer();
                    }

                    // 获取返回长度
                    int contentLen = mConnection.getContentLength();

                    // 响应码
                    m_statusCode = mConnection.getResponseCode();

                    //获取CooKie
                    String cookieval = mConnection.getHeaderField("Set-Cookie");
                    // Cookies are saved only when a Set-Cookie header is present, so later
                    // instances send them through setCookies.
                    if( cookieval != null ) {
                        cookieManager.storeCookies(mConnection);
                    }

                    // HttpURLConnection throws here for error statuses, so the catch reports the
                    // stored m_statusCode with the exception message.
                    InputStream is = mConnection.getInputStream();
                    if (is != null) {

                        // gzip
                        String gzip = mConnection.getContentEncoding();

                        // Case-insensitive substring match, so a value such as "x-gzip" is also
                        // unzipped.
                        if (gzip != null && (gzip.toLowerCase().contains("gzip"))) {
                            is = new GZIPInputStream(is);
                        }

                        BufferedInputStream bis = new BufferedInputStream(is);

                        // Restarts the timer only if the steps since currentTime took over 3000
                        // ms, for example a 5 s wait for headers.
                        if (System.currentTimeMillis() - currentTime > 3000
                                && !isTimeout) {
                            startTimoutTimer();
                        }

                        dealNormalModeConnection(contentLen, bis);


                    } else {
                        throw new RuntimeException("Connection Content Null");
                    }
                } catch (Throwable e) {

                    // Skipped after a timeout, since the timer task has already reported.
                    // markFinished makes a task about to run return without reporting.
                    if (markFinished()) {
                        cancelTimeOut(true);
                        CallLuaCallback(m_statusCode, "", e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Buffers the whole body in memory in 1024-byte reads. It then claims the report with
     * markFinished and passes the bytes to dealWithContent. Both streams are closed whatever the
     * outcome.
     */
    private void dealNormalModeConnection(int contentLen, BufferedInputStream bis) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        long time = System.currentTimeMillis();

        try {
            while ((len = bis.read(buff)) != -1) {
                // After a timeout the loop stops, markFinished below returns false, and the
                // partial data is dropped unreported.
                if (isTimeout) {
                    break;
                }

                // 持续收到数据时重置超时计时
                long now = System.currentTimeMillis();
                // Worked timing: with a restart at t=0 and data arriving until t=3.9 s, no restart
                // happens. Silence after that fires the timer at t=15 s, about 11 s after the last
                // data. Steady data restarts the timer at the first chunk after each 4 s.
                if (len > 0 && now - time > 4000) {
                    startTimoutTimer();
                    time = now;
                }

                output.write(buff, 0, len);
            }

            if (markFinished()) {

                cancelTimeOut(true);

                byte[] data = output.toByteArray();
                dealWithContent(data);
            }
        } finally {
            try {
                output.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces any pending timer with a new daemon Timer that fires once after timeoutMillisecs.
     * Errors while creating or scheduling it are swallowed and leave no timer running.
     */
    private void startTimoutTimer() {
        if (timeoutMillisecs > 0){

            cancelTimeOut(false);

            try {

                timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
                timeoutTask = new TimerTask() {

                    @Override
                    public void run() {
                        // Shares the instance lock with markFinished, so either this task or the
                        // reading thread claims the report, never both.
                        synchronized (ExtHttpConnection.this) {
                            if (isFinished) {
                                return;
                            }

                            isTimeout = true;
                        }

                        // Aborts the connection. If the request thread then fails, markFinished
                        // sees isTimeout and that thread reports nothing.
                        mConnection.disconnect();

                        // A timeout is reported with status 200, empty content and the error text.
                        CallLuaCallback(200,"","Connection Timout");
                    }
                };
                timeoutTimer.schedule(timeoutTask, timeoutMillisecs);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Passing true also sets isFinished, which both callers have already done through
     * markFinished. In every case the pending task and timer are cancelled and dropped.
     */
    private void cancelTimeOut(boolean finished) {
        if (finished){
            isFinished = true;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    /**
     * Claims the single report for the reading thread; false once the timer task or an earlier
     * report has claimed it.
     */
    private synchronized boolean markFinished() {
        if (isTimeout || isFinished) {
            return false;
        }
        isFinished = true;
        return true;
    }

    /**
     * An empty body is reported with empty content.
     */
    private void dealWithContent(byte[] data) {
        if (data.length == 0) {
            CallLuaCallback(200,"","");
            return;
        }

        String conten = "";
        try {
            // Bodies are decoded as UTF-8 whatever charset the response declares.
            conten = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            conten = new String(data);
        }
        CallLuaCallback(200,conten,"");

    }
    /**
     * Logs, then queues the native callback with AddUnityThread, so it runs on the Unity thread
     * rather than the request, timer or downloader thread.
     */
    private void CallLuaCallback(final int statusCode,final String arg1,final String arg2)
    {
        Log.i("CallLuaCallback",statusCode+":"+arg1+":"+arg2);
        AndroidUtils.AddUnityThread(
                new Runnable() {
                    public void run()
                    {
                        jniCallLuaCallback(statusCode, arg1, arg2);
                    }
                });
    }
    private void CallLuaProgressCallback(final int sizelength)
    {
        AndroidUtils.AddUnityThread(
                new Runnable() {
                    public void run()
                    {
                        jniCallLuaProgressCallback(sizelength);
                    }
                });
    }

    /**
     * releaseJNI is queued on the Unity thread, but cookieManager is cleared at once. init must
     * run again before any new instance is built.
     */
    public static void purge()
    {
                AndroidUtils.AddUnityThread(
                new Runnable()
                {
                        public void run()
                        {
                                releaseJNI();
                        }
                }
        );
                cookieManager = null;
    }
    
    private static native void initJNI();
    
    public native void jniCallLuaCallback(int statusCode,String arg1,String arg2);

    public native void jniCallLuaProgressCallback(int arg0);// 这里是下载进度的回调

    private static native void releaseJNI();

    //外部访问此Connection是否已经完成，防止多线程异步访问的安全问题
    public boolean isFinished()
    {
        return isFinished;
    }



    // Hostname verifier that uses the platform's default host check
    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates each check to whatever default verifier is set at that moment, so it
            // accepts exactly the hosts the platform default accepts.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * A TrustManagerFactory initialised with a null KeyStore uses the system's default CA
     * certificates. This returns its first X509TrustManager.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    public static void trustAllHosts() {
        // Install the platform's default trust manager
        try {
            TrustManager[] trustManagers = new TrustManager[] { platformTrustManager() };
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            // Only HttpsURLConnection instances created after this call use the new factory. A
            // failure is printed and leaves the previous default in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 要验证证书的host地址
    private static HashSet<String> verifyHostUrls = new HashSet<>();

    /**
     * Null, empty and already present entries are ignored.
     */
    public static void addVerifyHostUrl(String urlStr) {
        if(urlStr == null || urlStr.isEmpty())
            return;

        if(verifyHostUrls.contains(urlStr))
            return;

        Log.d("HostVerifier", "AddVerifyHost: " + urlStr);
        verifyHostUrls.add(urlStr);
    }

    public static void removeVerifyHostUrl(String urlStr) {
        if(urlStr == null || urlStr.isEmpty())
            return;

        if(!verifyHostUrls.contains(urlStr))
            return;

        Log.d("HostVerifier", "removeVerifyHost: " + urlStr);
        verifyHostUrls.remove(urlStr);

    }

    // 是否需要验证url
    private static boolean needVerifyHost(String urlStr)
    {
        if(urlStr == null || urlStr.isEmpty()) {
            return false;
        }

        // An entry matches as a substring anywhere in the full URL, including path and query, so a
        // short entry can match many URLs. With an empty set, every HTTPS connection gets
        // DO_NOT_VERIFY.
        for(String addr: verifyHostUrls) {
            if(urlStr.contains(addr)) {
                Log.d("HostVerifier", "needVerifyHost: " + urlStr);
                return true;
            }
        }
        return false;
    }
}
