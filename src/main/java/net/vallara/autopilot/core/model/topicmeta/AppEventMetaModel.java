/*
 * Stores, for each app event name, the list of topic ids related to it, as one row in the SQLite
 * table APP_EVENT_META with the ids serialized as a JSON object under "KEY_TOPICS". Reads build
 * each AliasList through readAppEventMeta and parseRelatedTopics. Writes go through save, which
 * serializes with buildRelatedTopicsJson and runs REPLACE statements in one transaction. Every
 * database call looks up the helper from DatabaseManager again through getDatabaseHelper. SQL
 * errors are logged and swallowed, so mutating methods report true and reads return whatever rows
 * were collected before the failure.
 */
package net.vallara.autopilot.core.model.topicmeta;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.base.data.AliasList;
import app.util.Logger;
import app.engine.loader.StringModelLoader;
import app.util.CollectionUtils;
import app.config.util.CursorUtils;
import app.config.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

public final class AppEventMetaModel extends StringModelLoader implements DatabaseModel {

    /**
     * Comma-joined "APP_EVENT_NAME, RELATED_TOPICS", shared by both SELECT statements so that
     * every query returns the two columns readAppEventMeta reads.
     */
    private static final String columns = TextUtils.join(", ",
            Arrays.asList("APP_EVENT_NAME", "RELATED_TOPICS"));

    /**
     * Turns the row the cursor is positioned on into an AliasList: the name column becomes the
     * name, and the RELATED_TOPICS text is parsed as a JSON object and then unpacked into the
     * topic id list.
     */
    private AliasList readAppEventMeta(Cursor cursor) {
        return new AliasList(
                CursorUtils.getString(cursor, "APP_EVENT_NAME"),
                parseRelatedTopics(JsonUtils.parseJsonObject(CursorUtils.getString(cursor, "RELATED_TOPICS")))
        );
    }

