/*
 * Keeps at most one current case per topic in the SQLite table CURRENT_CASE, keyed by TOPIC_ID,
 * and maps each row to a TextEntry. The read methods fetch, fetchAll and getAll turn rows into
 * entries through readCase. save and update both upsert through replaceCases in one transaction,
 * and removeKeys and clear delete rows. Each call opens its database through getHelper, which uses
 * this registry's key value, and the table itself comes from onCreate. SQLite errors are logged
 * through Logger.wtf and come back as empty lists, null or false, not as exceptions.
 */
package net.vallara.autopilot.core.storage.topic;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.autopilot.base.data.TextEntry;
import app.engine.registry.StringResourceRegistry;
import app.util.Logger;
import app.util.CollectionUtils;
import app.config.util.CursorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

public final class CurrentCaseStore extends StringResourceRegistry implements DatabaseModel {
    /**
     * Column list shared by both SELECT queries; readCase reads these columns by name, so a rename
     * here needs the same change there.
     */
    private static final String selectColumns = TextUtils.join(", ",
            Arrays.asList("TOPIC_ID", "CASE_ID", "IS_DEFAULT"));

    /**
     * Maps the cursor's current row to a TextEntry. IS_DEFAULT is stored as an integer, so 1
     * becomes true and 0, the column default, becomes false.
     */
    private TextEntry readCase(Cursor cursor) {
        int flag = CursorUtils.getInt(cursor, "IS_DEFAULT");
        return new TextEntry(CursorUtils.getString(cursor, "TOPIC_ID"),
                CursorUtils.getString(cursor, "CASE_ID"), flag != 0);
    }

    /**
     * A null or empty topicId returns null without querying. TOPIC_ID is the primary key, so the
     * query gives at most one row and the first is the only one.
     */
    private TextEntry findFirstByTopic(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        List<TextEntry> results = queryByTopics(Collections.singletonList(topicId));
        if (results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    /**
     * A null or empty list returns an empty list and runs no query.
     */
    private List<TextEntry> queryByTopics(List<String> topicIds) {
        List<TextEntry> results = new ArrayList<>();
        if (CollectionUtils.isEmpty(topicIds)) {
            return results;
        }

        StringBuilder param = new StringBuilder();
        for (String topicId : topicIds) {
            // sqlEscapeString quotes each id and doubles any single quotes inside it, so ["a",
            // "b'c"] becomes 'a','b''c'. A null id reaches it as the text "null" through
            // String.valueOf.
            param.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicId)));
            param.append(",");
        }
        if (!(param.length() > 0)) {
            return results;
        }
        // Drops the trailing comma the loop leaves after the last id.
        param.deleteCharAt(param.length() - 1);
        String sqlStr = "SELECT " + selectColumns + " FROM CURRENT_CASE WHERE TOPIC_ID IN (" + param.toString() + ")";
        Cursor cursor = null;
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                results.add(readCase(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_CurrentCaseModelImpl getCurrentCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    }

    private SQLiteOpenHelper getHelper() {
        // Asks DatabaseManager for the helper tied to this registry's key value, passing this
        // model along, so every read and write uses the database for that key.
        return DatabaseManager.getInstance().getHelper(getContext(), this, getKey().getValue());
    }

    /**
     * Upserts the batch in one transaction; a null or empty list does nothing.
     */
    private void replaceCases(List<TextEntry> cases) {
        if (CollectionUtils.isEmpty(cases)) {
            return;
        }
        SQLiteDatabase database = null;
        SQLiteStatement statement = null;
        try {
            database = getHelper().getWritableDatabase();
            database.beginTransactionNonExclusive();
            // REPLACE on the TOPIC_ID primary key removes any existing row for that topic before
            // inserting, so each topic keeps only its latest case.
            String sqlStr = "REPLACE INTO  CURRENT_CASE(TOPIC_ID, CASE_ID, IS_DEFAULT) VALUES (?, ?, ?)";
            statement = database.compileStatement(sqlStr);
            for (TextEntry bean : cases) {
                if (bean == null) {
                    continue;
                }
                try {
                    statement.bindString(1, bean.getTopicId());
                    statement.bindString(2, bean.getCaseId());
                    statement.bindLong(3, bean.isDefault() ? 1 : 0);
                    statement.execute();
                    // Resets the reused statement before the next entry is bound.
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger.wtf("AP_CurrentCaseModelImpl replaceCurrentCases err:" + e.getMessage()
                            + "\ntopicId =" + bean.getTopicId()
                            + "\nsqlStr = " + sqlStr);
                }
            }
            // Reached only when opening the database, starting the transaction and compiling the
            // statement all succeed; if one of them throws, endTransaction rolls the transaction
            // back.
            database.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_CurrentCaseModelImpl replaceCurrentCases err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (database != null) {
                try {
                    // Exceptions from ending the transaction are swallowed so they cannot escape
                    // the method.
                    database.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call harmless. TOPIC_ID as primary key is what the
        // REPLACE upsert and the single-row fetch rely on.
        String sqlStr = "CREATE TABLE IF NOT EXISTS CURRENT_CASE (TOPIC_ID TEXT PRIMARY KEY, CASE_ID TEXT NOT NULL, IS_DEFAULT INTEGER DEFAULT 0)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_CurrentCaseModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
    }

    /**
     * topicIds must be non-null. An empty list deletes nothing and returns true; a failed delete
     * returns false.
     */
    @Override
    public boolean removeKeys(List<String> topicIds) {
        // Returning early also keeps deleteCharAt from running on an empty builder.
        if (topicIds.isEmpty()) {
            return true;
        }
        StringBuilder whereClause = new StringBuilder();
        for (String id : topicIds) {
            // Ids are quoted the same way as in queryByTopics.
            whereClause.append(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
            whereClause.append(",");
        }
        whereClause.deleteCharAt(whereClause.length() - 1);
        String where = whereClause.toString();
        SQLiteStatement statement = null;
        String sqlStr = "DELETE FROM CURRENT_CASE WHERE TOPIC_ID IN(" + where + ")";
        try {
            SQLiteDatabase database = getHelper().getWritableDatabase();
            statement = database.compileStatement(sqlStr);
            statement.executeUpdateDelete();
            return true;
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_CurrentCaseModelImpl delete err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Returns false when the delete fails.
     */
    @Override
    public boolean clear() {
        SQLiteStatement statement = null;
        String sqlStr = "DELETE FROM CURRENT_CASE";
        try {
            SQLiteDatabase database = getHelper().getWritableDatabase();
            statement = database.compileStatement(sqlStr);
            statement.executeUpdateDelete();
            return true;
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_CurrentCaseModelImpl deleteAll err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @Override
    public List<TextEntry> fetchAll(List<String> topicIds) {
        return queryByTopics(topicIds);
    }

    @Override
    public List<TextEntry> getAll() {
        List<TextEntry> results = new ArrayList<>();

        Cursor cursor = null;
        String sqlStr = "SELECT " + selectColumns + " FROM CURRENT_CASE";
        try {
            cursor = getHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                results.add(readCase(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_CurrentCaseModelImpl getAll err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    @Override
    public boolean save(List<TextEntry> cases) {
        // Returns true even when rows fail, because replaceCases logs its failures and reports
        // nothing back.
        replaceCases(cases);
        return true;
    }

    @Override
    public boolean update(List<TextEntry> cases) {
        // Goes through the same REPLACE path, so update also inserts topics that have no row yet.
        return save(cases);
    }

    @Override
    public TextEntry fetch(String topicId) {
        return findFirstByTopic(topicId);
    }

    @Override
    public void setup() {
    }
}
