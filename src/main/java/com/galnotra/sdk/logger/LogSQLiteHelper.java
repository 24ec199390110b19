/*
 * Stores SDK log, crash and report entries as JSON text in a single SQLite table and reads them
 * back for upload. Inserts go through insert, which can skip a text already stored with the same
 * type within an hour of the new timestamp. Queries return LogItem lists for Builder, or flat
 * string maps for report type codes, and deleteByIds removes rows by id. Query methods parse each
 * stored text as JSON and add a field derived from the row, dropping rows whose text does not
 * parse.
 */
package com.galnotra.sdk.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class LogSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "LogSQLiteHelper";
    /**
     * Types 0 to 2 are the row kinds used by the insert and query shortcuts below. Types 3 to 11
     * have no shortcut here and reach the table only through insert and queryLLHReportByType with
     * an explicit type.
     */
    static final int LOG_TYPE_LOG = 0;
    static final int LOG_TYPE_CRASH = 1;
    static final int LOG_TYPE_REPORT = 2;

    public static final int LOG_TYPE_REPORT_INIT = 3;//初始化
    public static final int LOG_TYPE_REPORT_GET_VERSION = 4;//获取版本信息
    public static final int LOG_TYPE_REPORT_BEGIN_LOGIN = 5;//调用登陆
    public static final int LOG_TYPE_REPORT_END_LOGIN = 6;//登录成功
    public static final int LOG_TYPE_REPORT_DOWNLOAD = 7;//下载
    public static final int LOG_TYPE_REPORT_PRE_PAY = 8;//调用支付
    public static final int LOG_TYPE_REPORT_PAY_FAILED = 9;//支付失败
    public static final int LOG_TYPE_REPORT_ERROR_LOG = 10;//错误日志
    public static final int LOG_TYPE_REPORT_PAY_SUCESS = 11;//支付成功

    /**
     * One hour in milliseconds: 3600 * 1000 = 3,600,000. This is the window in which insert
     * suppresses a repeated text of the same type.
     */
    private static final long MIN_REPORT_GAP = 3600 * 1000;
    private static final String SEQ_TYPE_ASC = "ASC";
    private static final String SEQ_TYPE_DESC = "DESC";

    private static final String TABLE_LOG = "log";
    private static final String COLUMN_LOG_ID = "id";
    private static final String COLUMN_LOG_TYPE = "type";
    private static final String COLUMN_LOG_TIMESTAMP = "timestamp";
    private static final String COLUMN_LOG_TEXT = "text";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS %s";
    /**
     * id is AUTOINCREMENT, so ids keep rising and a deleted id is not reused. timestamp holds the
     * caller's long value and text holds the JSON string.
     */
    private static final String SQL_CREATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s INTEGER,%s TEXT)";

    //统计全部
    private static final String SQL_QUERY_COUNT = "SELECT COUNT(*) FROM %s";
    //根据类型统计
    private static final String SQL_QUERY_COUNT_BY_TYPE = "SELECT COUNT(*) FROM %s WHERE %s = ?";
    //查询日志和崩溃
    private static final String SQL_QUERY_LOG = "SELECT %s,%s,%s,%s FROM %s WHERE %s = ? OR %s = ? ORDER BY %s DESC LIMIT %s";
    //根据类型查询
    private static final String SQL_QUERY_LOG_BY_TYPE = "SELECT %s,%s,%s FROM %s WHERE %s = ? ORDER BY %s %s LIMIT %s";
    //查询上次日志上报时间
    private static final String SQL_QUERY_LAST_REPORT = "SELECT %s FROM %s WHERE %s = ? and %s = ? ORDER BY %s DESC LIMIT %s";
    /**
     * WHERE clause for delete, filled with the id column name; the id itself goes in as a bound
     * argument.
     */
    private static final String SQL_DELETE = "%s = ?";


    public LogSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = String.format(SQL_CREATE_LOG_TABLE, TABLE_LOG, COLUMN_LOG_ID, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT);
        db.execSQL(sql);
    }

    /**
     * Any version increase drops the table and recreates it, discarding every stored entry.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = String.format(SQL_DROP_TABLE, TABLE_LOG);
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Handled like an upgrade, so stored entries are discarded.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = String.format(SQL_DROP_TABLE, TABLE_LOG);
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * All three shortcuts request the one-hour duplicate check.
     */
    public boolean insertLog(long timestamp, String text) {
        return insert(timestamp, text, LOG_TYPE_LOG, true);
    }

    public boolean insertCrash(long timestamp, String text) {
        return insert(timestamp, text, LOG_TYPE_CRASH, true);
    }

    public boolean insertReport(long timestamp, String text) {
        return insert(timestamp, text, LOG_TYPE_REPORT, true);
    }

    /**
     * Returns false for null or empty text, when the duplicate check suppresses the row, or when
     * SQLite rejects the insert. The check reads the newest timestamp of a row with the same type
     * and identical text, and compares against 0 when none is found. Example: a last row at
     * 8,000,000 and a new one at 10,000,000 differ by 2,000,000, which is under 3,600,000, so
     * nothing is stored. At 12,000,000 the gap is 4,000,000 and the row is written.
     */
    public boolean insert(long timestamp, String text, int type, boolean needCheckLastCheckTime) {
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            if (needCheckLastCheckTime) {
                long lastReportTimeStamp = 0;
                SQLiteDatabase sqLiteDatabase = getReadableDatabase();
                //查询的列，查询的条件，查询的值，查询的条件
                Cursor cursor = sqLiteDatabase.rawQuery(String.format(SQL_QUERY_LAST_REPORT, COLUMN_LOG_TIMESTAMP, TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TEXT, COLUMN_LOG_TIMESTAMP, "1"),
                        new String[]{type + "", text});
                if (cursor.moveToNext()) {
                    lastReportTimeStamp = cursor.getLong(0);
                }
                cursor.close();
                // The difference is absolute, so a new timestamp earlier than the stored one is
                // also suppressed within the same window.
                if (Math.abs(timestamp - lastReportTimeStamp) < MIN_REPORT_GAP) {
                    return result;
                }
            }

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_LOG_TYPE, type);
            cv.put(COLUMN_LOG_TIMESTAMP, timestamp);
            cv.put(COLUMN_LOG_TEXT, text);
            result = sqLiteDatabase.insert(TABLE_LOG, null, cv) != -1;
        }
        return result;
    }

    public long queryCount() {
        long count = 0;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(String.format(SQL_QUERY_COUNT, TABLE_LOG), null);
        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    public long queryCountByType(int type) {
        long count = 0;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(String.format(SQL_QUERY_COUNT_BY_TYPE, TABLE_LOG, COLUMN_LOG_TYPE), new String[]{type + ""});
        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Returns types 0 and 1 together, newest first, at most limit rows; a limit of 0 or below
     * returns an empty list without touching the database. Each returned text is the stored JSON
     * with ts added as a string. A row whose text is not a JSON object is logged and left out, so
     * the list can be shorter than limit.
     */
    public List<LogItem> queryLogsOrCrashes(int limit) {
        List<LogItem> logItemList = new ArrayList<>();
        if (limit > 0) {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            //查询类型为日志或崩溃的记录
            Cursor cursor = sqLiteDatabase.rawQuery(String.format(SQL_QUERY_LOG, COLUMN_LOG_ID, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT,
                            TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, limit + ""),
                    new String[]{LOG_TYPE_LOG + "", LOG_TYPE_CRASH + ""});
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int type = cursor.getInt(1);
                long ts = cursor.getLong(2);
                String text = cursor.getString(3);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    jsonObject.put("ts", ts + "");
                    LogItem logItem = new LogItem(id, type, ts, jsonObject.toString());
                    logItemList.add(logItem);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            cursor.close();
        }
        return logItemList;
    }

    /**
     * Oldest first, unlike queryLogsOrCrashes.
     */
    public List<LogItem> queryLogs(int limit) {
        return queryByType(LOG_TYPE_LOG, limit, SEQ_TYPE_ASC);
    }

    public List<LogItem> queryCrashes(int limit) {
        return queryByType(LOG_TYPE_CRASH, limit, SEQ_TYPE_ASC);
    }

    public List<LogItem> queryReports(int limit) {
        return queryByType(LOG_TYPE_REPORT, limit, SEQ_TYPE_ASC);
    }

    /**
     * Newest reports first.
     */
    public List<LogItem> queryReportsDesc(int limit) {
        return queryByType(LOG_TYPE_REPORT, limit, SEQ_TYPE_DESC);
    }

    /**
     * seq is spliced into the SQL text rather than bound, so it must be one of the ASC or DESC
     * constants; the type is bound. Output matches queryLogsOrCrashes except that every item gets
     * the requested type.
     */
    private List<LogItem> queryByType(int type, int limit, String seq) {
        List<LogItem> logItemList = new ArrayList<>();
        if (limit > 0) {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(String.format(SQL_QUERY_LOG_BY_TYPE, COLUMN_LOG_ID, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT,
                            TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, seq, limit + ""),
                    new String[]{type + ""});
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long ts = cursor.getLong(1);
                String text = cursor.getString(2);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    jsonObject.put("ts", ts + "");
                    LogItem logItem = new LogItem(id, type, ts, jsonObject.toString());
                    logItemList.add(logItem);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            cursor.close();
        }
        return logItemList;
    }


    /**
     * Oldest first. Each row becomes a map of the JSON's top-level keys with values turned to
     * strings, plus seq_id holding the row id, which overwrites any stored seq_id key. Nested
     * objects become their JSON text, and unparseable rows are skipped.
     */
    public List<Map<String, String>> queryLLHReportByType(int type, int limit) {
        List<Map<String, String>> reports = new ArrayList<>();
        if (limit > 0) {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(String.format(SQL_QUERY_LOG_BY_TYPE, COLUMN_LOG_ID, COLUMN_LOG_TIMESTAMP, COLUMN_LOG_TEXT,
                            TABLE_LOG, COLUMN_LOG_TYPE, COLUMN_LOG_TIMESTAMP, SEQ_TYPE_ASC, limit + ""),
                    new String[]{type + ""});
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long ts = cursor.getLong(1);
                String text = cursor.getString(2);
                try {
                    Map<String, String> map = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(text);
                    jsonObject.put("seq_id", id + "");
                    for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String key = iterator.next().toString();
                        String value = jsonObject.get(key).toString();
                        map.put(key, value);
                    }
                    reports.add(map);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            cursor.close();
        }
        return reports;
    }

    /**
     * All deletes run in one transaction. If any delete throws, endTransaction runs without the
     * success mark, every delete in the batch is rolled back, and false is returned. An id with no
     * matching row is not an error. Null or empty input returns false.
     */
    public boolean deleteByIds(Set<Long> ids) {
        boolean result = false;
        if (ids != null && !ids.isEmpty()) {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            sqLiteDatabase.beginTransaction();
            try {
                for (long id : ids) {
                    sqLiteDatabase.delete(TABLE_LOG, String.format(SQL_DELETE, COLUMN_LOG_ID), new String[]{id + ""});
                }
                sqLiteDatabase.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        return result;
    }
}
