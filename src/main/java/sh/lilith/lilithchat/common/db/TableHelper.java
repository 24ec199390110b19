/*
 * Query helpers for the db classes: one checks whether a table exists in a given SQLite database,
 * and one turns every row of a table into ActiveAndroid models.
 */
package sh.lilith.lilithchat.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class TableHelper {
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // Asks sqlite_master, so it works on any SQLiteDatabase passed in; the answer is whether
        // at least one row came back.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Every row of a table, in an order; none before a user's database is open. */
    public static <T extends Model> List<T> queryAll(String table, Class<T> type, String orderBy) {
        List<T> list = new ArrayList<>();
        if (!Cache.isInitialized()) {
            return list;
        }
        Cursor cursor = ActiveAndroid.getDatabase().query(table, null, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Builds each row through T's declared no-argument constructor. A type without a
                // usable one fails with IllegalStateException, and the cursor is still closed.
                T row = type.getDeclaredConstructor().newInstance();
                row.loadFromCursor(cursor);
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
