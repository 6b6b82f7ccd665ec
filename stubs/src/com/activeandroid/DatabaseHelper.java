// Stand-in for ActiveAndroid's DatabaseHelper (not served by any registry): the SQLiteOpenHelper
// behind the database; tables are created on first use of their Model class (see Cache).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are created lazily by Cache.getTable
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no migration scripts ship with the app
    }
}
