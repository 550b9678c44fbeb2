/*
 * Hands out one SQLiteOpenHelper per database file, shared by every DatabaseModel that names that
 * file, and makes sure each model's table is created exactly once, whether the file is new or
 * already existed.
 */
package net.vallara.autopilot.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One open helper per database name. The stores name their database by suffix ("" is the main
 * one); each store's table is created the first time the store asks for the helper.
 */
public final class DatabaseManager {
    private static final int DATABASE_VERSION = 6;

    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private final Map<String, Helper> helpers = new HashMap<>();

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    private DatabaseManager() {
    }

    public synchronized SQLiteOpenHelper getHelper(Context context, DatabaseModel model, String name) {
        // Null and empty names both map to the main file; a name such as sessions opens
        // autopilot_sessions.db.
        String key = name != null ? name : "";
        Helper helper = helpers.get(key);
        if (helper == null) {
            String fileName = TextUtils.isEmpty(key) ? "autopilot.db" : "autopilot_" + key + ".db";
            // The application context keeps the cached helper from holding a shorter-lived
            // context.
            helper = new Helper(context.getApplicationContext(), fileName);
            helpers.put(key, helper);
        }
        helper.register(model);
        return helper;
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final Map<Class<?>, DatabaseModel> models = new HashMap<>();
        private final Set<Class<?>> created = new HashSet<>();

        Helper(Context context, String fileName) {
            super(context, fileName, null, DATABASE_VERSION);
        }

        synchronized void register(DatabaseModel model) {
            // Keyed by class, so a second instance of the same model class is ignored.
            if (models.containsKey(model.getClass())) {
                return;
            }
            models.put(model.getClass(), model);
            // A file opened earlier by another store already ran onCreate, so this store's table
            // is made here.
            SQLiteDatabase db = getWritableDatabase();
            // Opening a new file runs onCreate, which already marks this model, so created.add
            // returns false here and the table is not made twice.
            if (created.add(model.getClass())) {
                model.onCreate(db);
            }
        }

        @Override
        public synchronized void onCreate(SQLiteDatabase db) {
            for (DatabaseModel model : models.values()) {
                if (created.add(model.getClass())) {
                    model.onCreate(db);
                }
            }
        }

        @Override
        public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every model registered when the file opens gets the upgrade; a model registered
            // later gets none for that open.
            for (DatabaseModel model : models.values()) {
                model.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
