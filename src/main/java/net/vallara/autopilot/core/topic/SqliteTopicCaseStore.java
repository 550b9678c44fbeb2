/*
 * Persists topic placements as rows of one SQLite table, opened through DatabaseManager with this
 * object as the DatabaseModel that defines the schema. Writes go through replaceCases, which turns
 * each Placement into the five columns inside a single transaction. Reads build SELECT queries and
 * turn each row back into a Placement with TopicCaseConfigBuilder. SQL and state errors are logged
 * and swallowed, so reads return whatever rows were collected and failed writes give the caller no
 * signal.
 */
package net.vallara.autopilot.core.topic;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.autopilot.base.data.Placement;
import app.config.util.ConfigJsonCodec;
import app.util.CollectionUtils;
import app.config.util.CursorUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.base.data.topic.x.TopicData;
import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

/**
 * SQLite-backed store. Subclasses choose the database, the table, and whether read-back cases are
 * marked default. TOPIC_ID is the primary key, so each topic holds at most one row.
 */
public abstract class SqliteTopicCaseStore extends TopicCaseStore implements DatabaseModel {
    /**
     * Column list shared by every SELECT, so readCase can look columns up by name; it matches the
     * column order of the REPLACE statement.
     */
    private static final String COLUMNS = TextUtils.join(", ",
            Arrays.asList(
                    "TOPIC_ID",
                    "CASE_ID",
                    "CASE_TYPE",
                    "CASE_LAN",
                    "VARIATIONS"));

    /**
     * Context handed to DatabaseManager each time a helper is looked up.
     */
    private final Context context;

    public SqliteTopicCaseStore(Context context) {
        this.context = context;
    }

