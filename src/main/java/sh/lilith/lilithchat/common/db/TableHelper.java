package sh.lilith.lilithchat.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableHelper {
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