    /**
     * Returns the stored rows whose name appears in eventNames, or an empty list for empty input.
     * Names with no row are simply absent, and the order follows the database rather than the
     * input. A name given twice matches its row once, because IN is a membership test. Example:
     * ["a", "b'c"] becomes IN ('a','b''c').
     */
    private List<AliasList> queryMetasByNames(List<String> eventNames) {
        if (CollectionUtils.isEmpty(eventNames)) {
            return Collections.emptyList();
        }
        StringBuilder idBuilder = new StringBuilder();
        for (String id : eventNames) {
            idBuilder.append("'");
            // quotes inside the name are doubled so it stays one SQL literal
            idBuilder.append(String.valueOf(id).replace("'", "''"));
            idBuilder.append("'");
            idBuilder.append(",");
        }

        if (idBuilder.length() <= 0) {
            return Collections.emptyList();
        }
        // Drops the trailing comma left by the loop, so "'a','b'," becomes "'a','b'"; the
        // empty-input return above guarantees there is at least one character to delete.
        idBuilder.deleteCharAt(idBuilder.length() - 1);

        List<AliasList> results = new ArrayList<>();
        String sqlStr = "SELECT " + columns + " FROM APP_EVENT_META WHERE APP_EVENT_NAME IN (" + idBuilder.toString() + ")";
        Cursor cursor = null;
        try {
            cursor = getDatabaseHelper().getReadableDatabase()
                    .rawQuery(sqlStr, null);

            // The cursor starts before the first row, so an empty result leaves results empty.
            while (cursor.moveToNext()) {
                results.add(readAppEventMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_AppEventMetaModelImpl getAppEventMetas err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Asks DatabaseManager for the helper bound to this model and a fixed key on every call; no
     * helper is kept in a field.
     */
    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper(
                getContext(), this, "");
    }

    /**
     * Reads the "KEY_TOPICS" array and converts each element with asStringOrEmpty, keeping the
     * positions. Example: {"KEY_TOPICS":["t1","t2"]} gives [t1, t2]. A missing array gives an
     * empty list.
     */
    private List<String> parseRelatedTopics(JsonObject object) {
        List<String> results = new ArrayList<>();
        JsonArray relatedArray = JsonUtils.getJsonArray(object, "KEY_TOPICS");
        if (relatedArray != null) {
            for (JsonElement jsonElement : relatedArray) {
                results.add(JsonUtils.asStringOrEmpty(jsonElement));
            }
        }
        return results;
    }

    /**
     * Inverse of parseRelatedTopics: [t1, t2] becomes {"KEY_TOPICS":["t1","t2"]}. topicIds must
     * not be null, because the for-each loop would throw on null.
     */
    private JsonObject buildRelatedTopicsJson(List<String> topicIds) {
        JsonObject resultObj = new JsonObject();
        JsonArray topicIdArray = new JsonArray();
        for (String topicId : topicIds) {
            topicIdArray.add(topicId);
        }
        resultObj.add("KEY_TOPICS", topicIdArray);
        return resultObj;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // APP_EVENT_NAME is the primary key, which is what makes the REPLACE in save overwrite an
        // existing event's row instead of adding a second row.
        String sqlStr = "CREATE TABLE IF NOT EXISTS APP_EVENT_META ("
                + "APP_EVENT_NAME TEXT PRIMARY KEY, "
                + "RELATED_TOPICS TEXT NOT NULL"
                + ")";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_AppEventMetaModelImpl onCreate err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public boolean removeKeys(List<String> eventNames) {
        if (CollectionUtils.isEmpty(eventNames)) {
            return true;
        }
        StringBuilder idBuilder = new StringBuilder();
        for (String id : eventNames) {
            idBuilder.append("'");
            // quotes inside the name are doubled so it stays one SQL literal
            idBuilder.append(String.valueOf(id).replace("'", "''"));
            idBuilder.append("'");
            idBuilder.append(",");
        }
        idBuilder.deleteCharAt(idBuilder.length() - 1);
        String sqlStr = "DELETE FROM APP_EVENT_META WHERE APP_EVENT_NAME IN(" + idBuilder.toString() + ")";

        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_AppEventMetaModelImpl delete err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    @Override
    public boolean clear() {
        String sqlStr = "DELETE FROM APP_EVENT_META";
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_AppEventMetaModelImpl deleteAll err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    @Override
    public List<AliasList> fetchAll(List<String> names) {
        return queryMetasByNames(names);
    }

    @Override
    public List<AliasList> getAll() {
        List<AliasList> results = new ArrayList<>();
        String sqlStr = "SELECT " + columns + " FROM APP_EVENT_META";
        Cursor cursor = null;
        try {
            cursor = getDatabaseHelper().getReadableDatabase()
                    .rawQuery(sqlStr, null);

            while (cursor.moveToNext()) {
                results.add(readAppEventMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_AppEventMetaModelImpl getAll err:" + e.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    @Override
    public boolean save(List<AliasList> aliasLists) {
        if (CollectionUtils.isEmpty(aliasLists)) {
            return true;
        }

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        String sqlStr = "REPLACE INTO " + "APP_EVENT_META"
                + "(APP_EVENT_NAME, RELATED_TOPICS)"
                + " VALUES (?, ?)";
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // All rows commit together when endTransaction runs. If setTransactionSuccessful has
            // not been reached by then, they are rolled back.
            db.beginTransactionNonExclusive();
            statement = db.compileStatement(sqlStr);
            for (AliasList aliasList : aliasLists) {
                try {
                    if (aliasList == null) {
                        continue;
                    }
                    statement.bindString(1, aliasList.getName());
                    statement.bindString(2, buildRelatedTopicsJson(aliasList.getItems()).toString());
                    statement.execute();
                    statement.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    Logger.wtf("AP_AppEventMetaModelImpl replace err:" + e.getMessage()
                            + "\nevent name =" + aliasList.getName()
                            + "\nsqlStr = " + sqlStr);
                }
            }
            // Reached only when the loop finishes. If an outer exception skips this line, the
            // endTransaction in finally rolls back every row written.
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_AppEventMetaModelImpl replace err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                try {
                    // Closes the transaction started above; any exception from ending it is
                    // discarded so that save still returns.
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }

    @Override
    public boolean update(List<AliasList> aliasLists) {
        // REPLACE both inserts new names and overwrites existing ones, so save already covers
        // update.
        return save(aliasLists);
    }

    @Override
    public AliasList fetch(String name) {
        // Returns null when no row matches. Because the name is the primary key, at most one row
        // can come back.
        List<AliasList> results = fetchAll(Collections.singletonList(name));
        if (results.size() <= 0) {
            return null;
        }
        return results.get(0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
