/*
 * Keeps one row per topic id in TOPIC_UPDATE_INFO, holding a case id, the last successful fetch
 * time and a default flag, and maps each row to a SourceRecord. Every read goes through
 * queryTopics, which appends an optional WHERE tail to a shared SELECT. Writes go through
 * replaceTopics, which runs REPLACE statements in one transaction, and deletes go through
 * deleteTopicInfos, which wraps deleteTopicRows in a transaction. The helper is looked up per call
 * from DatabaseManager using getKey().getValue(). Errors are logged rather than thrown, and the
 * public mutating methods return true regardless.
 */
package net.vallara.autopilot.core.storage.topic;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.autopilot.base.data.SourceRecord;
import app.util.Logger;
import app.engine.registry.StringTransformRegistry;
import app.util.CollectionUtils;
import app.config.util.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

public final class TopicUpdateInfoModel extends StringTransformRegistry implements DatabaseModel {

    /**
     * Column order of the shared SELECT in queryTopics; these are the four columns
     * readTopicUpdateInfo reads.
     */
    private static final String columns = TextUtils.join(
            ", ",
            Arrays.asList(
                    "TOPIC_ID",
                    "CASE_ID",
                    "LAST_FETCH_SUCCESS_TIME",
                    "IS_DEFAULT"
            )
    );

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Freshly created tables give IS_DEFAULT a default of 1, while tables migrated by
        // onUpgrade get the column with a default of 0.
        String sqlStr = "CREATE TABLE IF NOT EXISTS TOPIC_UPDATE_INFO ("
                + "TOPIC_ID TEXT PRIMARY KEY, "
                + "CASE_ID TEXT NOT NULL, "
                + "LAST_FETCH_SUCCESS_TIME LONG DEFAULT 0, "
                + "IS_DEFAULT INTEGER NOT NULL DEFAULT 1"
                + ")";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("onCreate err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public boolean removeKeys(List<String> ids) {
        deleteTopicInfos(ids);
        return true;
    }

    @Override
    public boolean clear() {
        String sqlStr = "DELETE FROM TOPIC_UPDATE_INFO";
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicUpdateInfoModelImp deleteAllTopicCases err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    @Override
    public List<SourceRecord> fetchAll(List<String> ids) {
        return queryTopicsByIds(ids);
    }

    @Override
    public List<SourceRecord> getAll() {
        return queryAllTopics();
    }

    @Override
    public boolean save(List<SourceRecord> records) {
        replaceTopics(records);
        return true;
    }

    @Override
    public boolean update(List<SourceRecord> records) {
        return save(records);
    }

    @Override
    public SourceRecord fetch(String id) {
        List<SourceRecord> results = fetchAll(Collections.singletonList(id));
        if (results.size() <= 0) {
            return null;
        }
        return results.get(0);
    }

    private List<SourceRecord> queryAllTopics() {
        // An empty tail makes the query "SELECT ... FROM TOPIC_UPDATE_INFO " with no filter, which
        // reads every row.
        return queryTopics("");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("AP_TopicUpdateInfoModelImp", "try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        if (oldVersion == 1) {
            // SQLite requires a non-null default when a NOT NULL column is added to an existing
            // table, so existing rows receive 0 here.
            String addColumnSql = "ALTER TABLE TOPIC_UPDATE_INFO ADD COLUMN IS_DEFAULT INTEGER NOT NULL DEFAULT 0";
            try {
                db.execSQL(addColumnSql);
            } catch (SQLException e) {
                Logger.wtf("AP_TopicUpdateInfoModelImp onUpgrade err:" + e.getMessage()
                        + "\nsql11 = " + addColumnSql);
            }

            // Must run after addColumnSql, because before it IS_DEFAULT does not exist. Rows whose
            // CASE_ID is empty are flagged 1; all others keep the added default 0.
            String markDefaultSql = "UPDATE TOPIC_UPDATE_INFO SET IS_DEFAULT = 1 WHERE CASE_ID = ''";
            try {
                db.execSQL(markDefaultSql);
            } catch (SQLException e) {
                Logger.wtf("AP_TopicUpdateInfoModelImp onUpgrade err:" + e.getMessage()
                        + "\nsql12 = " + markDefaultSql);
            }
            Logger.debug("AP_TopicUpdateInfoModelImp", "upgrade to 2 succeed.");
        }
    }

    @Override
    public void onRelease() {

    }

    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper(getContext(), this,
                getKey().getValue());
    }

    /**
     * IS_DEFAULT is mapped with > 0, so 0 gives false and 1 gives true.
     */
    private SourceRecord readTopicUpdateInfo(Cursor cursor) {
        return new SourceRecord(
                CursorUtils.getString(cursor, "TOPIC_ID"),
                CursorUtils.getString(cursor, "CASE_ID"),
                CursorUtils.getLong(cursor, "LAST_FETCH_SUCCESS_TIME"),
                CursorUtils.getInt(cursor, "IS_DEFAULT") > 0
        );
    }