    /**
     * Runs DELETE on the subclass table, removing every row when where is empty; the where text is
     * spliced in as-is, so callers must escape values themselves, as deleteTopics does.
     */
    private void deleteWhere(SQLiteDatabase database, String where) {
        StringBuilder sb = new StringBuilder("DELETE FROM " + getTableName());
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE ");
            sb.append(where);
        }
        String sqlStr = sb.toString();
        SQLiteStatement statement = null;
        // Compile and execution errors are logged together with the SQL, and the statement is
        // closed in finally either way.
        try {
            statement = database.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl deleteTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Looks up the helper for this database name, passing this store as the DatabaseModel whose
     * onCreate and onUpgrade define the table.
     */
    private SQLiteOpenHelper getHelper() {
        return DatabaseManager.getInstance().getHelper(context, this, getDatabaseName());
    }

    /**
     * Rebuilds one Placement from the cursor's current row: the VARIATIONS JSON becomes the value
     * map, and CASE_ID and CASE_TYPE are set on the builder along with the subclass default flag.
     */
    private Placement readCase(Cursor cursor) {
        final String topicId = CursorUtils.getString(cursor, "TOPIC_ID");

        String valuesString = CursorUtils.getString(cursor, "VARIATIONS");
        Map<String, TopicData<?>> values = ConfigJsonCodec.parseTopicValues(valuesString);

        TopicCaseConfigBuilder builder = new TopicCaseConfigBuilder(topicId, values, isDefault());

        builder.setCaseId(CursorUtils.getString(cursor, "CASE_ID"));
        builder.setType(ConfigJsonCodec.parseCaseType(CursorUtils.getString(cursor, "CASE_TYPE")));
        return builder.build();
    }

    /**
     * Collects one Placement per row. An error partway through is logged and the rows read before
     * it are still returned, so the list may be partial but is not null.
     */
    private List<Placement> queryCases(SQLiteDatabase database, String where) {
        List<Placement> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder("SELECT " + COLUMNS + " FROM " + getTableName());
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE ");
            sb.append(where);
        }
        String sqlStr = sb.toString();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlStr, null);
            // On an empty result moveToNext returns false at once, giving an empty list.
            while (cursor.moveToNext()) {
                result.add(readCase(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl getTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void replaceCases(List<Placement> cases) {
        // Null or empty lists return before any database is opened.
        if (CollectionUtils.isEmpty(cases)) return;

        SQLiteDatabase database = null;
        SQLiteStatement statement = null;

        try {
            database = getHelper().getWritableDatabase();
            // One transaction covers the whole batch, and REPLACE overwrites any row with the same
            // TOPIC_ID, so saving a topic twice keeps only the last case.
            database.beginTransactionNonExclusive();
            final String sqlStr = "REPLACE INTO " + getTableName() + "(TOPIC_ID, CASE_ID, CASE_TYPE, CASE_LAN, VARIATIONS) VALUES (?, ?, ?, ?, ?)";
            statement = database.compileStatement(sqlStr);
            for (Placement c : cases) {
                // Null entries are skipped without touching the statement.
                if (c == null) {
                    continue;
                }
                // A failing row is logged and skipped without aborting the batch, because the
                // transaction is still marked successful afterwards; with three cases where the
                // second fails, the first and third are committed.
                try {
                    statement.bindString(1, c.getId());
                    statement.bindString(2, c.getCaseId());
                    statement.bindString(3, ConfigJsonCodec.caseTypeName(c.getCaseType()));
                    // CASE_LAN is declared NOT NULL, so an empty string is bound.
                    statement.bindString(4, "");
                    statement.bindString(5, ConfigJsonCodec.serializeTopicValues(c.getConfigs()));
                    statement.execute();
                    // Clearing bindings lets the same compiled statement be reused for the next
                    // case.
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger.wtf("AP_TopicCaseModelImpl replaceTopicCasesInner err:" + e.getMessage() + "\ntopicId =" + c.getId() + "\nsqlStr = " + sqlStr);
                }
            }
            // If an exception skips this line, endTransaction in finally rolls the batch back
            // instead of committing it.
            database.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl replaceTopicCasesInner err:" + e.getMessage());
        } finally {
            if (statement != null) statement.close();
            if (database != null) {
                try {
                    // Commits or rolls back; any exception from ending the transaction is dropped
                    // so it cannot escape the finally block.
                    database.endTransaction();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    public abstract String getDatabaseName();

    public abstract String getTableName();

    /**
     * Flag handed to TopicCaseConfigBuilder for each placement read back from this table.
     */
    public abstract boolean isDefault();

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades from versions below 3 rerun onCreate, where CREATE TABLE IF NOT EXISTS leaves
        // an existing table untouched; upgrades from version 3 or later change nothing.
        if (oldVersion < 3) {
            onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String sqlStr = "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + " (TOPIC_ID TEXT PRIMARY KEY, "
                + "CASE_ID TEXT NOT NULL, "
                + "CASE_TYPE TEXT NOT NULL, "
                + "CASE_LAN TEXT NOT NULL, "
                + "VARIATIONS TEXT NOT NULL)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public void deleteAll() {
        try {
            SQLiteDatabase db = getHelper().getWritableDatabase();
            deleteWhere(db, "");
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl deleteAllTopicCases err:" + e.getMessage());
        }
    }

    @Override
    public void deleteTopics(List<String> topics) {
        // Null and empty ids are dropped, each remaining id is quoted by sqlEscapeString, and the
        // trailing comma is removed; ["a", "", "b"] yields 'a','b'.
        if (CollectionUtils.isEmpty(topics)) return;
        StringBuilder sb = new StringBuilder();
        for (String topicId : topics) {
            if (!TextUtils.isEmpty(topicId)) {
                sb.append(DatabaseUtils.sqlEscapeString(topicId));
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String topicIds = sb.toString();
        SQLiteDatabase db = getHelper().getWritableDatabase();
        deleteWhere(db, "TOPIC_ID IN(" + topicIds + ")");
    }

    @Override
    public List<Placement> getAll() {
        List<Placement> result = new ArrayList<>();
        try {
            SQLiteDatabase database = getHelper().getReadableDatabase();
            result = queryCases(database, "");
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl getAllTopicCases err:" + e.getMessage());
        }
        return result;
    }

    @Override
    public Placement getTopic(String topicId) {
        List<Placement> cases = getTopics(Collections.singletonList(topicId));
        if (!cases.isEmpty()) return cases.get(0);
        return null;
    }

    @Override
    public List<Placement> getTopics(List<String> topics) {
        List<Placement> result = new ArrayList<>();
        try {
            SQLiteDatabase database = null;
            for (String topicId : topics) {
                if (TextUtils.isEmpty(topicId)) continue;
                if (database == null) {
                    database = getHelper().getReadableDatabase();
                }
                result.addAll(queryCases(getHelper().getReadableDatabase(), "TOPIC_ID = " + DatabaseUtils.sqlEscapeString(topicId)));

            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicCaseModelImpl getTopicCases err:" + e.getMessage());
        }
        return result;
    }

    @Override
    public void replace(List<Placement> cases) {
        replaceCases(cases);
    }

    @Override
    public void save(List<Placement> cases) {
        replace(cases);
    }

}
