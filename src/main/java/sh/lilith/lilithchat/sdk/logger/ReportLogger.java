/*
 * Keeps the chat's report lines in the ActiveAndroid table "chat_logger" and sends them to the
 * chat server in batches. report and log each queue the write of one LogItem on the background
 * runner, typed 1 or 0. start schedules upload one minute later, and each run schedules the next
 * one. upload reads every row oldest first, builds one report and deletes the sent rows only after
 * the server answers with error code 0, so lines that were refused stay for the next round. While
 * the ActiveAndroid Cache is not initialized, lines are dropped and uploads are skipped.
 */
package sh.lilith.lilithchat.sdk.logger;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.service.host.ActivityHolder;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpClient;

/**
 * The chat's report lines (JSON events such as the IM init, and the UI's logs): each is kept as a LogItem
 * row of the user's database; once started, the rows kept are sent every minute in one report to the
 * chat server's /whmp/log.report, and deleted when it took them.
 */
public class ReportLogger {
    private static final ReportLogger INSTANCE = new ReportLogger();
    /**
     * 60 × 1000 ms = 60000 ms, one minute between uploads.
     */
    private static final long INTERVAL = 60 * 1000;
    static final int TYPE_LOG = 0;
    static final int TYPE_REPORT = 1;
    /**
     * This is read and set only inside synchronized start, so a second start adds no second upload
     * loop.
     */
    private boolean started;

    public static ReportLogger getInstance() {
        return INSTANCE;
    }

    public void report(String json) {
        save(TYPE_REPORT, json);
    }

    public void log(String json) {
        save(TYPE_LOG, json);
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        BackgroundTaskRunner.postDelayed(INTERVAL, new Runnable() {
            @Override
            public void run() {
                upload();
                // The runnable posts itself again after upload returns, including the early
                // returns, so the loop keeps running once started.
                BackgroundTaskRunner.postDelayed(INTERVAL, this);
            }
        });
    }

    private void save(final int type, final String text) {
        BackgroundTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (!Cache.isInitialized()) {
                    return;
                }
                LogItem item = new LogItem();
                item.setType(type);
                // The time stamp is taken when the background task runs, not when report or log
                // was called.
                item.setTimeStamp(System.currentTimeMillis());
                item.setText(text);
                item.save();
            }
        });
    }

    void upload() {
        if (!Cache.isInitialized()) {
            return;
        }
        List<LogItem> items = new ArrayList<>();
        // The last argument orders the rows by the "timestamp" column, so the report lists the
        // oldest lines first.
        Cursor cursor = ActiveAndroid.getDatabase().query("chat_logger", null, null, null, null, null, "timestamp");
        try {
            while (cursor.moveToNext()) {
                LogItem item = new LogItem();
                item.loadFromCursor(cursor);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        LogItem.LogUploadBuilder builder = new LogItem.LogUploadBuilder(ActivityHolder.getContext()).addLogs(items);
        JSONObject report = builder.buildReport(null);
        // Only the ids gathered here are deleted later, so rows saved after this point stay for
        // the next upload.
        final Set<Long> ids = builder.collectIds();
        // When the builder gives no report, nothing is sent and every row is kept.
        if (report == null) {
            return;
        }
        WhmpClient.post("/whmp/log.report", report.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                // A refused report leaves all of its rows in place to be sent again at the next
                // minute.
                if (errorCode != 0) {
                    AppLogger.warn("log report refused: %d %s", errorCode, errorMsg);
                    return;
                }
                BackgroundTaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Long id : ids) {
                            // Rows are deleted one at a time by their "Id" column, on the
                            // background runner rather than the response thread.
                            ActiveAndroid.getDatabase().delete("chat_logger", "Id=?", new String[]{String.valueOf(id)});
                        }
                    }
                });
            }
        });
    }
}