    /**
     * followStr is appended verbatim after the table name and a space, so it must be a valid SQL
     * tail such as "WHERE TOPIC_ID IN ('a')". On error the method logs and returns a possibly
     * partial list.
     */
    private List<SourceRecord> queryTopics(String followStr) {
        List<SourceRecord> results = new ArrayList<>();
        String sqlStr = "SELECT " + columns + " FROM TOPIC_UPDATE_INFO "
                + followStr;
        Cursor cursor = null;
        try {
            cursor = getDatabaseHelper().getReadableDatabase()
                    .rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                results.add(readTopicUpdateInfo(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicUpdateInfoModelImp getTopicUpdateInfos err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Builds a quoted IN list, so ["x","y"] gives "WHERE TOPIC_ID IN ('x','y')". An empty list
     * leaves the builder empty and returns without running a query.
     */
    private List<SourceRecord> queryTopicsByIds(List<String> ids) {
        List<SourceRecord> results = new ArrayList<>();

        StringBuilder idBuilder = new StringBuilder();
        for (String id : ids) {
            idBuilder.append("'");
            // quotes inside the id are doubled so it stays one SQL literal
            idBuilder.append(String.valueOf(id).replace("'", "''"));
            idBuilder.append("'");
            idBuilder.append(",");
        }

        if (idBuilder.length() <= 0) {
            return results;
        }
        // Removes the trailing comma left by the loop; the length check above guarantees there is
        // one.
        idBuilder.deleteCharAt(idBuilder.length() - 1);
        String followStr = "WHERE TOPIC_ID IN (" + idBuilder.toString() + ")";
        return queryTopics(followStr);
    }

    /**
     * deleteTopicRows catches its own SQL errors, so setTransactionSuccessful is still reached
     * after a failed delete. This outer catch sees failures in opening the database or in handling
     * the transaction.
     */
    private void deleteTopicInfos(List<String> ids) {
        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            deleteTopicRows(db, ids);
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicUpdateInfoModelImp deleteTopicUpdateInfos err:" + e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void deleteTopicRows(SQLiteDatabase db, List<String> ids) {
        // A null database or an empty id list returns without building any SQL.
        if (db == null || CollectionUtils.isEmpty(ids)) {
            return;
        }

        StringBuilder idBuilder = new StringBuilder();
        for (String id : ids) {
            idBuilder.append("'");
            // quotes inside the id are doubled so it stays one SQL literal
            idBuilder.append(String.valueOf(id).replace("'", "''"));
            idBuilder.append("'");
            idBuilder.append(",");
        }
        idBuilder.deleteCharAt(idBuilder.length() - 1);
        String sqlStr = "DELETE FROM TOPIC_UPDATE_INFO WHERE TOPIC_ID IN(" + idBuilder.toString() + ")";
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicUpdateInfoModelImp archiveTopics err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Upserts every non-null record inside one transaction. A row that fails is logged and
     * skipped, and the rest are still committed.
     */
    private void replaceTopics(List<SourceRecord> topics) {
        if (CollectionUtils.isEmpty(topics)) {
            return;
        }

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        // Because TOPIC_ID is the primary key, REPLACE overwrites the whole row, including
        // IS_DEFAULT and the fetch time, with the record's values.
        String sqlStr = "REPLACE INTO " + " TOPIC_UPDATE_INFO"
                + "(TOPIC_ID, CASE_ID, LAST_FETCH_SUCCESS_TIME, IS_DEFAULT)"
                + " VALUES (?, ?, ?, ?)";
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            statement = db.compileStatement(sqlStr);
            for (SourceRecord info : topics) {
                try {
                    if (info == null) {
                        continue;
                    }
                    statement.bindString(1, info.getKey());
                    statement.bindString(2, info.getCaseId());
                    // The record's getLastFetchSuccessTime value is what gets stored as LAST_FETCH_SUCCESS_TIME.
                    statement.bindLong(3, info.getLastFetchSuccessTime());
                    // isDefault true is stored as 1 and false as 0, the same values
                    // readTopicUpdateInfo maps back with > 0.
                    statement.bindLong(4, info.isDefault() ? 1 : 0);
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger.wtf("AP_TopicUpdateInfoModelImp replaceTopicUpdateInfos err:" + e.getMessage()
                            + "\ntopicId =" + info.getKey()
                            + "\nsqlStr = " + sqlStr);
                }
            }
            // Reached only after the loop; if an outer exception skips it, endTransaction rolls
            // back every row written.
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicUpdateInfoModelImp replaceTopicUpdateInfos err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                try {
                    // Exceptions from ending the transaction are discarded, so replaceTopics never
                    // throws from here.
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void setup() {
    }
}
