/*
 * The callbacks a store needs to own a table in a DatabaseManager file; onRelease does nothing
 * unless a model overrides it.
 */
package net.vallara.autopilot.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A store that keeps its table in a database file opened through DatabaseManager. Every model that
 * shares a file gets onCreate and onUpgrade for that file.
 */
public interface DatabaseModel<D, K> {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    default void onRelease() {
    }
}
