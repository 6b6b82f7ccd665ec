// Stand-in for ActiveAndroid's Cache (not served by any registry): holds the open database and the
// table description of each Model class, and creates a class's table the first time it is used.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Cache {
    private static final String DEFAULT_DB_NAME = "Application.db";
    private static final int DEFAULT_DB_VERSION = 1;

    private static Context sContext;
    private static DatabaseHelper sHelper;
    private static final Map<Class<? extends Model>, TableInfo> sTableInfos = new HashMap<>();
    private static final Set<String> sCreatedTables = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sHelper != null && sContext == appContext) {
            return;
        }
        dispose();
        sContext = appContext;
        Bundle metaData = null;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            // no meta-data: the defaults apply
        }
        String name = DEFAULT_DB_NAME;
        int version = DEFAULT_DB_VERSION;
        if (metaData != null) {
            Object dbName = metaData.get("AA_DB_NAME");
            if (dbName != null && !dbName.toString().isEmpty()) {
                name = dbName.toString();
            }
            Object dbVersion = metaData.get("AA_DB_VERSION");
            if (dbVersion instanceof Number) {
                version = ((Number) dbVersion).intValue();
            } else if (dbVersion != null) {
                try {
                    version = Integer.parseInt(dbVersion.toString().trim());
                } catch (NumberFormatException ignored) {
                    // keeps the default version
                }
            }
        }
        sHelper = new DatabaseHelper(appContext, name, version);
    }

    static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sContext = null;
        sCreatedTables.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        // ActiveAndroid returns null for a class that was not registered at initialize, but this
        // stub builds the description on first request.
        if (info == null) {
            info = new TableInfo(type);
            sTableInfos.put(type, info);
        }
        return info;
    }

    /**
     * The table description of the class, after creating its table if this database lacks it.
     * The CREATE runs outside this class's lock, so a thread inside a transaction is not kept
     * waiting on it.
     */
    public static TableInfo getTable(Class<? extends Model> type) {
        TableInfo info;
        SQLiteDatabase db;
        synchronized (Cache.class) {
            info = getTableInfo(type);
            if (sCreatedTables.contains(info.getTableName())) {
                return info;
            }
            db = openDatabase();
        }
        // ActiveAndroid creates every table when the database is first created, but this stub
        // creates each table here on first use.
        db.execSQL(info.getCreateSql());
        synchronized (Cache.class) {
            if (sHelper != null) {
                sCreatedTables.add(info.getTableName());
            }
        }
        return info;
    }
}
