/*
 * Keeps a list of event names for each topic id in table TOPIC_EVENT_META, one row per TOPIC_ID.
 * The names are stored as a JSON object of the form {"KEY_EVENTS": [...]}, written by
 * buildEventNamesJson and read back by parseEventNames through readTopicEventMeta. save and update
 * perform the same upsert, since REPLACE on the TOPIC_ID primary key overwrites an existing row.
 * Errors are logged and swallowed throughout: the mutators always return true, and queries return
 * whatever rows were read.
 */
package net.vallara.autopilot.core.model.topicmeta;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.autopilot.base.data.KeyList;
import app.engine.loader.RequestLoader;
import app.util.Logger;
import app.util.CollectionUtils;
import app.config.util.CursorUtils;
import app.config.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.db.DatabaseManager;
import net.vallara.autopilot.core.db.DatabaseModel;

public final class TopicEventMetaModel extends RequestLoader implements DatabaseModel<KeyList, String> {
    /**
     * TOPIC_ID and EVENT_NAMES are the table's only columns, so every query selects whole rows.
     */
    private static final String columns = TextUtils.join(", ", Arrays.asList("TOPIC_ID", "EVENT_NAMES"));

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Making TOPIC_ID the primary key is what lets REPLACE in replaceTopicEventMetas act as an
        // upsert.
        String sql = "CREATE TABLE IF NOT EXISTS TOPIC_EVENT_META (TOPIC_ID TEXT PRIMARY KEY, EVENT_NAMES TEXT NOT NULL)";
        try {
            database.execSQL(sql);
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicEventMetaModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    private void removeTopicEventMetas(List<String> topicIDs) {
        // A null or empty list deletes nothing.
        if (CollectionUtils.isEmpty(topicIDs)) {
            return;
        }
        StringBuilder sbTopicIds = new StringBuilder();
        for (String topicID : topicIDs) {
            // sqlEscapeString wraps each id in single quotes and doubles any embedded quote, and
            // String.valueOf turns a null id into the text null. ['a', 'b'] gives DELETE FROM
            // TOPIC_EVENT_META WHERE TOPIC_ID IN('a','b').
            sbTopicIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicID)));
            sbTopicIds.append(",");
        }
        sbTopicIds.deleteCharAt(sbTopicIds.length() - 1);
        String sqlStr = "DELETE FROM TOPIC_EVENT_META WHERE TOPIC_ID IN(" + sbTopicIds.toString() + ")";
        SQLiteStatement stmt = null;
        try {
            stmt = getDatabaseHelper().getWritableDatabase().compileStatement(sqlStr);
            stmt.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicEventMetaModelImpl deleteTopicEventMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    private List<String> parseEventNames(JsonObject object) {
        List<String> eventNames = new ArrayList<>();
        JsonArray array = JsonUtils.getJsonArray(object, "KEY_EVENTS");
        // When JsonUtils.getJsonArray returns null, the topic gets an empty name list rather than
        // an error.
        if (array != null) {
            for (JsonElement element : array) {
                eventNames.add(JsonUtils.asStringOrEmpty(element));
            }
        }
        return eventNames;
    }

    private JsonObject buildEventNamesJson(List<String> eventNames) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        for (String eventName : eventNames) {
            array.add(eventName);
        }
        object.add("KEY_EVENTS", array);
        return object;
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseManager.getInstance().getHelper(getContext(), this, "");
    }

    private KeyList readTopicEventMeta(Cursor cursor) {
        // Rebuilds one KeyList from the current cursor row. The caller is responsible for moving
        // and closing the cursor.
        return new KeyList(CursorUtils.getString(cursor, "TOPIC_ID"), parseEventNames(JsonUtils.parseJsonObject(CursorUtils.getString(cursor, "EVENT_NAMES"))));
    }

    private List<KeyList> queryTopicEventMetas(List<String> topicIDs) {
        if (CollectionUtils.isEmpty(topicIDs)) {
            return Collections.emptyList();
        }
        StringBuilder sbTopicIds = new StringBuilder();
        for (String topicID : topicIDs) {
            sbTopicIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicID)));
            sbTopicIds.append(",");
        }
        if (sbTopicIds.length() <= 0) {
            return Collections.emptyList();
        }
        List<KeyList> metas = new ArrayList<>();
        sbTopicIds.deleteCharAt(sbTopicIds.length() - 1);
        // There is no ORDER BY, so results follow SQLite's order rather than the order of
        // topicIDs, and ids without a row are simply absent.
        String sqlStr = "SELECT " + columns + " FROM TOPIC_EVENT_META WHERE TOPIC_ID IN (" + sbTopicIds.toString() + ")";
        Cursor cursor = null;
        try {
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                metas.add(readTopicEventMeta(cursor));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicEventMetaModelImpl getTopicEventMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return metas;
    }

    private void replaceTopicEventMetas(List<KeyList> metas) {
        SQLiteDatabase db = null;
        SQLiteStatement stmt = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // All rows of the batch are written in one transaction, committed only if
            // setTransactionSuccessful is reached.
            db.beginTransactionNonExclusive();
            stmt = db.compileStatement("REPLACE INTO  TOPIC_EVENT_META(TOPIC_ID, EVENT_NAMES) VALUES (?, ?)");
            for (KeyList meta : metas) {
                try {
                    stmt.bindString(1, meta.getKey());
                    stmt.bindString(2, buildEventNamesJson(meta.getValues()).toString());
                    stmt.execute();
                    stmt.clearBindings();
                } catch (SQLiteException | IllegalStateException e) {
                    // A row that fails is logged and skipped; the other rows are still committed
                    // by setTransactionSuccessful below.
                    Logger.wtf("AP_TopicEventMetaModelImpl replaceTopicEventMetas err:" + e.getMessage() + "\ntopicId =" + meta.getKey() + "\nsqlStr = REPLACE INTO  TOPIC_EVENT_META(TOPIC_ID, EVENT_NAMES) VALUES (?, ?)");
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            // A failure opening the database, the transaction or the statement leaves nothing
            // committed. The finally block closes the statement and ends the transaction in every
            // case.
            Logger.wtf("AP_TopicEventMetaModelImpl replaceTopicEventMetas err:" + e.getMessage());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public boolean removeKeys(List<String> keys) {
        removeTopicEventMetas(keys);
        return true;
    }

    @Override
    public boolean clear() {
        SQLiteStatement stmt = null;
        String sqlStr = "DELETE FROM TOPIC_EVENT_META";
        try {
            stmt = getDatabaseHelper().getWritableDatabase().compileStatement(sqlStr);
            stmt.executeUpdateDelete();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicEventMetaModelImpl deleteAllTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return true;
    }

    @Override
    public List<KeyList> fetchAll(List<String> keys) {
        return queryTopicEventMetas(keys);
    }

    @Override
    public List<KeyList> getAll() {
        // Reads every row through the readable database; a failure during the scan returns the
        // rows collected so far.
        List<KeyList> metas = new ArrayList<>();
        String sqlStr = "SELECT " + columns + " FROM TOPIC_EVENT_META";
        Cursor query = null;
        try {
            query = getDatabaseHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (query.moveToNext()) {
                metas.add(readTopicEventMeta(query));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Logger.wtf("AP_TopicEventMetaModelImpl getAll err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return metas;
    }

    @Override
    public boolean save(List<KeyList> models) {
        replaceTopicEventMetas(models);
        return true;
    }

    @Override
    public boolean update(List<KeyList> models) {
        // REPLACE already overwrites rows by TOPIC_ID, so update needs no separate statement.
        return save(models);
    }

    @Override
    public KeyList fetch(String key) {
        List<KeyList> keyLists = fetchAll(Collections.singletonList(key));
        // Null when no row has that id or the lookup failed.
        if (keyLists.size() <= 0) {
            return null;
        }
        return keyLists.get(0);
    }
}
