/*
 * Keeps one SQLite database in a static field. initialize closes any open one, opens the named
 * file, and runs CREATE TABLE IF NOT EXISTS for each model plus one CREATE INDEX per index group.
 * The transaction and execSQL helpers use the field directly and throw NullPointerException before
 * initialize or after dispose. Every type other than String, floating point and byte[], booleans
 * included, becomes INTEGER.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ActiveAndroid (com.michaelpardo:activeandroid, never released to a registry): one
 * SQLite database at a time, opened by {@link #initialize}, which creates the table of each Model
 * class from its {@code @Table} and {@code @Column} annotations (an {@code Id} primary key, the
 * columns, one UNIQUE constraint per unique group with its conflict action, one index per index
 * group).
 */
public final class ActiveAndroid {
    static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context, String databaseName, List<Class<? extends Model>> models) {
        dispose();
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(databaseName), null);
        for (Class<? extends Model> model : models) {
            for (String sql : createSql(model)) {
                database.execSQL(sql);
            }
        }
    }

    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    public static void execSQL(String sql) {
        database.execSQL(sql);
    }

    public static void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The stored fields of a Model class, by column name. */
    static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(column.name(), field);
                }
            }
        }
        return columns;
    }

    private static List<String> createSql(Class<?> type) {
        String table = tableName(type);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> unique = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> uniqueAction = new LinkedHashMap<>();
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        for (Map.Entry<String, Field> e : columns(type).entrySet()) {
            sb.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
            Column column = e.getValue().getAnnotation(Column.class);
            for (String group : column.uniqueGroups()) {
                add(unique, group, e.getKey());
                uniqueAction.put(group, column.onUniqueConflicts());
            }
            for (String group : column.indexGroups()) {
                add(indexes, group, e.getKey());
            }
        }
        for (Map.Entry<String, List<String>> e : unique.entrySet()) {
            sb.append(", UNIQUE (").append(String.join(", ", e.getValue())).append(") ON CONFLICT ")
                    .append(uniqueAction.get(e.getKey()).name());
        }
        List<String> sql = new ArrayList<>();
        sql.add(sb.append(')').toString());
        for (Map.Entry<String, List<String>> e : indexes.entrySet()) {
            sql.add("CREATE INDEX IF NOT EXISTS " + table + "_" + e.getKey().replaceAll("\\W", "_") + " ON " + table
                    + " (" + String.join(", ", e.getValue()) + ")");
        }
        return sql;
    }

    private static void add(Map<String, List<String>> map, String key, String value) {
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }
}
