/*
 * Runs each report on one background thread. reportGetVersion opens LogSQLiteHelper and inserts a
 * get-version row. uploadReports then packs up to 50 stored rows into one body, posts it, and
 * deletes those rows only after a successful post. getLogURL and getLogRetryURL choose the
 * endpoints: first the first host of sdkHostList, then either the LogConstants backup host and
 * port or the last host. The database helper is closed at the end of each run.
 */
package com.galnotra.sdk.logger;

import android.content.Context;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.HttpUtil;
import com.galnotra.sdk.common.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The legacy client log: reports are kept in LogSQLiteHelper and posted with HttpUtil to the
 * log path of the SDK server (the first entry of the config's sdkHostList); a failed post is
 * retried on the log server LogIPCheckHelper found, or on the last server of the list.
 */
public final class LogManager {
    private static final String TAG = "LogManager";
    private static final String LOG_PATH = "/log/client_log";
    private static final String DB_NAME = "lilith_sdk_log.db";
    private static final int DB_VERSION = 1;
    private static final int UPLOAD_LIMIT = 50;
    private static final int RETRY_COUNT = 1;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LogManager sInstance;

    /**
     * One thread runs the tasks in submission order, so the insert, upload and delete steps of two
     * reports from this manager never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (sInstance == null) {
            synchronized (LogManager.class) {
                if (sInstance == null) {
                    sInstance = new LogManager();
                }
            }
        }
        return sInstance;
    }

    /** The log path on the first SDK server, or null when the config names none. */
    public URL getLogURL() {
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        // An empty host list yields null. LOG_PATH starts with a slash, so resolving it against a
        // host replaces any path the host already has.
        return hosts.isEmpty() ? null : toLogUrl(hosts.get(0));
    }

    public URL getLogRetryURL() {
        String backupHost = LogConstants.getBackupHost();
        Integer backupPort = LogConstants.getBackupPort();
        // A plain http URL on the backup port is built only when both the backup host and port are
        // known. Otherwise the last configured host is used, which is the first one again when the
        // list has a single entry.
        if (backupHost != null && backupPort != null) {
            try {
                return new URL("http", backupHost, backupPort, LOG_PATH);
            } catch (MalformedURLException e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        return hosts.isEmpty() ? null : toLogUrl(hosts.get(hosts.size() - 1));
    }

    /** Records that the version info was fetched (at most once an hour) and uploads the reports. */
    public void reportGetVersion() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = ApplicationHolder.getInstance().get();
                // Nothing is recorded until SDKConfig has a context.
                if (context == null) {
                    return;
                }
                LogSQLiteHelper db = new LogSQLiteHelper(context, DB_NAME, null, DB_VERSION);
                try {
                    JSONObject item = new JSONObject();
                    item.put("report_type", LogSQLiteHelper.LOG_TYPE_REPORT_GET_VERSION);
                    // The row is stored before the upload, so after a failed post it stays and
                    // goes out with a later batch.
                    db.insertReport(System.currentTimeMillis(), item.toString());
                    uploadReports(context, db);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                } finally {
                    db.close();
                }
            }
        });
    }

    private void uploadReports(Context context, LogSQLiteHelper db) {
        LogItem.Builder builder = new LogItem.Builder(context)
                .appendAll(db.queryReports(UPLOAD_LIMIT));
        // A null body means there is nothing to send, so no request is made.
        String body = builder.buildString(null);
        if (body == null) {
            return;
        }
        // Each post passes RETRY_COUNT as its retry argument; a null or unsuccessful response
        // falls back to the retry URL.
        HttpUtil.Response response = HttpUtil.postHttpRequestSync(getLogURL(), body, null, false, RETRY_COUNT);
        if (response == null || !response.isSuccess()) {
            response = HttpUtil.postHttpRequestSync(getLogRetryURL(), body, null, false, RETRY_COUNT);
        }
        if (response != null && response.isSuccess()) {
            // Only the ids that went into this body are deleted, so rows beyond the 50-row limit
            // stay for the next upload.
            db.deleteByIds(builder.getIds());
        }
    }

    private static URL toLogUrl(String base) {
        try {
            return new URL(new URL(base), LOG_PATH);
        } catch (MalformedURLException e) {
            LogUtils.w(TAG, "warning:", e);
            // A malformed host gives null after a warning.
            return null;
        }
    }
}
