/*
 * Maps model classes onto SQLite by reflection. table() creates each class's table on first use
 * from its instance fields, toValues turns a record into column values for the writes, and query
 * reads rows back into new instances in insertion order. All state is static: init must bind the
 * helper before any read or write, or table() throws. Each public method reaches the database
 * through a method synchronized on the class.
 */
package com.zalmefen.connect.dbhandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: one SQLite table per model class, named after the class, with one column
 * per declared non-static field (named after the field). Numbers and booleans are stored as
 * numbers, text as text, and any other field type as its JSON. Every value goes in as a
 * parameter. init (or openDatabase) binds the store to the app's context before use.
 */
public class EntertainerDatabaseHandler {

    private static final String DB_NAME = "entertainer.db";
    private static final Gson gson = new Gson();
    private static Context appContext;
    /**
     * Shared by every call, and replaced when init gets a different application context.
     */
    private static SQLiteOpenHelper helper;

    public static synchronized void init(Context context) {
        if (context == null && helper != null) {
            // a caller without a context of its own (a screen already closed) uses the store as bound
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A repeated call with the same application context keeps the helper. A different context
        // gets a new helper on the same database file.
        if (helper == null || appContext != app) {
            appContext = app;
            // Version 1 with empty onCreate and onUpgrade: no schema is made here, because each
            // table is created on demand by table().
            helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static void openDatabase(Context context) {
        init(context);
    }

    // Writes

    public static synchronized <T> void insert(Class<T> type, T record) {
        // table() opens the database and also makes sure the class's table exists before the
        // insert.
        SQLiteDatabase db = table(type);
        db.insert(tableName(type), null, toValues(type, record));
    }

    /**
     * Like insert, except that a record of a class with a "uid" field replaces the stored row of
     * the same uid (one row per uid, e.g. the member's choice on a filter option).
     */
    public static synchronized <T> void save(T record, Class<T> type) {
        SQLiteDatabase db = table(type);
        // A stored row with uid 7 plus a new record with uid 7 leaves only the new row. A record
        // whose uid is null is simply appended.
        deleteSameUid(db, type, record);
        db.insert(tableName(type), null, toValues(type, record));
    }

    public static synchronized void insertAll(List<?> records, Class<?> type) {
        if (records == null) {
            return;
        }
        SQLiteDatabase db = table(type);
        // One transaction for the whole list. If an exception escapes before
        // setTransactionSuccessful, endTransaction rolls back every insert of the call.
        db.beginTransaction();
        try {
            for (Object record : records) {
                db.insert(tableName(type), null, toValues(type, record));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static <T> void insertRecords(List<T> records, Class<T> type) {
        insertAll(records, type);
    }

    /** save for each record, in one transaction. */
    public static synchronized void saveAll(List<?> records, Class<?> type) {
        if (records == null) {
            return;
        }
        SQLiteDatabase db = table(type);
        db.beginTransaction();
        try {
            for (Object record : records) {
                deleteSameUid(db, type, record);
                db.insert(tableName(type), null, toValues(type, record));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the first declared field named uid and stops there, whether or not a row was deleted; a
     * class without one deletes nothing. The uid is bound as text, and SQLite's numeric affinity
     * still lets 42 match a stored 42 in an INTEGER column.
     */
    private static void deleteSameUid(SQLiteDatabase db, Class<?> type, Object record) {
        for (Field field : columns(type)) {
            if (field.getName().equals("uid")) {
                try {
                    Object uid = field.get(record);
                    if (uid != null) {
                        db.delete(tableName(type), quote("uid") + " = ?", new String[]{String.valueOf(uid)});
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    public static synchronized void deleteAll(Class<?> type) {
        // table() runs first, so a class never written to gets its table and the DELETE has
        // something to act on.
        table(type).delete(tableName(type), null, null);
    }

    public static void clearTable(Class<?> type) {
        deleteAll(type);
    }

    /**
     * Empties every table of the store.
     */
    public static synchronized void clearDatabase(Context context) {
        init(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> tables = new ArrayList<>();
        // Lists the tables from sqlite_master, leaving out SQLite's own tables and
        // android_metadata. Names are collected and the cursor closed before any delete runs.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?", new String[]{"table", "sqlite_%"});
        try {
            while (cursor.moveToNext()) {
                if (!"android_metadata".equals(cursor.getString(0))) {
                    tables.add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        for (String name : tables) {
            // Rows are removed but the tables stay, so later writes find their columns.
            db.delete(quote(name), null, null);
        }
    }

    /**
     * Keeps the rows whose column value is not in values: the records the server has taken are
     * removed.
     */
    public static synchronized void syncRecords(Class<?> type, String column, List<String> values) {
        // Each value deletes every row whose column equals it, and rows with other values stay. An
        // empty list deletes nothing.
        if (values == null) {
            return;
        }
        SQLiteDatabase db = table(type);
        for (String value : values) {
            db.delete(tableName(type), quote(column) + " = ?", new String[]{value});
        }
    }

    // Reads

    public static synchronized <T> List<T> getAll(Class<T> type) {
        return query(type, null, null);
    }

    public static <T> List<T> findAll(Class<T> type) {
        return getAll(type);
    }

    public static synchronized <T> List<T> findByColumn(Class<T> type, String column, String value) {
        // The value is bound as text, so a null becomes the text null and matches only rows
        // holding that text.
        return query(type, quote(column) + " = ?", new String[]{String.valueOf(value)});
    }

    public static <T> List<T> getRecordsByColumn(Class<T> type, String column, Long value) {
        return findByColumn(type, column, String.valueOf(value));
    }

    public static <T> List<T> getObjectsByID(Class<T> type, String column, Integer value) {
        return findByColumn(type, column, String.valueOf(value));
    }

    /**
     * Both values are bound as text. For INTEGER columns, SQLite's numeric affinity still lets 5
     * match a stored 5.
     */
    public static synchronized <T> List<T> getObjectsByFields(Class<T> type, String column1, Long value1, String column2, String value2) {
        return query(type, quote(column1) + " = ? AND " + quote(column2) + " = ?",
                new String[]{String.valueOf(value1), String.valueOf(value2)});
    }

    // Mapping

    private static List<Field> columns(Class<?> type) {
        // Takes only the fields declared on the class itself, not inherited ones. setAccessible
        // lets private fields be read and written.
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String tableName(Class<?> type) {
        // A nested class Outer.Inner in package a.b becomes the quoted name a_b_Outer_Inner.
        return quote(type.getName().replace('.', '_').replace('$', '_'));
    }

    private static String quote(String name) {
        // Wraps a name in double quotes after dropping any double quote inside it, so SQL reads it
        // as one identifier.
        return "\"" + name.replace("\"", "") + "\"";
    }

    /**
     * Booleans count as integers because toValues stores them as 1 or 0.
     */
    private static boolean isInteger(Class<?> c) {
        return c == int.class || c == Integer.class || c == long.class || c == Long.class
                || c == short.class || c == Short.class || c == byte.class || c == Byte.class
                || c == boolean.class || c == Boolean.class;
    }

    private static boolean isReal(Class<?> c) {
        return c == float.class || c == Float.class || c == double.class || c == Double.class;
    }

    /**
     * Opens the database and makes the class's table when it is not there yet.
     */
    private static SQLiteDatabase table(Class<?> type) {
        if (helper == null) {
            throw new IllegalStateException("EntertainerDatabaseHandler.init was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Runs CREATE TABLE IF NOT EXISTS on every call, so an existing table is left as it is.
        // _row_id is not in toValues, so SQLite assigns it. Fields int id, String name and Date d
        // give the columns id INTEGER, name TEXT and d TEXT.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                .append(" (_row_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> c = field.getType();
            sql.append(", ").append(quote(field.getName()))
                    .append(isInteger(c) ? " INTEGER" : isReal(c) ? " REAL" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static ContentValues toValues(Class<?> type, Object record) {
        ContentValues values = new ContentValues();
        for (Field field : columns(type)) {
            try {
                Object value = field.get(record);
                String name = field.getName();
                // A null field is stored as SQL NULL, which query skips, so the read instance
                // keeps its constructor default.
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Number && isInteger(field.getType())) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else {
                    values.put(name, gson.toJson(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    private static <T> List<T> query(Class<T> type, String selection, String[] args) {
        List<T> records = new ArrayList<>();
        // Ordered by _row_id, so rows come back in insertion order. A null selection reads every
        // row.
        Cursor cursor = table(type).query(tableName(type), null, selection, args, null, null, "_row_id");
        try {
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                // The class needs a no-argument constructor reachable by reflection. A reflective
                // failure is rethrown as IllegalStateException after the cursor is closed.
                T record = type.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A field with no column in the table, or with a NULL value, stays as the
                    // constructor set it.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> c = field.getType();
                    if (c == boolean.class || c == Boolean.class) {
                        // Any nonzero stored number reads back as true.
                        field.set(record, cursor.getLong(index) != 0);
                    } else if (c == int.class || c == Integer.class) {
                        field.set(record, cursor.getInt(index));
                    } else if (c == long.class || c == Long.class) {
                        field.set(record, cursor.getLong(index));
                    } else if (c == short.class || c == Short.class) {
                        field.set(record, cursor.getShort(index));
                    } else if (c == byte.class || c == Byte.class) {
                        field.set(record, (byte) cursor.getInt(index));
                    } else if (c == float.class || c == Float.class) {
                        field.set(record, cursor.getFloat(index));
                    } else if (c == double.class || c == Double.class) {
                        field.set(record, cursor.getDouble(index));
                    } else if (c == String.class) {
                        field.set(record, cursor.getString(index));
                    } else {
                        // JSON is parsed with the field's generic type, so a field declared as a
                        // list of some model comes back holding that model's objects.
                        field.set(record, gson.fromJson(cursor.getString(index), field.getGenericType()));
                    }
                }
                records.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return records;
    }
}
