/*
 * Associations are not handled in this stub: fields that hold other entities or collections are
 * not stored, unlike LitePal, which keeps them in foreign-key columns and join tables.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for LitePal's DataSupport (org.litepal.crud.DataSupport, not served by any registry
 * here): the base class of the stored entities, with the members the app calls. Each entity class
 * is kept in its own SQLite table, named after the class and made on first use, with the row id
 * column "id" and one column per non-static, non-transient field of a simple type (String, the
 * primitives and their boxes, Date); other fields are not stored. As in LitePal, a field named id
 * holds the row id: it is not written, and it is set from the row on save and on load.
 * Conditions are LitePal's: the where clause first, then the values for its "?".
 */
public class DataSupport {

    /** The row id once saved or loaded; 0 while the object has no row. */
    transient long baseObjId;

    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<Class<?>, List<Field>>();

    /** Inserts the object, or updates its row when it already has one. */
    public boolean save() {
        // Any failure escapes as an exception, and otherwise true is returned, unlike LitePal's
        // save(), which catches the exception and returns false.
        synchronized (DataSupport.class) {
            SQLiteDatabase db = open(getClass());
            if (baseObjId > 0) {
                updateRow(db, baseObjId);
            } else {
                insert(db);
            }
            return true;
        }
    }

    /** Writes this object's stored fields into the row with the given id. */
    public int update(long id) {
        synchronized (DataSupport.class) {
            // Every stored field is written, nulls and zeros included, whereas LitePal's
            // update(id) skips fields that hold default values unless setToDefault names them.
            return updateRow(open(getClass()), id);
        }
    }

    /** Deletes this object's row; an object that was never saved has none, and 0 is returned. */
    public int delete() {
        synchronized (DataSupport.class) {
            if (baseObjId <= 0) {
                return 0;
            }
            int n = open(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
            baseObjId = 0;
            return n;
        }
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        // Each object is saved on its own with no enclosing transaction, so a failure partway
        // leaves the earlier objects saved, whereas LitePal runs saveAll in one transaction.
        synchronized (DataSupport.class) {
            for (T t : collection) {
                t.save();
            }
        }
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        synchronized (DataSupport.class) {
            return open(modelClass).update(table(modelClass), values, whereClause(conditions), whereArgs(conditions));
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (DataSupport.class) {
            return open(modelClass).delete(table(modelClass), whereClause(conditions), whereArgs(conditions));
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** The row with the smallest id, or null when the table is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, new String[0], "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        synchronized (DataSupport.class) {
            // Rows come back ordered by id here, while LitePal's find adds no ordering unless
            // order() is given.
            Cursor c = open(modelClass).query(table(modelClass), null, whereClause(conditions),
                    whereArgs(conditions), null, null, "id", limit);
            List<T> list = new ArrayList<T>();
            try {
                while (c.moveToNext()) {
                    list.add(read(modelClass, c));
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static String table(Class<?> modelClass) {
        return "\"" + modelClass.getSimpleName() + "\"";
    }

    /** Opens the database and makes the class's table if it is not there yet. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(modelClass)) {
            sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
        }
        // The table is only ever created, never altered, so a field added to a class later gets no
        // column and writing it fails, whereas LitePal adds columns when the version in
        // litepal.xml is raised.
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        return null;
    }

    /** The stored fields of the class and its superclasses, without the id field. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> list = COLUMNS.get(modelClass);
        if (list == null) {
            list = new ArrayList<Field>();
            for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || sqlType(f.getType()) == null || f.getName().equalsIgnoreCase("id")) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            COLUMNS.put(modelClass, list);
        }
        return list;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> k = modelClass; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private void insert(SQLiteDatabase db) {
        List<Field> cols = columns(getClass());
        StringBuilder names = new StringBuilder("id");
        StringBuilder marks = new StringBuilder("NULL");
        for (Field f : cols) {
            names.append(", \"").append(f.getName()).append('"');
            marks.append(", ?");
        }
        SQLiteStatement st = db.compileStatement("INSERT INTO " + table(getClass()) + " (" + names + ") VALUES (" + marks + ")");
        try {
            bind(st, cols);
            baseObjId = st.executeInsert();
        } finally {
            st.close();
        }
        setId(this, baseObjId);
    }

    private int updateRow(SQLiteDatabase db, long id) {
        List<Field> cols = columns(getClass());
        if (cols.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(table(getClass())).append(" SET ");
        for (int i = 0; i < cols.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(cols.get(i).getName()).append("\" = ?");
        }
        SQLiteStatement st = db.compileStatement(sql.append(" WHERE id = ?").toString());
        try {
            bind(st, cols);
            st.bindLong(cols.size() + 1, id);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private void bind(SQLiteStatement st, List<Field> cols) {
        for (int i = 0; i < cols.size(); i++) {
            Object v;
            try {
                v = cols.get(i).get(this);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            int index = i + 1;
            if (v == null) {
                st.bindNull(index);
            } else if (v instanceof Boolean) {
                st.bindLong(index, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                st.bindDouble(index, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(index, ((Number) v).longValue());
            } else if (v instanceof Date) {
                st.bindLong(index, ((Date) v).getTime());
            } else {
                st.bindString(index, v.toString());
            }
        }
    }

    private static void setId(Object o, long id) {
        Field f = idField(o.getClass());
        if (f == null) {
            return;
        }
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(o, (int) id);
            } else if (t == long.class || t == Long.class) {
                f.set(o, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T read(Class<T> modelClass, Cursor c) {
        try {
            T o = newInstance(modelClass);
            long id = c.getLong(c.getColumnIndexOrThrow("id"));
            if (o instanceof DataSupport) {
                ((DataSupport) o).baseObjId = id;
            }
            setId(o, id);
            for (Field f : columns(modelClass)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(o, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(o, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(o, c.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(o, c.getShort(i));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(o, (byte) c.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(o, c.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(o, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(o, c.getDouble(i));
                } else if (t == char.class || t == Character.class) {
                    String s = c.getString(i);
                    if (s.length() > 0) {
                        f.set(o, s.charAt(0));
                    }
                } else if (t == Date.class) {
                    f.set(o, new Date(c.getLong(i)));
                }
            }
            return o;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Uses the constructor with the fewest parameters, given default values, as LitePal does. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) {
        Constructor<?> best = null;
        for (Constructor<?> k : modelClass.getDeclaredConstructors()) {
            if (!k.isSynthetic() && (best == null || k.getParameterTypes().length < best.getParameterTypes().length)) {
                best = k;
            }
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == boolean.class) {
                args[i] = false;
            } else if (t == char.class) {
                args[i] = ' ';
            } else if (t == long.class) {
                args[i] = 0L;
            } else if (t == float.class) {
                args[i] = 0f;
            } else if (t == double.class) {
                args[i] = 0d;
            } else if (t == byte.class) {
                args[i] = (byte) 0;
            } else if (t == short.class) {
                args[i] = (short) 0;
            } else if (t == int.class) {
                args[i] = 0;
            }
        }
        try {
            best.setAccessible(true);
            return (T) best.newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException("cannot make " + modelClass.getName(), e);
        }
    }
}
