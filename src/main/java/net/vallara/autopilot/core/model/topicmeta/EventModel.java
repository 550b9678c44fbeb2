/*
 * Stores TopicConfig events as JSON rows in TABLE_EVENTS and returns them to DatabaseModel
 * callers, ordered by the time each row was written. save inserts a batch in one transaction.
 * Before inserting, it prunes the table to the newest 3000 rows once the table holds 3300 or more.
 * update rewrites the JSON and account of rows whose events already carry an id. fetch, fetchAll,
 * getAll and queryUnfixedEvents all go through one cursor reader, which turns each row back into a
 * TopicConfig via ConfigJsonCodec. Every database-helper lookup passes the context stored by
 * onInit, so that context is null until onInit has run.
 */
package net.vallara.autopilot.core.model.topicmeta;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.autopilot.base.data.TopicConfig;
import app.engine.loader.IntegerResourceLoader;
import app.util.Logger;
import app.config.util.AppStateUtils;
import app.util.CollectionUtils;
import app.config.util.ConfigJsonCodec;
import app.config.util.CursorUtils;
import app.config.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

public class EventModel extends IntegerResourceLoader implements DatabaseModel<TopicConfig, Integer> {
    /**
     * Columns read back by every query. TIMESTAMP is left out because it is used only for ORDER BY
     * and is never parsed into an event.
     */
    private static final String columns = TextUtils.join(", ", Arrays.asList("EVENT_ID", "EVENT_JSON", "ACCOUNT_ID"));
    private Context context;

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AP_EventModel ", "try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        // Migration is keyed only on the old version: databases from versions 1 to 5 get both
        // steps, and any other old version is left untouched. Each step has its own try, so a
        // failing DROP still lets the ALTER run, and a failing ALTER, for example when ACCOUNT_ID
        // already exists, is only logged.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) {
            String sql = "DROP TABLE IF EXISTS TABLE_USER_PROPERTY_HISTORY";
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                Logger.wtf("AP_EventModel  onUpgrade err:" + e.getMessage() + "\nsql = " + sql);
            }
            // The DEFAULT '' lets rows written before this column existed satisfy the NOT NULL
            // constraint.
            String addColumnSql = "ALTER TABLE TABLE_EVENTS ADD COLUMN ACCOUNT_ID TEXT NOT NULL DEFAULT ''";
            try {
                db.execSQL(addColumnSql);
            } catch (SQLException e) {
                Logger.wtf("AP_EventModel  onUpgrade err:" + e.getMessage() + "\nsql51" + " = " + "ALTER TABLE TABLE_EVENTS ADD COLUMN ACCOUNT_ID TEXT NOT NULL DEFAULT ''");
            }
            Logger.debug("AP_EventModel ", "upgrade to 6 succeed.");
        }
    }

    private static String tableName() {
        return "TABLE_EVENTS";
    }

    private void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated onCreate calls harmless. ACCOUNT_ID is NOT NULL, so every
        // insert must bind a non-null account id.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName() + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, ACCOUNT_ID TEXT NOT NULL)";
        try {
            db.execSQL(sql);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_EventModel  onCreate err:" + e.getMessage() + "\nsql1" + " = " + sql);
        }
    }

    private boolean clearEvents() {
        String sql = "DELETE FROM " + tableName();
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sql);
            return true;
        } catch (SQLException e) {
            Logger.wtf("AP_EventModel  deleteAllEvents err:" + e.getMessage() + "\nsqlStr" + " = " + sql);
            return false;
        }
    }

    private boolean removeEventsByIds(List<Integer> ids) {
        String strTable = tableName();
        // A null or empty list counts as success without touching the database. Otherwise the ids
        // are joined into an IN list, so [4, 7] gives DELETE FROM TABLE_EVENTS WHERE EVENT_ID
        // IN(4,7).
        if (ids == null || ids.size() == 0) {
            return true;
        }
        SQLiteDatabase db = null;
        StringBuilder sbId = new StringBuilder();
        for (int id : ids) {
            sbId.append(id);
            sbId.append(",");
        }
        // The list is non-empty here, so there is always one trailing comma to drop.
        sbId.deleteCharAt(sbId.length() - 1);
        String sql = "DELETE FROM " + strTable + " WHERE EVENT_ID" + " IN(" + sbId + ")";
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // If execSQL throws, the finally block ends the transaction without
            // setTransactionSuccessful, which rolls the delete back.
            db.beginTransactionNonExclusive();
            db.execSQL(sql);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Logger.wtf("AP_EventModel  deleteEvents err:" + e.getMessage() + "\nsqlStr" + " = " + sql);
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void trimExcessEvents() {
        String table = tableName();
        // Pruning fires only once the table holds 3300 or more rows, and then it deletes every row
        // past the newest 3000 by TIMESTAMP. With 3400 rows the 400 oldest go; with 3299 rows
        // nothing is deleted, so a table between 3000 and 3299 rows is never trimmed.
        String sql = "DELETE FROM " + table + " WHERE (SELECT COUNT(EVENT_ID) FROM " + table + ")>= 3300 AND " + "EVENT_ID" + " IN" + " (SELECT EVENT_ID FROM " + table + " ORDER BY TIMESTAMP desc" + " LIMIT (SELECT COUNT (EVENT_ID) FROM " + table + ") OFFSET 3000)";
        try {
            getDatabaseHelper().getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            Logger.wtf("AP_EventModel  deleteExcessEvent err:" + e.getMessage() + "\nsql" + " = " + sql);
        }
    }

    private List<TopicConfig> queryAllEvents() {
        String strTable = tableName();
        return queryEvents("SELECT " + columns + " FROM " + strTable + " ORDER BY TIMESTAMP");
    }

    /**
     * Reads through the writable database. An SQLException during the scan is logged and the rows
     * parsed so far are returned, so callers get an empty or partial list rather than an
     * exception.
     */
    private List<TopicConfig> queryEvents(String sql) {
        List<TopicConfig> events = new ArrayList<>();
        Cursor query = null;
        try {
            query = getDatabaseHelper().getWritableDatabase().rawQuery(sql, null);
            while (query.moveToNext()) {
                TopicConfig event = ConfigJsonCodec.parseConfigEvent(CursorUtils.getLong(query, "EVENT_ID"), CursorUtils.getString(query, "EVENT_JSON"), CursorUtils.getString(query, "ACCOUNT_ID"));
                events.add(event);
            }
        } catch (SQLException e) {
            Logger.wtf("AP_EventModel  getEvents err:" + e.getMessage() + "\nsqlStr" + " = " + sql);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return events;
    }

    /**
     * The flag has no column of its own: ConfigJsonCodec writes it into EVENT_JSON as
     * "needToFix":true, and only when it is set.
     */
    public List<TopicConfig> queryUnfixedEvents() {
        String strTable = tableName();
        // The LIKE pattern matches only that exact compact substring, with no whitespace around
        // the colon.
        return queryEvents("SELECT " + columns + " FROM " + strTable + " WHERE EVENT_JSON LIKE '%\"needToFix\":true%' ORDER BY TIMESTAMP");
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        // Resolved anew on every call from the shared DatabaseManager, using the context stored by
        // onInit.
        return DatabaseManager.getInstance().getHelper(this.context, this, "");
    }

    /**
     * Each event is inserted as a new row. EVENT_ID is not bound, so REPLACE never overwrites an
     * existing event. Returns false when the batch was abandoned.
     */
    private boolean replaceEvents(List<TopicConfig> events) {
        if (CollectionUtils.isEmpty(events)) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            try {
                db = getDatabaseHelper().getWritableDatabase();
                // Pruning runs after the transaction opens and before any insert, so the 3300/3000
                // thresholds are checked against the row count without this batch.
                db.beginTransactionNonExclusive();
                trimExcessEvents();
                String sql = "REPLACE INTO " + tableName() + "(EVENT_JSON,ACCOUNT_ID,TIMESTAMP) VALUES(?,?,?)";
                SQLiteStatement statement = db.compileStatement(sql);
                for (TopicConfig event : events) {
                    if (AppStateUtils.isDebugMode(this.context)) {
                        Logger.debug("AP_EventModel ", "replace a event:\n" + JsonUtils.formatJson(ConfigJsonCodec.serializeConfigEvent(event)));
                    }
                    String json = ConfigJsonCodec.serializeConfigEvent(event);
                    try {
                        statement.bindString(1, json);
                        statement.bindString(2, event.getAccountId());
                        // Each row gets the current time when it is inserted, and every read
                        // orders by this value. updateEventRows never changes it, so an updated
                        // event keeps its place in the order.
                        statement.bindLong(3, System.currentTimeMillis());
                        statement.executeInsert();
                        if (statement != null) {
                            // The one compiled statement is reused for every event, so its
                            // bindings are cleared before the next one.
                            statement.clearBindings();
                        }
                    } catch (SQLException e) {
                        Logger.wtf("AP_EventModel  replaceEvent err:" + e.getMessage() + "\nsqlStr" + " = " + sql + "\njson: " + JsonUtils.formatJson(json));
                        if (statement != null) {
                            statement.clearBindings();
                            statement.close();
                        }
                        // A failed insert abandons the whole batch without committing it
                        if (db != null) {
                            try {
                                db.endTransaction();
                            } catch (Exception ignored) {
                            }
                        }
                        return false;
                    } catch (Throwable th) {
                        if (statement != null) {
                            statement.clearBindings();
                            statement.close();
                        }
                        throw th;
                    }
                }
                if (statement != null) {
                    statement.close();
                }
                // Reached only when every insert in the batch succeeded; the endTransaction below
                // then commits them.
                db.setTransactionSuccessful();
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception ignored) {
                    }
                }
                return true;
            } catch (SQLException e) {
                Logger.wtf("AP_EventModel  replaceEvent err:" + e.getMessage());
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        } catch (Throwable th) {
            // Anything thrown that is not an SQLException still ends the open transaction,
            // uncommitted, before being rethrown.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }

    private boolean updateEventRows(List<TopicConfig> events) {
        // Unlike save, an empty list still opens and commits an empty transaction. A null list
        // throws, after the transaction has been ended.
        SQLiteDatabase db = null;
        try {
            try {
                db = getDatabaseHelper().getWritableDatabase();
                db.beginTransactionNonExclusive();
                for (TopicConfig event : events) {
                    if (AppStateUtils.isDebugMode(this.context)) {
                        Logger.debug("AP_EventModel ", "Update a event:\n" + JsonUtils.formatJson(ConfigJsonCodec.serializeConfigEvent(event)));
                    }
                    // Events without an id have no row to target and are skipped without logging.
                    if (event.getId() != null) {
                        String sql = "UPDATE " + tableName() + " SET EVENT_JSON = ?,ACCOUNT_ID = ? WHERE EVENT_ID = ?";
                        try {
                            db.execSQL(sql, new Object[]{ConfigJsonCodec.serializeConfigEvent(event), event.getAccountId(), event.getId()});
                        } catch (SQLiteException | IllegalStateException e) {
                            // A failed row is only logged. The loop goes on and the transaction is
                            // still committed, so the method returns true with that row left
                            // unchanged.
                            Logger.wtf("AP_EventModel  updateEvents err:" + e.getMessage() + "\nsqlStr" + " = " + sql);
                        }
                    }
                }
                db.setTransactionSuccessful();
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception ignored) {
                    }
                }
                return true;
            } catch (SQLiteException | IllegalStateException e) {
                // Reached when the database or the transaction cannot be opened; nothing is
                // committed.
                Logger.wtf("AP_EventModel  updateEvents err:" + e.getMessage());
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }
        } catch (Throwable th) {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
    }

    @Override
    public boolean onInit() {
        // getContext comes from the loader base class. Every later helper lookup depends on this
        // assignment.
        this.context = getContext();
        return true;
    }

    @Override
    public boolean removeKeys(List<Integer> keys) {
        return removeEventsByIds(keys);
    }

    @Override
    public boolean clear() {
        return clearEvents();
    }

    @Override
    public List<TopicConfig> fetchAll(List<Integer> keys) {
        // keys must be non-null. An empty list returns a new empty list without querying.
        if (keys.isEmpty()) {
            return new ArrayList<>();
        }
        String strTable = tableName();
        StringBuilder sbQuery = new StringBuilder("SELECT " + columns + " FROM " + strTable);
        sbQuery.append(" WHERE ");
        sbQuery.append("EVENT_ID");
        sbQuery.append(" IN(");
        for (int key : keys) {
            sbQuery.append(key);
            sbQuery.append(",");
        }
        // Drops the trailing comma, so [5, 9] builds SELECT ... WHERE EVENT_ID IN(5,9)  ORDER BY
        // TIMESTAMP.
        sbQuery.deleteCharAt(sbQuery.length() - 1);
        sbQuery.append(") ");
        sbQuery.append(" ORDER BY TIMESTAMP");
        return queryEvents(sbQuery.toString());
    }

    @Override
    public List<TopicConfig> getAll() {
        return queryAllEvents();
    }

    @Override
    public boolean save(List<TopicConfig> models) {
        return replaceEvents(models);
    }

    @Override
    public boolean update(List<TopicConfig> models) {
        return updateEventRows(models);
    }

    @Override
    public TopicConfig fetch(Integer key) {
        List<TopicConfig> list = fetchAll(Collections.singletonList(key));
        // Returns the single matching row, or null when the id has no row or the query failed.
        if (list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }
}
