/*
 * save copies each @Column field into ContentValues: booleans as 1 or 0, floats as double, other
 * numbers as long, and anything else as its string. Without an id it inserts and keeps the
 * returned row id; with one it updates by Id. loadFromCursor skips the columns a cursor lacks.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for ActiveAndroid's Model (not served): a row of its class's table. {@link #save} inserts
 * the row (its unique groups' conflict action applies) or updates it when it has an id;
 * {@link #loadFromCursor} fills the fields from a row; {@link #delete} deletes it.
 */
public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : ActiveAndroid.columns(getClass()).entrySet()) {
                Object value = e.getValue().get(this);
                if (value == null) {
                    values.putNull(e.getKey());
                } else if (value instanceof Boolean) {
                    values.put(e.getKey(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(e.getKey(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(e.getKey(), ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(e.getKey(), (byte[]) value);
                } else {
                    values.put(e.getKey(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase().delete(ActiveAndroid.tableName(getClass()), "Id=?", new String[]{String.valueOf(mId)});
        }
    }

    public final void loadFromCursor(Cursor cursor) {
        try {
            mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Map.Entry<String, Field> e : ActiveAndroid.columns(getClass()).entrySet()) {
                int i = cursor.getColumnIndex(e.getKey());
                if (i < 0) {
                    continue;
                }
                Field f = e.getValue();
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(this, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(this, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(this, cursor.getLong(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(this, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(this, cursor.getFloat(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(this, cursor.getInt(i) != 0);
                } else if (t == byte[].class) {
                    f.set(this, cursor.getBlob(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
