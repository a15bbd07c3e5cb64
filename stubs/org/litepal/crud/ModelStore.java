/*
 * Part of the LitePal 3.x stand-in (LitePal is not served by a registry): the engine behind org.litepal.LitePal,
 * FluentQuery and LitePalSupport. It reads assets/litepal.xml, opens the SQLite database, creates a table per
 * model class (class simple name; one column per stored field; "id" integer primary key) and adds missing
 * columns, and maps rows to objects and back. Every value goes in as a bound SQL parameter.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModelStore {

    private static final int INT = 0, LONG = 1, BOOL = 2, FLOAT = 3, DOUBLE = 4, CHAR = 5, STRING = 6, DATE = 7;

    private static Context context;
    private static Helper helper;
    private static final Map<Class<?>, Table> tables = new ConcurrentHashMap<>();
    private static final Set<Class<?>> prepared = new HashSet<>();

    private ModelStore() {
    }

    public static synchronized void initialize(Context ctx) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        prepared.clear();
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    // ---------------------------------------------------------------- configuration and database

    private static final class Helper extends SQLiteOpenHelper {
        final List<String> mappings;

        Helper(Context ctx, String name, int version, List<String> mappings) {
            super(ctx, name, null, version);
            this.mappings = mappings;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createMapped(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only creates missing tables and adds missing columns. Real LitePal's upgrade also
            // drops the tables and columns of classes or fields that were removed.
            createMapped(db);
        }

        void createMapped(SQLiteDatabase db) {
            for (String className : mappings) {
                try {
                    prepareTable(db, table(Class.forName(className, true, context.getClassLoader())));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml maps a missing class: " + className, e);
                }
            }
        }
    }

    private static synchronized SQLiteDatabase db(Table table) {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            helper = openHelper();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any model class that is used gets its table here, whether litepal.xml maps it or not.
        // Real LitePal creates tables only for mapped classes.
        if (table != null && prepared.add(table.type)) {
            prepareTable(db, table);
        }
        return db;
    }

    /** Reads assets/litepal.xml: &lt;dbname value&gt;, &lt;version value&gt;, &lt;list&gt;&lt;mapping class&gt;. */
    private static Helper openHelper() {
        String dbName = null;
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only dbname, version and mapping are read. The cases and storage tags that real
                // LitePal honours are ignored, so column names keep the field's case.
                String tag = parser.getName();
                if ("dbname".equalsIgnoreCase(tag)) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equalsIgnoreCase(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equalsIgnoreCase(tag)) {
                    mappings.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (dbName == null || dbName.trim().isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        dbName = dbName.trim();
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        return new Helper(context, dbName, version, mappings);
    }

    // ---------------------------------------------------------------- model class -> table

    private static final class Column {
        final Field field;
        final String name;
        final int kind;

        Column(Field field, int kind) {
            this.field = field;
            this.name = field.getName();
            this.kind = kind;
        }
    }

    private static final class Table {
        final Class<?> type;
        final String name;
        final List<Column> columns = new ArrayList<>();
        Field idField;
        Constructor<?> constructor;

        Table(Class<?> type) {
            this.type = type;
            this.name = type.getSimpleName();
        }
    }

    private static Table table(Class<?> type) {
        Table table = tables.get(type);
        if (table != null) {
            return table;
        }
        table = new Table(type);
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                int kind = kindOf(field.getType());
                if (kind < 0) {
                    continue;
                }
                field.setAccessible(true);
                String name = field.getName();
                if ((name.equalsIgnoreCase("id") || name.equalsIgnoreCase("_id")) && (kind == INT || kind == LONG)) {
                    table.idField = field;
                } else {
                    table.columns.add(new Column(field, kind));
                }
            }
        }
        try {
            table.constructor = type.getDeclaredConstructor();
            table.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
        tables.put(type, table);
        return table;
    }

    private static int kindOf(Class<?> t) {
        if (t == int.class || t == Integer.class || t == short.class || t == Short.class
                || t == byte.class || t == Byte.class) return INT;
        if (t == long.class || t == Long.class) return LONG;
        if (t == boolean.class || t == Boolean.class) return BOOL;
        if (t == float.class || t == Float.class) return FLOAT;
        if (t == double.class || t == Double.class) return DOUBLE;
        if (t == char.class || t == Character.class) return CHAR;
        if (t == String.class) return STRING;
        if (t == Date.class) return DATE;
        // Fields of any other type get no column, including byte[] and fields holding other
        // models. Real LitePal stores these as blobs and as associations.
        return -1;
    }

    private static String sqlType(int kind) {
        switch (kind) {
            case FLOAT:
            case DOUBLE:
                return "real";
            case CHAR:
            case STRING:
                return "text";
            default:
                return "integer";
        }
    }

    private static String q(String identifier) {
        return "\"" + identifier + "\"";
    }

    /** Creates the table when missing and adds the columns of fields that have none yet. */
    private static void prepareTable(SQLiteDatabase db, Table table) {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(q(table.name))
                .append(" (id integer primary key autoincrement");
        for (Column column : table.columns) {
            sql.append(", ").append(q(column.name)).append(' ').append(sqlType(column.kind));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("pragma table_info(" + q(table.name) + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        }
        for (Column column : table.columns) {
            if (!existing.contains(column.name.toLowerCase())) {
                db.execSQL("alter table " + q(table.name) + " add column " + q(column.name) + ' ' + sqlType(column.kind));
            }
        }
    }

    // ---------------------------------------------------------------- values

    private static Object get(Object model, Field field) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object model, Field field, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Date) {
            statement.bindLong(index, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Column column) {
        if (cursor.isNull(index)) {
            return defaultOf(column.field.getType());
        }
        Class<?> t = column.field.getType();
        switch (column.kind) {
            case INT:
                int i = cursor.getInt(index);
                if (t == short.class || t == Short.class) return (short) i;
                if (t == byte.class || t == Byte.class) return (byte) i;
                return i;
            case LONG:
                return cursor.getLong(index);
            case BOOL:
                return cursor.getInt(index) != 0;
            case FLOAT:
                return cursor.getFloat(index);
            case DOUBLE:
                return cursor.getDouble(index);
            case CHAR:
                String s = cursor.getString(index);
                return s.isEmpty() ? defaultOf(t) : s.charAt(0);
            case DATE:
                return new Date(cursor.getLong(index));
            default:
                return cursor.getString(index);
        }
    }

    /** Value of a field of a freshly allocated object: null for objects, zero / false for primitives. */
    private static Object defaultOf(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return (char) 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        return 0;
    }

    private static Object newInstance(Table table) {
        try {
            return table.constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + table.type.getName(), e);
        }
    }

    private static void assignId(LitePalSupport model, Table table, long id) {
        model.baseObjId = id;
        if (table.idField != null) {
            Class<?> t = table.idField.getType();
            set(model, table.idField, (t == int.class || t == Integer.class) ? (Object) (int) id : (Object) id);
        }
    }

    // ---------------------------------------------------------------- statements

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null ? "" : " where " + conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? new String[0] : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static int executeUpdateDelete(SQLiteDatabase db, String sql, List<Object> args) {
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                bind(statement, i + 1, args.get(i));
            }
            return statement.executeUpdateDelete();
        }
    }

    static void save(LitePalSupport model) {
        Table table = table(model.getClass());
        SQLiteDatabase db = db(table);
        if (model.baseObjId > 0) {
            if (table.columns.isEmpty()) {
                return;
            }
            StringBuilder sql = new StringBuilder("update ").append(q(table.name)).append(" set ");
            List<Object> args = new ArrayList<>();
            for (Column column : table.columns) {
                sql.append(args.isEmpty() ? "" : ", ").append(q(column.name)).append(" = ?");
                args.add(get(model, column.field));
            }
            args.add(model.baseObjId);
            executeUpdateDelete(db, sql.append(" where id = ?").toString(), args);
            return;
        }
        String sql;
        if (table.columns.isEmpty()) {
            sql = "insert into " + q(table.name) + " default values";
        } else {
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Column column : table.columns) {
                names.append(names.length() == 0 ? "" : ", ").append(q(column.name));
                marks.append(marks.length() == 0 ? "?" : ", ?");
            }
            sql = "insert into " + q(table.name) + " (" + names + ") values (" + marks + ")";
        }
        long rowId;
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            int index = 1;
            for (Column column : table.columns) {
                bind(statement, index++, get(model, column.field));
            }
            rowId = statement.executeInsert();
        }
        if (rowId == -1) {
            throw new IllegalStateException("insert into " + table.name + " failed");
        }
        assignId(model, table, rowId);
    }

    static int updateModel(LitePalSupport model, String[] conditions) {
        Table table = table(model.getClass());
        Object fresh = newInstance(table);
        StringBuilder sql = new StringBuilder("update ").append(q(table.name)).append(" set ");
        List<Object> args = new ArrayList<>();
        for (Column column : table.columns) {
            Object value = get(model, column.field);
            Object unset = get(fresh, column.field);
            boolean toDefault = false;
            for (String name : model.fieldsToSetToDefault) {
                toDefault |= name.equalsIgnoreCase(column.name);
            }
            if (toDefault) {
                value = unset;
            } else if (value == null ? unset == null : unset != null && value.toString().equals(unset.toString())) {
                continue;
            }
            sql.append(args.isEmpty() ? "" : ", ").append(q(column.name)).append(" = ?");
            args.add(value);
        }
        model.fieldsToSetToDefault.clear();
        if (args.isEmpty()) {
            return 0;
        }
        args.addAll(Arrays.asList((Object[]) whereArgs(conditions)));
        return executeUpdateDelete(db(table), sql.append(where(conditions)).toString(), args);
    }

    public static int update(Class<?> type, ContentValues values, String[] conditions) {
        Table table = table(type);
        StringBuilder sql = new StringBuilder("update ").append(q(table.name)).append(" set ");
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sql.append(args.isEmpty() ? "" : ", ").append(q(entry.getKey())).append(" = ?");
            args.add(entry.getValue());
        }
        if (args.isEmpty()) {
            return 0;
        }
        args.addAll(Arrays.asList((Object[]) whereArgs(conditions)));
        return executeUpdateDelete(db(table), sql.append(where(conditions)).toString(), args);
    }

    public static int delete(Class<?> type, String[] conditions) {
        Table table = table(type);
        List<Object> args = new ArrayList<>(Arrays.asList((Object[]) whereArgs(conditions)));
        return executeUpdateDelete(db(table), "delete from " + q(table.name) + where(conditions), args);
    }

    public static <T> List<T> query(Class<T> type, String[] conditions, String orderBy, String limit) {
        Table table = table(type);
        String sql = "select * from " + q(table.name) + where(conditions)
                + (orderBy == null ? "" : " order by " + orderBy) + (limit == null ? "" : " limit " + limit);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db(table).rawQuery(sql, whereArgs(conditions))) {
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                Object model = newInstance(table);
                for (Column column : table.columns) {
                    int index = cursor.getColumnIndex(column.name);
                    if (index >= 0) {
                        set(model, column.field, read(cursor, index, column));
                    }
                }
                if (idIndex >= 0 && model instanceof LitePalSupport) {
                    assignId((LitePalSupport) model, table, cursor.getLong(idIndex));
                }
                list.add(type.cast(model));
            }
        }
        return list;
    }

    public static <T> T findOne(Class<T> type, String orderBy) {
        List<T> list = query(type, null, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findById(Class<T> type, long id) {
        List<T> list = query(type, new String[]{"id = ?", String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> type, String[] conditions) {
        Table table = table(type);
        try (Cursor cursor = db(table).rawQuery("select count(*) from " + q(table.name) + where(conditions),
                whereArgs(conditions))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
