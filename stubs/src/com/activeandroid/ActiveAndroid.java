// Stand-in for ActiveAndroid's ActiveAndroid entry point (not served by any registry): opens the
// SQLite database named by the manifest's AA_DB_NAME / AA_DB_VERSION meta-data and runs
// transactions on it.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens the database that the application's meta-data AA_DB_NAME and AA_DB_VERSION name
     * ("Application.db" and 1 when absent). Tables are created the first time their Model class is
     * used. Called again with another application (a new process or test), it starts over.
     */
    public static void initialize(Context context) {
        // ActiveAndroid ignores a repeated initialize, but this stub starts over when it is given
        // another application context.
        Cache.initialize(context);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
