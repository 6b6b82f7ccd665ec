// Stand-in for ActiveAndroid's query.Join (not served by any registry): an inner JOIN of another
// Model's table, completed by on(condition).
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Join {
    private final From mFrom;
    private final Class<? extends Model> mType;
    private String mOn;

    Join(From from, Class<? extends Model> table) {
        mFrom = from;
        mType = table;
    }

    /**
     * ActiveAndroid's Join also has using(), but this stub offers only on().
     */
    public From on(String on) {
        mOn = on;
        return mFrom;
    }

    String toSql() {
        StringBuilder sql = new StringBuilder(" JOIN ")
                .append(Cache.getTable(mType).getTableName());
        if (mOn != null) {
            sql.append(" ON ").append(mOn);
        }
        return sql.toString();
    }
}
