/*
 * Keeps events as JSON rows in TABLE_NEW_USER_EVENTS, each with an autoincrement EVENT_ID and a
 * TIMESTAMP taken at insert time. save serializes each TopicConfig with ConfigJsonCodec and
 * inserts the batch in one transaction, after first trimming the table to its size cap. update
 * rewrites the JSON of existing rows matched by id. The read methods order rows by TIMESTAMP and
 * parse each one back with its EVENT_ID and the registry key value. The table is created by
 * onCreate, or by onUpgrade from versions below 6, and SQL failures are logged and turned into
 * false or an empty list.
 */
package net.vallara.autopilot.core.storage.topic;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.autopilot.base.data.TopicConfig;
import app.engine.registry.IntegerCertRegistry;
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

public class NewUserEventStore extends IntegerCertRegistry implements DatabaseModel {
    /**
     * TIMESTAMP is left out of the selected columns; it is used only for ordering and trimming.
     */
    private static final String selectColumns = TextUtils.join(", ",
            Arrays.asList("EVENT_ID", "EVENT_JSON"));

    private void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS lets both onCreate and onUpgrade call this safely. With AUTOINCREMENT,
        // SQLite never hands out an EVENT_ID again after its row is deleted, so ids stay unique
        // over time.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + getTableName() + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG)";
        try {
            database.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_NewUserEventModelImpl  createTable err:" + e.getMessage() + "\nsql = " + sqlStr);
        }
    }

    private boolean deleteAllEvents() {
        String sqlStr = "DELETE FROM " + getTableName();
        try {
            SQLiteDatabase database = getHelper().getWritableDatabase();
            // SQLiteException is a subclass of SQLException, so the catch below covers it and the
            // method returns false.
            database.execSQL(sqlStr);
            return true;
        } catch (SQLException e) {
            Logger.wtf("AP_NewUserEventModelImpl  deleteAllEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            return false;
        }
    }

    private boolean deleteByIds(List<Integer> ids) {
        String table = getTableName();
        // A null or empty list counts as success and runs no SQL.
        if (ids == null || ids.size() == 0) {
            return true;
        }
        StringBuilder param = new StringBuilder();
        for (int id : ids) {
            // Ids are ints, so they go into the SQL unquoted: [4, 7] gives "IN(4,7)".
            param.append(id);
            param.append(",");
        }
        param.deleteCharAt(param.length() - 1);

        String sqlStr = "DELETE FROM " + table + " WHERE EVENT_ID IN(" + param + ")";
        SQLiteDatabase database = null;
        try {
            database = getHelper().getWritableDatabase();
            database.beginTransactionNonExclusive();
            database.execSQL(sqlStr);
            // If execSQL throws, this line is skipped and endTransaction in the finally block
            // rolls the delete back.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.wtf("AP_NewUserEventModelImpl  deleteEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            return false;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    // Once the table holds 3300 events, keeps only the newest 3000.
    private void trimExcessEvents() {
        String table = getTableName();
        // Worked case: with 3400 rows the count check passes, the subquery sorts newest first,
        // skips 3000 and takes the remaining 400 oldest, which are deleted. With 3299 rows the
        // count check fails and nothing is deleted.
        String sqlStr = "DELETE FROM " + table + " WHERE (SELECT COUNT(EVENT_ID) FROM " + table + ")>= " + 3300
                + " AND EVENT_ID IN (SELECT EVENT_ID FROM " + table
                + " ORDER BY TIMESTAMP desc LIMIT (SELECT COUNT (EVENT_ID) FROM " + table + ") OFFSET " + 3000 + ")";
        try {
            SQLiteDatabase database = getHelper().getWritableDatabase();
            database.execSQL(sqlStr);
        } catch (SQLException e) {
            Logger.wtf("AP_NewUserEventModelImpl  deleteExcessEvent err:" + e.getMessage()
                    + "\nsql = " + sqlStr + "\nrouterId = " + getKey().getValue());
        }
    }

    private List<TopicConfig> queryAllEvents() {
        String table = getTableName();
        String sqlStr = "SELECT " + selectColumns + " FROM " + table + " ORDER BY TIMESTAMP";
        return queryEvents(sqlStr);
    }

    private List<TopicConfig> queryEvents(String sqlStr) {
        List<TopicConfig> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getHelper().getWritableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                // Each row is handed to ConfigJsonCodec together with its EVENT_ID and the
                // registry key value, so returned events carry the id that updateEvents later
                // needs.
                TopicConfig event = ConfigJsonCodec.parseConfigEvent(CursorUtils.getLong(cursor, "EVENT_ID"),
                        CursorUtils.getString(cursor, "EVENT_JSON"), getKey().getValue());
                events.add(event);
            }
        } catch (SQLException e) {
            // Events parsed before the failure are still returned.
            Logger.wtf("AP_NewUserEventModelImpl  getEvents err:" + e.getMessage() + "\nrouterId = " + getKey().getValue() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    private SQLiteOpenHelper getHelper() {
        return DatabaseManager.getInstance().getHelper(getContext(), this, getKey().getValue());
    }

    /**
     * Inserts the batch in one transaction, stamping each row with the current time. Returns false
     * when the batch was not stored.
     */
    private boolean insertEvents(List<TopicConfig> events) {
        if (CollectionUtils.isEmpty(events)) {
            return true;
        }
        SQLiteDatabase database = null;
        SQLiteStatement statement = null;
        try {
            database = getHelper().getWritableDatabase();
            database.beginTransactionNonExclusive();
            // The trim runs before the batch is inserted, so the cap is checked against the old
            // count: a table at 3299 that gets a batch of 50 ends at 3349 until a later save trims
            // it.
            trimExcessEvents();
            String sqlStr = "INSERT INTO " + getTableName() + "(EVENT_JSON,TIMESTAMP) VALUES(?,?)";
            statement = database.compileStatement(sqlStr);
            for (TopicConfig bean : events) {
                // The debug log serializes the event a second time and only when the app is in
                // debug mode.
                if (AppStateUtils.isDebugMode(getContext())) {
                    Logger.debug("AP_NewUserEventModelImpl ", "Insert a event:\n"
                            + JsonUtils.formatJson(ConfigJsonCodec.serializeConfigEvent(bean)));
                }
                String json = ConfigJsonCodec.serializeConfigEvent(bean);
                try {
                    statement.bindString(1, json);
                    // Each row gets its own time stamp at insert time, and reads and trimming
                    // order by it.
                    statement.bindLong(2, System.currentTimeMillis());
                    statement.executeInsert();
                } catch (SQLException e) {
                    Logger.wtf("AP_NewUserEventModelImpl  replaceEvent err:" + e.getMessage()
                            + "\nsqlStr = " + sqlStr + "\njson: " + JsonUtils.formatJson(json));
                    // A failed insert abandons the whole batch.
                    statement.close();
                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // outer finally rolls back the rows this batch already inserted.
                    return false;
                } finally {
                    if (statement != null) {
                        statement.clearBindings();
                    }
                }
            }
            if (statement != null) {
                statement.close();
            }
            // Marks the batch for commit; endTransaction in the finally block then commits it.
            database.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            Logger.wtf("AP_NewUserEventModelImpl  replaceEvent err:" + e.getMessage());
            return false;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean removeKeys(List<Integer> ids) {
        return deleteByIds(ids);
    }

    @Override
    public boolean clear() {
        return deleteAllEvents();
    }

    /**
     * ids must be non-empty. For [4,7] the SQL ends in "WHERE EVENT_ID IN(4,7) ORDER BY
     * TIMESTAMP". A null element throws NullPointerException on unboxing.
     */
    @Override
    public List<TopicConfig> fetchAll(List<Integer> ids) {
        String table = getTableName();
        String sqlStr = "SELECT " + selectColumns + " FROM " + table;
        StringBuilder param = new StringBuilder(sqlStr);
        param.append(" WHERE ");
        param.append("EVENT_ID");
        param.append(" IN(");
        // Each id is unboxed to int and put into the SQL unquoted.
        for (int id : ids) {
            param.append(id);
            param.append(",");
        }
        param.deleteCharAt(param.length() - 1);
        param.append(") ");
        param.append(" ORDER BY TIMESTAMP");
        sqlStr = param.toString();
        return queryEvents(sqlStr);
    }

    @Override
    public List<TopicConfig> getAll() {
        return queryAllEvents();
    }

    @Override
    public boolean save(List<TopicConfig> records) {
        return insertEvents(records);
    }

    @Override
    public boolean update(List<TopicConfig> records) {
        return updateEvents(records);
    }

    @Override
    public TopicConfig fetch(Integer id) {
        // EVENT_ID is the primary key, so at most one event comes back; an empty result gives
        // null.
        List<TopicConfig> events = fetchAll(Collections.singletonList(id));
        if (events.size() <= 0) {
            return null;
        } else {
            return events.get(0);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Databases older than version 6 lack the table; IF NOT EXISTS keeps this harmless if it
        // already exists.
        if (oldV < 6) {
            createTable(db);
        }
    }

    private static String getTableName() {
        return "TABLE_NEW_USER_EVENTS";
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * The id read back from EVENT_ID selects the row. Entries without one are skipped, and the JSON is escaped
     * into the SQL. A failing row is logged and skipped. The method returns false only when
     * opening the database or the transaction fails.
     */
    private boolean updateEvents(List<TopicConfig> events) {
        SQLiteDatabase database = null;
        try {
            database = getHelper().getWritableDatabase();
            database.beginTransactionNonExclusive();
            for (TopicConfig bean : events) {
                if (AppStateUtils.isDebugMode(getContext())) {
                    Logger.debug("AP_NewUserEventModelImpl ", "Update a event:\n" + bean.toString());
                }
                if (bean.getId() == null) {
                    continue;
                }
                String sqlStr = "UPDATE " + getTableName() + " SET EVENT_JSON = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(ConfigJsonCodec.serializeConfigEvent(bean)))
                        + " WHERE EVENT_ID = " + bean.getId();
                try {
                    database.execSQL(sqlStr);
                } catch (SQLiteException | IllegalStateException e) {
                    // Only this row's update is lost; the loop continues.
                    Logger.wtf("AP_NewUserEventModelImpl  updateEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
                }
            }
            // Marked successful even when single rows failed, so the updates that worked are
            // committed.
            database.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_NewUserEventModelImpl  updateEvents err:" + e.getMessage());
            return false;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    @Override
    public void setup() {
    }
}
