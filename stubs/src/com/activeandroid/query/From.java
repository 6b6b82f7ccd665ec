// Stand-in for ActiveAndroid's query.From (not served by any registry): the clauses of a Select or
// Delete (join, where with "?" arguments, orderBy) and their execution over SQLite. Arguments are
// bound as parameters with their own types (booleans as 1/0).
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {
    enum Kind { SELECT, DELETE }

    private final Class<? extends Model> mType;
    private final Kind mKind;
    private final List<Join> mJoins = new ArrayList<>();
    private final List<Object> mArguments = new ArrayList<>();
    private String mWhere;
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> table, Kind kind) {
        mType = table;
        mKind = kind;
    }

    public Join join(Class<? extends Model> table) {
        Join join = new Join(this, table);
        mJoins.add(join);
        return join;
    }

    /**
     * A second where is joined to the first with AND.
     */
    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        if (args != null) {
            Collections.addAll(mArguments, args);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * A Select returns its rows as models (an empty list when none match); a Delete removes the
     * rows and returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = Cache.getTable(mType);
        if (mKind == Kind.DELETE) {
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(info.getTableName());
            if (mWhere != null) {
                sql.append(" WHERE ").append(mWhere);
            }
            Cache.openDatabase().execSQL(sql.toString(), boundArguments());
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = query(selectSql(info, "*"));
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                // ActiveAndroid reuses its cached instance for an Id it has already loaded, but
                // this stub builds a new model for every row.
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mType.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The first matching row, or null. On a Delete, removes the matching rows and returns null.
     */
    public <T extends Model> T executeSingle() {
        if (mKind == Kind.DELETE) {
            // ActiveAndroid's executeSingle on a Delete removes only the first matching row, but
            // this stub removes every match.
            execute();
            return null;
        }
        mLimit = "1";
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        TableInfo info = Cache.getTable(mType);
        Cursor cursor = query(selectSql(info, "COUNT(*)"));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String selectSql(TableInfo info, String what) {
        String columns = what;
        if ("*".equals(what) && !mJoins.isEmpty()) {
            // only the selected model's own columns, so its Id is not shadowed by a joined table's
            columns = info.getTableName() + ".*";
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(columns)
                .append(" FROM ").append(info.getTableName());
        for (Join join : mJoins) {
            sql.append(join.toSql());
        }
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null && !"COUNT(*)".equals(what)) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    private Cursor query(String sql) {
        final Object[] args = boundArguments();
        SQLiteDatabase db = Cache.openDatabase();
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                                    String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg == null) {
                        query.bindNull(i + 1);
                    } else if (arg instanceof Long) {
                        query.bindLong(i + 1, (Long) arg);
                    } else if (arg instanceof Double) {
                        query.bindDouble(i + 1, (Double) arg);
                    } else {
                        query.bindString(i + 1, (String) arg);
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    /**
     * ActiveAndroid passes every argument to SQLite as a string, but this stub binds numbers as
     * integer or real values.
     */
    private Object[] boundArguments() {
        Object[] args = new Object[mArguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = mArguments.get(i);
            if (arg instanceof Boolean) {
                args[i] = ((Boolean) arg) ? 1L : 0L;
            } else if (arg instanceof Integer || arg instanceof Long || arg instanceof Short
                    || arg instanceof Byte) {
                args[i] = ((Number) arg).longValue();
            } else if (arg instanceof Float || arg instanceof Double) {
                args[i] = ((Number) arg).doubleValue();
            } else {
                args[i] = arg == null ? null : arg.toString();
            }
        }
        return args;
    }
}
