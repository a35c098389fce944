package com.galnono.apps.chiranjeevi.wallpapers.auto.db;

import android.content.Context;

/**
 * The one auto-wallpaper database manager of the process; the pager screens only fetch it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final Context context;

    private DatabaseManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }
}
