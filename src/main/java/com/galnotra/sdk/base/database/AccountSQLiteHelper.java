package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.model.ThirdPartyInfo;

/**
 * The account database: the third-party open id and access token that each app user logged in or
 * bound with, one row per user and login type.
 */
public class AccountSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lilith_sdk_account.db";
    private static final String TABLE_THIRD_PARTY = "third_party_info";
    private static volatile AccountSQLiteHelper sInstance;

    private AccountSQLiteHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static AccountSQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AccountSQLiteHelper.class) {
                if (sInstance == null) {
                    sInstance = new AccountSQLiteHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_THIRD_PARTY + " (app_uid INTEGER NOT NULL, login_type INTEGER NOT NULL,"
            + " auth_type INTEGER NOT NULL, open_id TEXT, access_token TEXT,"
            + " PRIMARY KEY (app_uid, login_type, auth_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the info; with replace, a row of the same user and type is overwritten, else kept.
     */
    public long insertThirdPartyInfo(ThirdPartyInfo info, boolean replace) {
        if (info == null || info.getLoginType() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("app_uid", info.getAppUid());
        values.put("login_type", info.getLoginType().getLoginType());
        values.put("auth_type", info.getLoginType().getAuthType());
        values.put("open_id", info.getOpenId());
        values.put("access_token", info.getAccessToken());
        return getWritableDatabase().insertWithOnConflict(TABLE_THIRD_PARTY, null, values,
            replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }
}
